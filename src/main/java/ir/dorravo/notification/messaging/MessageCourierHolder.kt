/*
 * Internal wrapper that keeps one MessageCourier in a read-only property.
 */
package ir.dorravo.notification.messaging

import ir.dorravo.internal.messaging.message.MessageCourier

internal class MessageCourierHolder(val messageCourier: MessageCourier)
