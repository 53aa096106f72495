/*
 * Builds an event store and an analytics store, each given a new ConfigKeyProvider derived from
 * the same server config on every call.
 */
package app.keystore

import android.content.Context

internal class ApiFactory(private val context: Context, private val serverConfig: AnalyticsConfig) {
    fun makeEventStore(): EventStore {
        return DatabaseEventStore(context, ConfigKeyProvider.fromServerConfig(serverConfig))
    }

    fun makeAnalyticsStore(): AnalyticsStore {
        return PreferencesStore(context, ConfigKeyProvider.fromServerConfig(serverConfig))
    }
}
