/*
 * Opens WebViewActivity when webUrl passes isValidWebUrl, passing the url and the originating
 * message id as extras; otherwise execute only logs. executeAsync defers the same work into a
 * Completable.
 */
package ir.dorravo.notification.actions

import android.content.Intent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.reactivex.Completable
import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.ui.WebViewActivity
import ir.dorravo.notification.utils.isValidWebUrl

@JsonClass(generateAdapter = true)
class WebViewAction(
    @Json(name = "url")
    val webUrl: String? = null
) : Action {
    /**
     * Nothing runs until the Completable is subscribed. Each subscription calls execute again.
     */
    override fun executeAsync(actionContext: ActionContext): Completable {
        return toCompletable(actionContext)
    }

    override fun execute(actionContext: ActionContext) {
        Mlog.info("Notification", "Notification Action", "Executing WebView Action")
        // An invalid url is dropped silently: no activity starts and no error is raised.
        if (isValidWebUrl(webUrl)) {
            Intent(actionContext.context, WebViewActivity::class.java).apply {
                // Needed because actionContext.context need not be an Activity, and starting an
                // activity from a non-Activity context requires a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                putExtra("webview_url", webUrl)
                putExtra("original_msg_id", actionContext.messageId)
                action = "ir.dorravo.SHOW_WEBVIEW"
                actionContext.context.startActivity(this)
            }
        }
    }
}
