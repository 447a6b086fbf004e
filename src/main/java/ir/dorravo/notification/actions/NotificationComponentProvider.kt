/*
 * Fetches the NotificationComponent from MetrixInternals and throws ActionException when none is
 * registered. ActionContext uses it as its lazy initializer.
 */
package ir.dorravo.notification.actions

import ir.dorravo.internal.MetrixInternals
import ir.dorravo.notification.di.NotificationComponent

internal object NotificationComponentProvider : () -> NotificationComponent {
    override fun invoke(): NotificationComponent {
        return MetrixInternals.getComponent(NotificationComponent::class.java)
            ?: throw ActionException()
    }
}
