package ir.dorravo.notification.messaging.fcm

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.internal.task.TaskScheduler
import ir.dorravo.notification.messaging.MessageRegistrar_Provider
import ir.dorravo.notification.messaging.MessageSender_Provider
import ir.dorravo.notification.utils.rx.keepDoing

/**
 * Gets the FCM token registered: at start it acts on the kept state, each new token schedules its registration,
 * and a registration sends the token to the SDK's server and to the optional analytics and attribution modules.
 */
class FcmTokenHandler internal constructor(
    private val store: FcmTokenStore,
    val taskScheduler: TaskScheduler,
    @Suppress("UNUSED_PARAMETER") storage: MetrixStorage,
) {
    fun init() {
        MessageRegistrar_Provider.get().messageRegistry.withSystemEvent(FcmTokenRegistration.EVENT, FcmTokenRegistration::class.java).register()
        store.fetchTokenState().subscribe(TokenStateHandler(this)::invoke)
        store.states.skip(1).filter(GeneratedStateFilter).keepDoing("FcmToken", FcmRegistrationAction(this))
        if (store.currentToken == null) refreshToken()
    }

    fun refreshToken() = store.refresh()

    fun registerToken(cause: String) {
        val token = store.currentToken ?: return
        store.updateState(FcmTokenState.SYNCING)
        FcmTokenRegistrar.registerToken(token)
        MessageSender_Provider.get().messageCourier.newMessage(FcmTokenRegistration(token, cause), SendPriority.WHENEVER)
        store.updateState(FcmTokenState.SYNCED)
    }
}
