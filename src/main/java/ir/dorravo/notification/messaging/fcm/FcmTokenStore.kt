package ir.dorravo.notification.messaging.fcm

import io.reactivex.Single
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.utils.rx.BehaviorRelay

/**
 * Keeps the FCM token and its state, and tells each change of the state.
 */
class FcmTokenStore internal constructor(private val serviceManager: FcmServiceManager, storage: MetrixStorage) {
    private val token = storage.storedString("fcm_token", "")
    private val state = storage.storedObject("fcm_token_state", FcmTokenState.NO_TOKEN, FcmTokenState::class.java)
    internal val states = BehaviorRelay.create<FcmTokenState>().apply { accept(state.get()) }

    val currentToken: String? get() = token.get().ifEmpty { null }

    fun fetchTokenState(): Single<FcmTokenState> = Single.fromCallable { state.get() }

    internal fun updateState(newState: FcmTokenState) {
        state.set(newState)
        states.accept(newState)
    }

    /** A token that differs from the kept one is GENERATED: it has to be registered. */
    fun onNewToken(newToken: String) {
        if (newToken == token.get()) return
        token.set(newToken)
        updateState(FcmTokenState.GENERATED)
    }

    internal fun refresh() = serviceManager.fetchToken(::onNewToken) { Mlog.warn("FcmToken", "Refreshing the FCM token failed", it) }
}
