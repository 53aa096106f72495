/*
 * Persists analytics state in one private SharedPreferences file whose name ends with fileSuffix:
 * super properties as a single JSON string, each time event as a long under a shared key prefix,
 * and a random distinct id. The file is opened lazily on first use of preferences, and that first
 * open also stores a distinct id if none exists, so getDistinctId finds one afterwards. Every
 * write uses commit, so it finishes before the method returns.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences

import java.util.UUID

import org.json.JSONObject

class PreferencesStore(private val context: Context,
                           private val fileSuffix: String) : AnalyticsStore {

    private val preferencesName = StringDecoder.decodeWithTwoKeys("", (XorKeySourceD.key() xor 0xE746D263.toInt()).toChar(), (XorKeySourceA.key() xor 0x7563F).toChar()) + fileSuffix
    private val propertiesKey = StringDecoder.decodeWithTwoKeys("", (XorKeySourceB.key() xor 0x9C699719.toInt()).toChar(), (XorKeySourceA.key() xor 0x7563D).toChar())
    private val timeEventPrefix = StringDecoder.decodeWithTwoKeys("", (XorKeySourceD.key() xor 0xE746D2C4.toInt()).toChar(), (XorKeySourceA.key() xor 0x7563B).toChar())
    private val uuidKey = StringDecoder.decodeWithTwoKeys("", (XorKeySourceA.key() xor 0x756C8).toChar(), (XorKeySourceC.key() xor 0x7F185EE1).toChar())

    /**
     * Kotlin's default lazy is synchronized, so the file is opened and the id created once even
     * when several threads reach preferences first.
     */
    private val preferencesLazy = lazy { initPreferences(context) }

    private val preferences: SharedPreferences
        get() {
            return preferencesLazy.value
        }

    /**
     * Read-modify-write of the whole stored JSON object; removing a name that isn't there rewrites
     * the same object.
     */
    override fun removeProperty(propertyName: String) {
        val properties = getSuperProperties()
        properties.remove(propertyName)
        preferences.edit().putString(propertiesKey, properties.toString()).commit()
    }

    override fun getSuperProperties(): JSONObject {
        val jsonString = preferences.getString(propertiesKey, StringDecoder.decodeWithThreeKeys("", (XorKeySourceC.key() xor 0x7F185EA0).toChar(), (XorKeySourceA.key() xor 0x756C4).toChar(), (XorKeySourceA.key() xor 0x7563A).toChar()))!!
        return JSONObject(jsonString)
    }

    /**
     * Replaces the stored object outright rather than merging into the existing properties.
     */
    override fun registerSuperProperties(properties: JSONObject) {
        preferences.edit().putString(propertiesKey, properties.toString()).commit()
    }

    override fun registerTimeEvent(timeEventName: String, timeEventTimestamp: Long) {
        preferences.edit().putLong(timeEventPrefix + timeEventName, timeEventTimestamp).commit()
    }

    override fun removeTimeEvent(timeEventName: String) {
        preferences.edit().remove(timeEventPrefix + timeEventName).commit()
    }

    override fun getDistinctId(): String {
        return preferences.getString(uuidKey, null)!!
    }

    override fun getTimeEvents(): Map<String, Long> {
        val events = mutableMapOf<String, Long>()
        val entries = preferences.all.entries

        for ((key, value) in entries) {
            if (key.startsWith(timeEventPrefix)) {
                // With prefix P, key "Plogin" becomes "login"; the String overload of replaceFirst
                // matches literally. A non-numeric value under the prefix makes toLong throw.
                events[key.replaceFirst(timeEventPrefix, "")] = value.toString().toLong()
            }
        }

        return events
    }

    private fun initPreferences(context: Context): SharedPreferences {
        val preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        // A distinct id is generated once, the first time the preferences are opened
        if (preferences.getString(uuidKey, null) == null) {
            val uuid = UUID.randomUUID().toString()
            preferences.edit().putString(uuidKey, uuid).commit()
        }

        return preferences
    }
}
