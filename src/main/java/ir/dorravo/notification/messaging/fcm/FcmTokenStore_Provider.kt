/*
 * Lazily creates one FcmTokenStore over the shared FcmServiceManager and MetrixStorage, and
 * returns that same instance on every later get call.
 */
package ir.dorravo.notification.messaging.fcm

import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.utils.common.di.Provider

public object FcmTokenStore_Provider: Provider<FcmTokenStore> {
  private var instance: FcmTokenStore? = null
  override fun get(): FcmTokenStore {
    if (instance == null) {
      instance = FcmTokenStore(FcmServiceManager_Provider.get(),
          MetrixStorage_Provider.get())
    }
    return instance!!
  }
}
