/*
 * Lazily creates one FcmMessaging from the shared PostOffice and MetrixMoshi, so FcmHandlerImpl
 * and any other caller post into the same relay.
 */
package ir.dorravo.notification.messaging.fcm

import ir.dorravo.notification.di.MetrixMoshi_Provider
import ir.dorravo.notification.messaging.PostOffice_Provider
import ir.dorravo.utils.common.di.Provider

internal object FcmMessaging_Provider: Provider<FcmMessaging> {
  private var instance: FcmMessaging? = null
  override fun get(): FcmMessaging {
    if (instance == null) {
      instance = FcmMessaging(
          PostOffice_Provider.get(), MetrixMoshi_Provider.get())
    }
    return instance!!
  }
}
