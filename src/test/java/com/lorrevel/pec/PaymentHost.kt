package com.lorrevel.pec

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.lorrevel.Host
import com.telnono.lib.mpl.R
import com.telnono.lib.mpl.view.CardToCardInitiator
import com.telnono.lib.mpl.view.PaymentDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pecgateway.UnpaidPaymentGateway

/** Android's part for the card payment: the gateway stand-in, the two screens, the user's card entry. */
object PaymentHost {
    /** At the address that the manifest's com.telnono.lib.mpl.GATEWAY_URL gives. */
    fun startGateway() = UnpaidPaymentGateway(8091).apply { start() }

    class Screens(val payment: PaymentActivity, val initiator: CardToCardInitiator, private val initiatorIntent: Intent) {
        /** The payment screen's result goes back to PaymentActivity. */
        fun returnResult() {
            Host.await("the payment screen's result") { initiator.isFinishing.takeIf { it } }
            shadowOf(payment).receiveResult(initiatorIntent, shadowOf(initiator).resultCode, shadowOf(initiator).resultIntent)
        }
    }

    /** Starts PaymentActivity, which Unity's call asked for, and the payment screen that it asks for. */
    fun startScreens(unityActivity: Activity): Screens {
        val payment = Robolectric.buildActivity(PaymentActivity::class.java, shadowOf(unityActivity).nextStartedActivity).setup().get()
        val intent = shadowOf(payment).nextStartedActivityForResult.intent
        return Screens(payment, Robolectric.buildActivity(CardToCardInitiator::class.java, intent).setup().get(), intent)
    }

    fun paymentDialog() = Host.await("the payment dialog") { ShadowDialog.getLatestDialog() as? PaymentDialog }

    /** The user enters a card and pays. */
    fun payWithCard() {
        val dialog = paymentDialog()
        mapOf(R.id.pec_card_number to "1234567890123456", R.id.pec_expire_month to "08", R.id.pec_expire_year to "29",
            R.id.pec_cvv2 to "123", R.id.pec_pin2 to "98765").forEach { (id, text) -> dialog.requireViewById<EditText>(id).setText(text) }
        dialog.requireViewById<View>(R.id.pec_pay).performClick()
    }
}
