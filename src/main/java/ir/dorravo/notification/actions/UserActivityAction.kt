/*
 * Starts an activity of this app named by a notification action, passing an optional string extra.
 */
package ir.dorravo.notification.actions

import android.content.Intent
import com.squareup.moshi.JsonClass
import io.reactivex.Completable

/** Opens one of the app's activities by its class name, with an optional extra. */
@JsonClass(generateAdapter = true)
class UserActivityAction(val activityExtra: String?, val activityClassName: String) : Action {
    override fun execute(actionContext: ActionContext) {
        // setClassName with a Context targets that class inside the app's own package.
        val intent = Intent().setClassName(actionContext.context, activityClassName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activityExtra?.let { intent.putExtra(EXTRA, it) }
        actionContext.context.startActivity(intent)
    }

    override fun executeAsync(actionContext: ActionContext): Completable = toCompletable(actionContext)

    companion object {
        // The key the started activity reads activityExtra under; when activityExtra is null the
        // extra is absent.
        const val EXTRA = "metrix_activity_extra"
    }
}
