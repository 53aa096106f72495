package app.keystore

import android.content.Context

internal class ApiFactory(private val context: Context, private val serverConfig: AuthRequest) {
    fun makeTracker(): EventStore {
        return DatabaseEventStore(context, ConfigKeyProvider.fromServerConfig(serverConfig))
    }

    fun makeUploader(): AnalyticsStore {
        return PreferencesStore(context, ConfigKeyProvider.fromServerConfig(serverConfig))
    }
}
