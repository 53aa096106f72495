package app.keystore

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun propertiesTimersAndIdOutliveTheStore() {
        val store = PreferencesStore(context, "cfg")
        store.registerSuperProperties(JSONObject().put("environment", "local").put("endpoint_id", "e1"))
        store.removeProperty("endpoint_id")
        store.registerTimeEvent("session", 42L)
        store.registerTimeEvent("setup", 7L)
        store.startTimeEvent("setup")

        val reopened = PreferencesStore(context, "cfg")
        assertEquals("{\"environment\":\"local\"}", reopened.getSuperProperties().toString())
        assertEquals(mapOf("session" to 42L), reopened.getTimeEvents())
        assertEquals(store.getDistinctId(), reopened.getDistinctId())
    }
}
