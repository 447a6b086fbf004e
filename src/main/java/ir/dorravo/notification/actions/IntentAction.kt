/*
 * Turns a notification action's fields into an activity intent and starts it, aimed at a market
 * app or resolver that can handle it, or at none.
 */
package ir.dorravo.notification.actions

import android.content.Intent
import android.net.Uri
import com.squareup.moshi.JsonClass
import io.reactivex.Completable
import ir.dorravo.internal.log.Mlog

/**
 * Starts an intent: its action and data, categories, in the market app or the first of the resolvers that handles it.
 */
@JsonClass(generateAdapter = true)
open class IntentAction(
    val data: String? = null,
    val action: String? = null,
    val categories: List<String>? = null,
    val marketPackageName: String? = null,
    val resolvers: List<String>? = null,
) : Action {
    override fun execute(actionContext: ActionContext) {
        Mlog.info("Notification", "Notification Action", "Executing Intent Action")
        launch(actionContext, data, action ?: Intent.ACTION_VIEW)
    }

    /**
     * Takes data and action as given but uses this object's categories and packages; NEW_TASK lets
     * the start work from a context that isn't an activity.
     */
    fun launch(actionContext: ActionContext, data: String?, action: String) {
        val context = actionContext.context
        val intent = Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        data?.let { intent.data = Uri.parse(it) }
        categories?.forEach { intent.addCategory(it) }
        val packages = listOfNotNull(marketPackageName) + resolvers.orEmpty()
        // Each candidate is set on the intent while it is tested; with market null and resolvers
        // [a, b] where only b resolves, b stays set, and when none resolves the package is cleared
        // so any app may take the intent.
        packages.firstOrNull { intent.setPackage(it).resolveActivity(context.packageManager) != null }
            ?.let { intent.setPackage(it) } ?: intent.setPackage(null)
        context.startActivity(intent)
    }

    override fun executeAsync(actionContext: ActionContext): Completable = toCompletable(actionContext)
}
