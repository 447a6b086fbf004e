/*
 * Moshi adapter that converts PendingInstall to and from a flat snake_case map and stores the
 * install delay as whole seconds. When reading, message_id, package_name and open_immediate are
 * required, and a missing value or one of another type throws JsonDataException; the other fields
 * may be absent or null.
 */
package ir.dorravo.notification.push

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson
import ir.dorravo.utils.common.Time
import java.util.concurrent.TimeUnit

internal class PendingInstallAdapter {

    @FromJson
    fun fromJson(json: Map<String, Any?>): PendingInstall {
        val messageId = json["message_id"] as? String ?: throw JsonDataException("Missing 'message_id' field")
        val packageName = json["package_name"] as? String ?: throw JsonDataException("Missing 'package_name' field")
        // Moshi reads numbers in a map as Double, so 30.0 becomes Time(30, SECONDS), and toLong
        // drops any fraction.
        val timeToInstall = (json["time_to_install"] as Number?)?.toLong()?.let { Time(it, TimeUnit.SECONDS) }
        // This is a hard cast, unlike the required fields: a non-string value throws
        // ClassCastException instead of JsonDataException.
        val notifTitle = json["notif_title"] as String?
        val openImmediate = json["open_immediate"] as? Boolean ?: throw JsonDataException("Missing 'open_immediate' field")
        val existingVersion = json["existing_version"] as String?
        val lastUpdateTime = (json["last_update_time"] as Number?)?.toLong()

        return PendingInstall(
            messageId = messageId,
            packageName = packageName,
            time = timeToInstall,
            notifTitle = notifTitle,
            openImmediate = openImmediate,
            existingVersion = existingVersion,
            lastUpdateTime = lastUpdateTime
        )
    }

    @ToJson
    fun toJson(pendingInstall: PendingInstall): Map<String, Any?> {
        return mapOf(
            "message_id" to pendingInstall.messageId,
            "package_name" to pendingInstall.packageName,
            "time_to_install" to pendingInstall.time?.toSeconds(),
            "notif_title" to pendingInstall.notifTitle,
            "open_immediate" to pendingInstall.openImmediate,
            "existing_version" to pendingInstall.existingVersion,
            "last_update_time" to pendingInstall.lastUpdateTime
        )
    }
}
