package com.assaabloy.mobilekeys.common.tools;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * True for null as well as for a text of length 0.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
