/*
 * Passes an FCM token to the analytics and attribution modules through their static setters. Each
 * call is wrapped separately, so a failure in one is logged as a warning and never stops the
 * other.
 */
package ir.dorravo.notification.messaging.fcm

import ir.dorravo.internal.log.Mlog
import ir.dorravo.utils.common.Reflection

internal object FcmTokenRegistrar {
    // Analytics and attribution modules are optional, so they are reached through reflection.
    fun registerToken(fcmToken: String) {
        runCatching {
            // The escaped dollar sign gives the JVM binary name of the nested User class, which
            // class lookup by name needs.
            Reflection.invokeStaticMethod(
                "ir.dorravo.analytics.MetrixAnalytics\$User",
                "setFcmToken",
                arrayOf<Class<*>>(String::class.java),
                fcmToken
            )
        }.onSuccess {
            Mlog.info("FcmToken", "Analytics Registration done")
        }.onFailure {
            Mlog.warn("FcmToken", "Analytics Registration failed", it)
        }

        runCatching {
            Reflection.invokeStaticMethod(
                "ir.dorravo.attribution.MetrixAttribution",
                "setPushToken",
                arrayOf<Class<*>>(String::class.java),
                fcmToken
            )
        }.onSuccess {
            Mlog.info("FcmToken", "Attribution Registration done")
        }.onFailure {
            Mlog.warn("FcmToken", "Attribution Registration failed", it)
        }
    }
}
