/*
 * Constants for storing a private key: the shared preferences location and key name, Android
 * Keystore alias, RSA transformation, certificate subject and lifetime, plus charset helpers.
 * Config and its nested Keystore class both extend ConstantsHolderClass.
 */
package com.elririx.claysdk.internal;

import android.os.Build;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Config extends ConstantsHolderClass
{    
    public static final String KEY_PK = "private_key";
    public static final String SHARED_PREFERENCES_LOCATION = "com.elririx.sdk.encrypted_data";
    /**
     * Encoded as UTF-8 bytes once, when the class loads.
     */
    static byte[] CUSTOM_PARAM_KEY_SIGNATURE = "VIRGIL-DATA-SIGNATURE".getBytes(getStandardCharsetUTF8());
    
    private static Charset getStandardCharsetUTF8() {
        return StandardCharsets.UTF_8;
    }
    
    static Charset getStandardCharsetISO() {
        return StandardCharsets.ISO_8859_1;
    }
    
    public static String getKeyAlgorithmRSA()
    {
        return "RSA";
    }
    
    public static final class Keystore extends ConstantsHolderClass
    {
        static final int KEYSTORE_MIN_REQUIRED_SDK = Build.VERSION_CODES.KITKAT;
        
        public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
        public static final String ALIAS = "com.elririx.sdk.privatekey";
        
        public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
        public static final String X500_PRINCIPAL_NAME = "CN=Example Vendor B.V., O=Android Authority, C=NL";
        public static final int KEY_LIFETIME = 50;
        
        /**
         * Returns true on every API level; KEYSTORE_MIN_REQUIRED_SDK is not consulted here.
         */
        public static boolean isSupported() {
            return true;
        }
    }
}
