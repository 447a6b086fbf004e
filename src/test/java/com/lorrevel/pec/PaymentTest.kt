/*
 * Drives the card payment plug-in end to end under Robolectric. Each test calls the payment entry
 * the way Unity would, starts the payment and card screens through PaymentHost, acts as the user,
 * and feeds the card screen's result back to PaymentActivity. It then checks the JSON that reaches
 * UnityPlayer under OnPurchaseFinished. A local gateway on port 8091 is started for each test
 * instance and stopped after each test.
 */
package com.lorrevel.pec

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.view.View
import com.lorrevel.Host
import com.telnono.lib.mpl.R
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val unityActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val gateway = PaymentHost.startGateway()

    @Before
    fun unityCalls() {
        UnityPlayer.messages.clear()
        // Release-keys tags keep the root warning away; rootedDeviceWarnsFirst switches to
        // test-keys to bring it up.
        ShadowBuild.setTags("release-keys")
        // The payment singleton needs the bare activity as its context before any call.
        Payment.instance().setContext(unityActivity)
    }

    @After
    fun stopGateway() = gateway.stop()

    /**
     * The call's own return value is dropped and only the screens it starts are kept; the 7 comes
     * back as orderId "7" in the paid test.
     */
    private fun pay(token: String = "order-token") = Payment.instance().CallParsianPaymentGateway("coins", token, "2027-01-01", 7)
        .let { PaymentHost.startScreens(unityActivity) }

    @Test
    fun unpaidPaymentReachesUnityAsAFailure() {
        val screens = pay()
        PaymentHost.payWithCard()
        screens.returnResult()
        // A declined payment ends the card screen with result code 1, and Unity gets response 1
        // with the gateway's 402 text.
        assertEquals(1, shadowOf(screens.initiator).resultCode)
        assertEquals("{\"response\":1,\"message\":\"Parsian payment failed with error 402 - payment declined\"}",
            Host.unityMessage("OnPurchaseFinished").toString())
    }

    @Test
    fun paidPaymentReachesUnityWithThePurchase() {
        // Only after payNext does the payment go through; the first test, without it, sees error
        // 402.
        gateway.payNext()
        val screens = pay()
        PaymentHost.payWithCard()
        // The receipt's close button turning visible marks the finished payment, and it must be
        // clicked before the result is returned.
        val close = Host.await("the receipt") { PaymentHost.paymentDialog().requireViewById<View>(R.id.pec_close).takeIf { it.visibility == View.VISIBLE } }
        close.performClick()
        screens.returnResult()
        val result = Host.unityMessage("OnPurchaseFinished")
        assertEquals(0, result.getInt("response"))
        assertEquals("coins", result.getJSONObject("data").getString("productId"))
        assertEquals("7", result.getJSONObject("data").getString("orderId"))
        assertEquals("order-token", result.getJSONObject("data").getString("purchaseToken"))
    }

    @Test
    fun cancelWhileConnectingReportsError201() {
        gateway.stop()
        // The socket holds the port without ever accepting, so the connection hangs and the
        // progress dialog is still up for the cancel click.
        ServerSocket(8091, 50, InetAddress.getLoopbackAddress()).use { // a gateway that doesn't answer
            val screens = pay()
            (ShadowDialog.getLatestDialog() as ProgressDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            screens.returnResult()
        }
        assertEquals("Parsian payment failed with error 201", Host.unityMessage("OnPurchaseFinished").getString("message"))
    }

    @Test
    fun refusedTokenReturnsItsErrorType() {
        // An empty token is refused before any card entry, so no dialog is touched; the screen
        // ends with code 3 and Unity gets error 401.
        val screens = pay(token = "")
        screens.returnResult()
        assertEquals(3, shadowOf(screens.initiator).resultCode)
        assertEquals("Parsian payment failed with error 401", Host.unityMessage("OnPurchaseFinished").getString("message"))
    }

    @Test
    fun rootedDeviceWarnsFirst() {
        ShadowBuild.setTags("test-keys")
        fun warning() = Host.await("the root warning") {
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !is ProgressDialog && it.isShowing }
        }
        val cancelled = pay()
        // The positive button cancels: the card screen ends with result code 3.
        warning().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        cancelled.returnResult()
        assertEquals(3, shadowOf(cancelled.initiator).resultCode)

        val continued = pay()
        // The negative button goes on to the payment dialog and stores rooted as "yes" in the
        // screen's shared preferences.
        warning().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(PaymentHost.paymentDialog().isShowing)
        assertEquals("yes", continued.initiator.getSharedPreferences("pec.root.satate", 0).getString("rooted", "no"))
    }
}
