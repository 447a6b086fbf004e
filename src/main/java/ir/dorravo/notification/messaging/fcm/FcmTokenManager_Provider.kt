package ir.dorravo.notification.messaging.fcm

import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.notification.di.TaskScheduler_Provider
import ir.dorravo.utils.common.di.Provider

/**
 * Despite its name this provides an FcmTokenHandler, built on the first get() and reused.
 */
public object FcmTokenManager_Provider: Provider<FcmTokenHandler> {
  private var instance: FcmTokenHandler? = null
  override fun `get`(): FcmTokenHandler {
    if (instance == null) {
      instance = ir.dorravo.notification.messaging.fcm.FcmTokenHandler(FcmTokenStore_Provider.get(),
          TaskScheduler_Provider.get(), MetrixStorage_Provider.get())
    }
    return instance!!
  }
}
