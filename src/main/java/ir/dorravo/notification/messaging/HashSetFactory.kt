/*
 * Singleton function that returns a new, empty HashSet<Any> on each call.
 */
package ir.dorravo.notification.messaging

object HashSetFactory : () -> HashSet<Any> {
    override fun invoke(): HashSet<Any> = HashSet()
}
