package com.lorrevel.unityplugins.iab

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import billingstore.UnpaidBillingStore
import com.lorrevel.unityplugins.iab.util.IabHelper
import org.robolectric.Shadows.shadowOf

/** Android's part for the billing plug-in: the store app with its billing service, and its purchase screen's answer. */
object BillingHost {
    fun installStore(app: Application): UnpaidBillingStore {
        val store = UnpaidBillingStore(app)
        val bind = IabHelper(app, "", "", "").mBindURL
        val component = ComponentName(IabHelper.STORE_PACKAGE, UnpaidBillingStore::class.java.name)
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(component, IntentFilter(bind))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(bind).setPackage(IabHelper.STORE_PACKAGE), component, store)
        return store
    }

    /** The store's purchase screen, started by IABActivity, returns its answer (or the user backs out of it). */
    fun answerBuy(iabActivity: Activity, store: UnpaidBillingStore, userCancels: Boolean = false) {
        val buy = shadowOf(iabActivity).nextStartedActivity
        val result = if (userCancels) Activity.RESULT_CANCELED else Activity.RESULT_OK
        shadowOf(iabActivity).receiveResult(buy, result, if (userCancels) null else store.buyResult(buy))
    }
}
