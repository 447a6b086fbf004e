package ir.dorravo.notification.actions

import io.reactivex.Completable

/**
 * execute runs on each subscription. Any exception it throws is delivered as onError.
 */
internal fun Action.toCompletable(context: ActionContext) =
    Completable.fromCallable { runAction(context) }

private fun Action.runAction(actionContext: ActionContext) =
    execute(actionContext)
