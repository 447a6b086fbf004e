/*
 * Stores the user identifier and user properties in UserPreferences, and each time a stored value
 * actually changes it schedules IdentifyTask on the main thread. Every property entry point
 * (Bundle, JSON string, UserProperties, single key) converts its input to a JSONObject and passes
 * it to applyUserProperties, which keeps mutable and immutable properties apart. Each stored
 * change clears the identify-pending flag before callIdentify runs. callIdentify posts only when
 * SdkFlags is enabled and the stored settings have api set, and it restarts a 750 ms delay so that
 * bursts of changes collapse into one post.
 */
package app.identify

import app.core.SdkFlags
import app.util.JsonHelper
import app.util.Logger
import app.util.UserPreferences
import app.util.json.JsonComparer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.smartlook.sdk.smartlook.analytics.identify.UserProperties
import com.smartlook.sdk.smartlook.util.annotations.LogAspect
import org.json.JSONException
import org.json.JSONObject

   class IdentifyManager {

   /**
    * A blank identifier is rejected with a public log, and an identifier equal to the stored one
    * is a no-op, so calling this repeatedly with the same value never reschedules identify.
    */
   fun setUserIdentifier(identifier: String) {
      Logger.log(LogAspect.PRIVATE, "Identification", "setUserIdentifier() called with: identifier = [$identifier]")

      if (identifier.isBlank()) {
         Logger.log(LogAspect.PUBLIC, "Identification", "User identifier cannot be empty/blank!")
         return
      }

      if ((identifier == UserPreferences.getIdentifier()).not()) {
         UserPreferences.setIdentifier(identifier)
         UserPreferences.setIdentifyPending(false)

         callIdentify()
      }
   }

   @Throws(JSONException::class)
   fun setUserPropertiesFromBundle(userProperties: Bundle, immutable: Boolean) {
      // The Bundle goes through JsonHelper.fromBundle and then takes the same path as a JSON
      // string.
      setUserPropertiesFromJson(JsonHelper.fromBundle(userProperties), immutable)
   }

   @Throws(JSONException::class)
   fun setUserPropertiesFromJson(userProperties: String, immutable: Boolean) {
      applyUserProperties(JsonHelper.fromString(userProperties), immutable)
   }

   @Throws(JSONException::class)
   fun setUserProperties(userProperties: UserProperties) {
      // Each half that differs from its stored copy calls callIdentify, but the debounce means two
      // changes here still lead to one IdentifyTask post.
      val pair = userProperties.toJSONObjectPair()
      // Mutable
      applyUserProperties(pair.b(), false)
      // Immutable
      applyUserProperties(pair.a(), true)
   }

   @Throws(JSONException::class)
   fun setUserProperty(key: String, value: String, immutable: Boolean) {
      // A single pair is wrapped in a fresh JSONObject, so it is merged into the stored set rather
      // than replacing it.
      applyUserProperties(JSONObject().apply {
         put(key, value)
      }, immutable)
   }

   @Throws(JSONException::class)
   fun applyUserProperties(userProperties: JSONObject?, immutable: Boolean) {
      Logger.log(LogAspect.PRIVATE, "Identification", "setUserProperties() called with: userProperties = [$userProperties], immutable = [$immutable]")
      if (userProperties == null) {
         Logger.log(LogAspect.PUBLIC, "Identification", "User properties cannot be null/empty!")
         return
      }

      // The normalized form is what gets merged. The change check below compares the raw incoming
      // object with the stored set.
      val newFlat = JsonHelper.normalize(userProperties)
      if (immutable) {
         val oldFlat = UserPreferences.getImmutableProperties()
         if (JsonComparer.isEqual(userProperties, oldFlat).not()) {
            Logger.log(LogAspect.PRIVATE, "Identification", "Immutable user properties updated.")
            // The immutable flag is also passed to merge, so the same helper handles both sets.
            val updatedImmutable = JsonHelper.merge(oldFlat, newFlat, immutable)
            UserPreferences.setImmutableProperties(updatedImmutable)
            UserPreferences.setIdentifyPending(false)

            callIdentify()
         }
      } else {
         val oldFlat = UserPreferences.getMutableProperties()
         if (JsonComparer.isEqual(userProperties, oldFlat).not()) {
            Logger.log(LogAspect.PRIVATE, "Identification", "Mutable user properties updated.")
            val updatedMutable = JsonHelper.merge(oldFlat, newFlat, immutable)
            UserPreferences.setMutableProperties(updatedMutable)
            UserPreferences.setIdentifyPending(false)

            callIdentify()
         }
      }
   }

   /**
    * Bound to the main looper, so IdentifyTask runs on the main thread whatever thread set the
    * value.
    */
   private val handler = Handler(Looper.getMainLooper())

   private fun callIdentify() {
      Logger.log(LogAspect.PRIVATE, "Identification", "callIdentify() called")
      // When the SDK is disabled or the settings are missing or have api false, nothing is posted,
      // although the new value has already been stored.
      if (SdkFlags.isEnabled()) {
         val settings = UserPreferences.getSettings()
         if (settings != null && settings.api) {
            // Restart the delay so that quick successive changes lead to a single identify call
            handler.removeCallbacksAndMessages(null)
            // For example, changes at 0 ms and 300 ms lead to one IdentifyTask run at about 1050
            // ms.
            handler.postDelayed(IdentifyTask, 750L)
         }
      }
   }

}
