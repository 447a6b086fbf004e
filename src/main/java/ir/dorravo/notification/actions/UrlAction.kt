/*
 * Launches an intent through the inherited launch. The intent action falls back to ACTION_VIEW,
 * and the inherited data, when non-null, takes precedence over url.
 */
package ir.dorravo.notification.actions

import android.content.Intent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.log.Mlog

@JsonClass(generateAdapter = true)
class UrlAction(
    @Json(name = "url")
    val url: String?
) : IntentAction() {
    override fun execute(actionContext: ActionContext) {
        Mlog.info("Notification", "Notification Action", "Executing Url Action")
        (action ?: Intent.ACTION_VIEW).let {
            launch(actionContext, data ?: url, it)
        }
    }
}
