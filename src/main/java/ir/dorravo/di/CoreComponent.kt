/*
 * Builds the core's shared objects once per instance and hands out the same ones on every call, so
 * modules share one storage, Moshi, scheduler and lifecycle.
 */
package ir.dorravo.di

import android.content.Context
import ir.dorravo.UserIdProvider
import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.task.TaskScheduler

/**
 * What the SDK's core gives its modules; registered as "Core" when the app starts.
 */
class CoreComponent(private val context: Context) {
    private val coreLifecycle = CoreLifecycle()
    private val metrixMoshi = MetrixMoshi()
    private val metrixStorage = MetrixStorage(context, metrixMoshi)
    private val taskScheduler = TaskScheduler(context)
    /**
     * Lazy, so the user id is read from storage, or created and saved, only when first asked for.
     */
    private val userIdProvider by lazy { UserIdProvider(metrixStorage) }

    fun context() = context
    fun coreLifecycle() = coreLifecycle
    fun metrixMoshi() = metrixMoshi
    fun metrixStorage() = metrixStorage
    fun taskScheduler() = taskScheduler
    fun userIdProvider() = userIdProvider
}
