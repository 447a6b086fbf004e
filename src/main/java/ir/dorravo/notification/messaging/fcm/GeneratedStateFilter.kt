/*
 * Predicate that accepts only the GENERATED token state and rejects every other state.
 */
package ir.dorravo.notification.messaging.fcm

internal object GeneratedStateFilter : (FcmTokenState) -> Boolean {
    override fun invoke(state: FcmTokenState) = state == FcmTokenState.GENERATED
}
