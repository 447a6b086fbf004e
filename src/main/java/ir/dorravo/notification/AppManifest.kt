/*
 * Holds the Firebase sender id, API key, project id and app id, each empty until set, with a
 * provider that builds one from the module's context and reuses it.
 */
package ir.dorravo.notification

import android.content.Context
import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.utils.common.di.Provider

/** The Firebase values that the app's resources give. */
internal class AppManifest(val context: Context) {
    var senderId = ""
    var apiKey = ""
    var projectId = ""
    var appId = ""
}

internal object AppManifest_Provider : Provider<AppManifest> {
    private var instance: AppManifest? = null

    override fun get() = instance ?: AppManifest(Context_Provider.get()).also { instance = it }
}

internal class NotificationManifestException(message: String) : Exception(message)
