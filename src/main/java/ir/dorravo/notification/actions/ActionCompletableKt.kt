package ir.dorravo.notification.actions

import io.reactivex.Completable

/**
 * install runs on each subscription. Any exception it throws is delivered as onError.
 */
internal fun AppInstaller.toCompletable(context: ActionContext) =
    Completable.fromCallable { runAction(context) }

private fun AppInstaller.runAction(actionContext: ActionContext) =
    install(actionContext)
