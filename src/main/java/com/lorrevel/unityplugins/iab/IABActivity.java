/*
 * Runs one purchase: onCreate reads the extras put by IAB.launchClass and starts the purchase flow
 * on the shared IAB.HELPER, and onActivityResult passes the outcome back to the helper, which
 * calls mPurchaseFinishedListener. A successful purchase is added to IAB's purchasesList so
 * consumeAsync can find it. Each outcome is reported to Unity as OnPurchaseFinished, and the
 * activity finishes itself afterwards or at once when no helper exists.
 */
package com.lorrevel.unityplugins.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorrevel.unityplugins.iab.util.IabHelper;
import com.lorrevel.unityplugins.iab.util.IabResult;
import com.lorrevel.unityplugins.iab.util.Purchase;

public class IABActivity extends Activity {
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
			// Before any inventory query has finished there is no cache, so Unity gets a fixed
			// error code and the purchase is not reported.
			if(IAB.instance().purchasesList==null)
			{
				IAB.unitySendMessage("OnPurchaseFinished", new IABResult(-1009,
						"'onCreate' : Helper -> purchasesList not found."));
				return;
			}

			IABResult iabResult = new IABResult(result.getResponse(), result.getMessage());

			if (result.isSuccess()) {
				iabResult.data = purchase;
				IAB.instance().purchasesList.add(purchase);

			}

			IAB.unitySendMessage("OnPurchaseFinished", iabResult);
		}
	};

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// The developer payload is not verified; every purchase is accepted.

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Assumes the intent carries extras, as launchClass always adds them.
		String sku = getIntent().getExtras().getString("sku");
		String itemType = getIntent().getExtras().getString("itemType");

		String payload = getIntent().getExtras().getString("payload");

		if (IAB.HELPER == null) {

			IAB.unitySendMessage("OnPurchaseFinished",
					new IABResult(-1000, "'onCreate' : Helper -> Helper not found."));
			finish();
			return;
		}

		try {
			IAB.HELPER.launchPurchaseFlow(this, sku, itemType, IAB.RC_REQUEST, mPurchaseFinishedListener, payload);

		} catch (Exception e) {

			IAB.unitySendMessage("OnPurchaseFinished", new IABResult(-1000, "Helper -> launchPurchaseFlow has exception."));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(IAB.TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (IAB.HELPER == null) {

			IAB.unitySendMessage("OnPurchaseFinished", new IABResult(-1000, "'onCreate' : Helper -> Helper not found."));
			return;
		}

		// Pass on the activity result to the helper for handling
		Boolean helperHandled = true;

		try {

			helperHandled = IAB.HELPER.handleActivityResult(requestCode, resultCode, data);

		} catch (Exception e) {

			IAB.unitySendMessage("OnPurchaseFinished", new IABResult(-1000, "Helper -> handleActivityResult has exception."));

		}

		if (!helperHandled) {

			// not handled by the helper, so let the activity handle it
			super.onActivityResult(requestCode, resultCode, data);

		} else {
			Log.d(IAB.TAG, "onActivityResult handled by IABUtil.");
		}

		// A result code of 0 is Activity.RESULT_CANCELED; it sends an extra "User canceled"
		// message with code 1 after the helper has handled the result.
		if (resultCode == 0)
			IAB.unitySendMessage("OnPurchaseFinished", new IABResult(1,
					"User canceled"));

		// Closes the bridge activity so control returns to the activity that launched it.
		finish();

	}

}
