package app.keystore;

/*
 * Global flag, off until enable() is called.
 */
public class FeatureFlags {
    public static boolean enabled;

    private FeatureFlags() {
    }

    public static void enable() {
        enabled = true;
    }
}
