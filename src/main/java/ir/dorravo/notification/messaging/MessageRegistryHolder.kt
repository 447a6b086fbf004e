/*
 * Internal wrapper that keeps one MessageRegistry in a read-only property.
 */
package ir.dorravo.notification.messaging

import ir.dorravo.internal.messaging.message.MessageRegistry

internal class MessageRegistryHolder(val messageRegistry: MessageRegistry)
