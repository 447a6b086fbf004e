package ir.dorravo.notification.messaging.fcm

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.AppManifest

/**
 * The SDK's own Firebase app, built from the values the app's resources give, and its FCM.
 */
class FcmServiceManager internal constructor(private val context: Context, private val manifest: AppManifest) {
    private var messaging: FirebaseMessaging? = null

    fun init() {
        messaging = try {
            val options = FirebaseOptions.Builder().setApiKey(manifest.apiKey).setApplicationId(manifest.appId)
                .setProjectId(manifest.projectId).setGcmSenderId(manifest.senderId).build()
            val app = FirebaseApp.getApps(context).firstOrNull { it.name == APP_NAME }
                ?: FirebaseApp.initializeApp(context, options, APP_NAME)
            app.get(FirebaseMessaging::class.java)
        } catch (e: Exception) {
            Mlog.error("FCM", FirebaseNotInitializedException(e))
            null
        }
    }

    /** Asks FCM for the token; a failure comes as an FcmTokenException. */
    internal fun fetchToken(onToken: (String) -> Unit, onError: (Exception) -> Unit) {
        val fcm = messaging ?: return onError(FcmTokenException("Firebase is not initialized"))
        fcm.token.addOnCompleteListener { task ->
            val token = if (task.isSuccessful) task.result else null
            when {
                token != null -> onToken(token)
                task.isSuccessful -> onError(FcmTokenException())
                else -> onError(FcmTokenException("Fetching the FCM token failed", task.exception))
            }
        }
    }

    private companion object {
        const val APP_NAME = "metrix"
    }
}
