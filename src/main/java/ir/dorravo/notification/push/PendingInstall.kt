package ir.dorravo.notification.push

import ir.dorravo.utils.common.Time

/** An app downloaded from a notification, with the version and update time it had before. */
internal data class PendingInstall(
    val messageId: String,
    val packageName: String,
    val time: Time?,
    val notifTitle: String?,
    val openImmediate: Boolean,
    val existingVersion: String?,
    val lastUpdateTime: Long?,
)
