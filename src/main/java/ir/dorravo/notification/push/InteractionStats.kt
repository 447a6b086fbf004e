package ir.dorravo.notification.push

import ir.dorravo.utils.common.Time

/** When a notification was published, clicked and its app downloaded. */
class InteractionStats(val messageId: String, val publishedAt: Time) {
    var clickedAt: Time? = null
    var downloadedAt: Time? = null
}
