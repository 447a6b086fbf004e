/*
 * Handles any received broadcast by passing the shared BootNotificationEnabler instance to
 * cpuExecutor, doing no other work itself.
 */
package ir.dorravo.notification.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ir.dorravo.internal.cpuExecutor

/**
 * This will listen to BOOT_COMPLETED intent
 **/

internal class BootCompletedIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        cpuExecutor(BootNotificationEnabler.instance)
    }
}
