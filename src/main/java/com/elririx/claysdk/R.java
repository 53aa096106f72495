package com.elririx.claysdk;

@SuppressWarnings({"mismatch" , "unused" , "unchecked"})
public final class R
{

    //region Type classes
    public static final class string {
        
        public static int app_name = 0x7f130029;
        
        private string() {
        }
        
    }
    //endregion

    private R() { }
}
