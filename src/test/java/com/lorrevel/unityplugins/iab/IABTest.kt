/*
 * Tests the in-app billing plug-in's Unity-facing calls under Robolectric, checking each call on
 * IAB by the JSON it posts to UnityPlayer. BillingHost registers a billing service in the shadow
 * package manager so that init can bind to it. IABActivity is built from the intent that
 * launchClass starts, and BillingHost answers for the store's purchase screen. The Before step
 * clears the static HELPER, the cached purchase list and earlier messages, so one test's state
 * can't leak into the next. A freshly generated RSA public key, Base64 without line breaks, is the
 * app key for signature checks.
 */
package com.lorrevel.unityplugins.iab

import android.app.Activity
import android.util.Base64
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lorrevel.Host
import java.security.KeyPairGenerator

@RunWith(RobolectricTestRunner::class)
class IABTest {
    private val app = RuntimeEnvironment.getApplication()
    private val unityActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val iab = IAB.instance()
    private val appKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").genKeyPair().public.encoded, Base64.NO_WRAP)

    @Before
    fun reset() {
        IAB.HELPER = null
        iab.purchasesList = null
        UnityPlayer.messages.clear()
        iab.setContext(unityActivity)
    }

    private fun received(method: String) = Host.unityMessage(method)

    /**
     * Installs the store, inits against it and consumes the OnInit message, so later reads see
     * only their own messages.
     */
    private fun initWithStore() = BillingHost.installStore(app).also {
        iab.init(appKey, "coins", "inapp", "true")
        received("OnInit")
    }

    private fun buy(): Activity {
        iab.launchClass("coins", "inapp", "payload")
        return Robolectric.buildActivity(IABActivity::class.java, shadowOf(unityActivity).nextStartedActivity).setup().get()
    }

    @Test
    fun initReportsTheStoreBindingOrItsAbsence() {
        iab.init(appKey, "coins", "inapp", "false")
        // With no billing service installed, init reports response 3.
        assertEquals(3, received("OnInit").getInt("response"))

        BillingHost.installStore(app)
        iab.init(appKey, "coins", "inapp", "false")
        val result = received("OnInit")
        assertEquals(0, result.getInt("response"))
        assertEquals("'ir.cafebazaar.pardakht.InAppBillingService.BIND' Setup successful.", result.getString("message"))

        // This literal key is rejected by a thrown RuntimeException rather than by a Unity
        // message.
        assertThrows(RuntimeException::class.java) { iab.init("CONSTRUCT_YOUR_KEY", "coins", "inapp", "false") }
    }

    @Test
    fun queryInventorySendsOwnedPurchasesAndSkuDetails() {
        iab.queryInventoryAsync()
        // Without a helper the query answers through Unity instead of throwing.
        assertEquals("Helper not found.", received("OnQueryInventoryFinished").getString("message"))

        initWithStore()
        iab.queryInventoryAsync()
        val result = received("OnQueryInventoryFinished")
        assertEquals(0, result.getInt("response"))
        assertEquals(0, result.getJSONObject("data").getJSONArray("purchases").length())
        assertEquals("coins", result.getJSONObject("data").getJSONArray("skuDetails").getJSONObject(0).getString("productId"))
    }

    @Test
    fun purchaseComesBackUnpaid() {
        val store = initWithStore()
        iab.queryInventoryAsync()
        received("OnQueryInventoryFinished")
        // A purchase answered by the store still gives response 6 with no data, and no further
        // Unity message follows.
        BillingHost.answerBuy(buy(), store)
        val result = received("OnPurchaseFinished")
        assertEquals(6, result.getInt("response"))
        assertEquals(false, result.has("data"))
        assertEquals(emptyList<Any>(), UnityPlayer.messages)
    }

    @Test
    fun purchaseCancelledOrWronglySignedIsRefused() {
        val store = initWithStore()
        iab.queryInventoryAsync()
        received("OnQueryInventoryFinished")
        BillingHost.answerBuy(buy(), store, userCancels = true)
        assertEquals("""{"response":1,"message":"User canceled"}""", received("OnPurchaseFinished").toString())
        assertEquals(emptyList<Any>(), UnityPlayer.messages)

        // This signature was not made with the private half of the generated key, so verification
        // fails with -1003 and purchasesList stays empty.
        store.payNextBuy(Base64.encodeToString(ByteArray(256), Base64.NO_WRAP))
        BillingHost.answerBuy(buy(), store)
        assertEquals(-1003, received("OnPurchaseFinished").getInt("response"))
        assertEquals(emptyList<Any>(), iab.purchasesList)
        assertEquals(emptyList<Any>(), UnityPlayer.messages)
    }

    @Test
    fun consumeNeedsTheHelperAndAnOwnedPurchase() {
        iab.consumeAsync("coins")
        // Before init there is no helper, so consume answers -1000.
        assertEquals(-1000, received("OnConsumeFinished").getInt("response"))

        initWithStore()
        iab.queryInventoryAsync()
        received("OnQueryInventoryFinished")
        iab.consumeAsync("coins")
        val result = received("OnConsumeFinished")
        // After a query that found no owned purchases, consuming "coins" answers 6 with "purchase
        // not found".
        assertEquals(6, result.getInt("response"))
        assertEquals("purchase not found", result.getString("message"))
    }
}
