/*
 * Wires the handler to the shared FcmTokenStore, TaskScheduler and MetrixStorage instances, so
 * building it also builds the store and, through the store, FcmServiceManager.
 */
package ir.dorravo.notification.messaging.fcm

import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.notification.di.TaskScheduler_Provider
import ir.dorravo.utils.common.di.Provider

/**
 * Builds the FcmTokenHandler on the first get() and reuses it.
 */
public object FcmTokenHandler_Provider: Provider<FcmTokenHandler> {
  private var instance: FcmTokenHandler? = null
  override fun get(): FcmTokenHandler {
    if (instance == null) {
      instance = FcmTokenHandler(FcmTokenStore_Provider.get(),
          TaskScheduler_Provider.get(), MetrixStorage_Provider.get())
    }
    return instance!!
  }
}
