package ir.dorravo.notification.inapp

import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.task.TaskScheduler
import ir.dorravo.notification.di.CoreLifecycle_Provider
import ir.dorravo.notification.di.TaskScheduler_Provider
import ir.dorravo.notification.tasks.GetInAppMessagesTask
import ir.dorravo.utils.common.di.Provider

/** Loads the in-app messages from the SDK's gateway once the SDK has started. */
internal class InAppMessageHandler(@JvmField val coreLifecycle: CoreLifecycle, private val taskScheduler: TaskScheduler) {
    fun loadMessages() = taskScheduler.scheduleTask(GetInAppMessagesTask.Options())
}

internal class InAppMessageInitializer(private val handler: InAppMessageHandler) : () -> Unit {
    override fun invoke() = handler.loadMessages()
}

internal object InAppMessageHandler_Provider : Provider<InAppMessageHandler> {
    private var instance: InAppMessageHandler? = null

    override fun get() = instance ?: InAppMessageHandler(CoreLifecycle_Provider.get(), TaskScheduler_Provider.get()).also { instance = it }
}
