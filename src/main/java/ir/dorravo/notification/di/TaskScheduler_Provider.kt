/*
 * Delivers the task scheduler by reading ComponentHolder's core component whenever get is called,
 * so nothing is cached.
 */
package ir.dorravo.notification.di

import ir.dorravo.internal.task.TaskScheduler
import ir.dorravo.utils.common.di.Provider

internal object TaskScheduler_Provider : Provider<TaskScheduler> {
    override fun get(): TaskScheduler {
        return ComponentHolder.coreComponent.taskScheduler()
    }
}
