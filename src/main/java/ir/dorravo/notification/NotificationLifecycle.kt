/*
 * Turns process start and stop into booleans on stateRelay and derives streams from the relays.
 * foregroundEvents emits on each change into the foreground, and deliveryEvents passes only true
 * values from eventRelay on the main thread.
 */
package ir.dorravo.notification

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import ir.dorravo.notification.internal.MainThreadScheduler
import ir.dorravo.notification.utils.rx.BehaviorRelay
import ir.dorravo.notification.utils.rx.PublishRelay

internal class NotificationLifecycle : LifecycleObserver {
    val stateRelay = BehaviorRelay.create<Boolean>()
    val eventRelay = BehaviorRelay.create<Boolean>()
    val bootCompletedRelay = PublishRelay.create<Boolean>()
    /**
     * distinctUntilChanged then filter: states true, true, false, true yield two emissions, one
     * per real entry into the foreground.
     */
    val foregroundEvents = stateRelay
        .distinctUntilChanged()
        .filter { it }

    /**
     * eventRelay is fed elsewhere; false values are dropped after switching to
     * MainThreadScheduler.
     */
    val deliveryEvents = eventRelay
        .observeOn(MainThreadScheduler)
        .filter { it }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun moveToForeground() {
        stateRelay.accept(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun moveToBackground() {
        stateRelay.accept(false)
    }

}
