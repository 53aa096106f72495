/*
 * Writes super properties and timed events through one preferences store named "cfg", then opens a
 * second store over the same name and checks that the properties, the timed events and the
 * distinct id read back the same.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void propertiesTimersAndIdOutliveTheStore() throws Exception {
        PreferencesStore store = new PreferencesStore(context, "cfg");
        store.registerSuperProperties(new JSONObject().put("environment", "local").put("endpoint_id", "e1"));
        // Removals must persist as well as additions: endpoint_id is dropped, leaving only
        // environment, and the setup timer is dropped, leaving only session mapped to 42.
        store.removeProperty("endpoint_id");
        store.registerTimeEvent("session", 42L);
        store.registerTimeEvent("setup", 7L);
        store.removeTimeEvent("setup");

        PreferencesStore reopened = new PreferencesStore(context, "cfg");
        assertEquals("{\"environment\":\"local\"}", reopened.getSuperProperties().toString());
        assertEquals(Map.of("session", 42L), reopened.getTimeEvents());
        // The test never sets a distinct id, yet both instances must report the same one.
        assertEquals(store.getDistinctId(), reopened.getDistinctId());
    }
}
