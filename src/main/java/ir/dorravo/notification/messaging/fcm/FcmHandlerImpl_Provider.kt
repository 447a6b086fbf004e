/*
 * Lazily creates one FcmHandlerImpl wired to the shared FcmMessaging and returns that same
 * instance on every later get call.
 */
package ir.dorravo.notification.messaging.fcm

import ir.dorravo.utils.common.di.Provider

internal object FcmHandlerImpl_Provider: Provider<FcmHandlerImpl> {
  private var instance: FcmHandlerImpl? = null
  override fun get(): FcmHandlerImpl {
    if (instance == null) {
      instance = FcmHandlerImpl(FcmMessaging_Provider.get())
    }
    return instance!!
  }
}
