/*
 * Lazily builds one FcmServiceManager from the Context and AppManifest providers.
 * FcmTokenStore_Provider gets its manager here, so all callers share this instance.
 */
package ir.dorravo.notification.messaging.fcm

import ir.dorravo.notification.AppManifest_Provider
import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.utils.common.di.Provider

public object FcmServiceManager_Provider: Provider<FcmServiceManager> {
  private var instance: FcmServiceManager? = null
  override fun get(): FcmServiceManager {
    if (instance == null) {
      instance = FcmServiceManager(Context_Provider.get(),
          AppManifest_Provider.get())
    }
    return instance!!
  }
}
