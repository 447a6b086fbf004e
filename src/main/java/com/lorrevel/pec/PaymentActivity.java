/*
 * Connects a Unity purchase request to the card payment screen and reports the outcome back to
 * Unity as a JSON string. getPaymentIntent runs on a plain instance: it stores the sku, token,
 * expiry and order id in static fields and starts this activity in a new task. onCreate then reads
 * those statics and launches CardToCardInitiator for a result with request code 1.
 * onActivityResult turns the returned extras into a success or failure JSON, sends it to the Unity
 * object "IAB" through OnPurchaseFinished, and finishes the activity.
 */
package com.lorrevel.pec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import com.telnono.lib.mpl.view.CardToCardInitiator;

public class PaymentActivity extends Activity{
	/**
	 * These fields are static because the instance that stores the request is not the one the
	 * system creates to show it. Each call overwrites them, so only the latest request is kept.
	 */
	static String sku = "";
	static String token = "";
	static String expiresAt = "";
	static int orderId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.i("Unity", "PECJava => This Is PaymentActivity => onCreate");
		if(hasClass("com.telnono.lib.mpl.view.CardToCardInitiator")){
			Log.i("Unity", "PECJava => PaymentInitiator exist");
		}
		else{
			Log.i("Unity", "PECJava => PaymentInitiator doesn't exist");
		}

		setPaymentParameters();
	}
	
	public void getPaymentIntent(String _sku, String _token, String _expiresAt, Context _packageContext, int _orderId){
		Log.i("Unity", "PECJava => This Is PaymentActivity => getPaymentIntent");
		sku = _sku;
		token = _token;
		expiresAt = _expiresAt;
		orderId = _orderId;
		Intent intent = new Intent(_packageContext, PaymentActivity.class);
		// This flag lets startActivity work when the given Context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_packageContext.startActivity(intent);
	}

	private void setPaymentParameters(){
		Log.i("Unity", "PECJava => This Is PaymentActivity => setPaymentParameters, orderId: " + orderId);
        
        Intent intentPaymentLib = new Intent(this, CardToCardInitiator.class);
        intentPaymentLib.putExtra("Type", "1");
        // "Token" and "OrderID" are the keys that CardToCardInitiator.onCreate reads.
        intentPaymentLib.putExtra("Token", token);
        intentPaymentLib.putExtra("OrderID", orderId);
        startActivityForResult(intentPaymentLib, 1);
	}
	
	private void callPurchaseFinishedOnUnity(String str){
		UnityPlayer.UnitySendMessage("IAB","OnPurchaseFinished",str);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CardToCardInitiator sets result code 1 for every payment result except status 201.
		// Status 201 (code 2) and cancel or error exits (code 3) go to the else branch.
		if (resultCode == 1) {
			String enData = data.getStringExtra("enData");
			String message = data.getStringExtra("message");
			int status = data.getIntExtra("status", 0);

			Log.i("Unity", "Purchase Result for Order " + orderId + " => enData: " + enData + ", message: " + message + ", status: " + status);
			if(status == 0){
				// On success the order id and token are reused as the purchase ids, the sku
				// becomes productId, and purchaseTime is fixed at 0.
				String purchaseData = "{"
					+ "\"purchaseState\": 0,"
					+ "\"purchaseTime\": 0,"
					+ "\"orderId\": \"" + orderId + "\","
					+ "\"purchaseToken\": \"" + token + "\","
					+ "\"developerPayload\": \"\","
					+ "\"packageName\": \"com.lorrevel.xameen\","
					+ "\"productId\": \"" + sku  + "\""
					+ "}";
				String returnToUnity = "{\"response\":0,\"message\":\"Success\",\"data\":" + purchaseData + "}";
				Log.i("Unity", "PECJava => Returning back JSON");
				this.callPurchaseFinishedOnUnity(returnToUnity);
			}
			else{
				this.callPurchaseFinishedOnUnity("{\"response\":1,\"message\":\"Parsian payment failed with error " + status + " - " + message + "\"}");
			}
		}
		else {
			// errorType defaults to 0 when the extra is missing. For example, result code 2
			// carries "status" rather than "errorType", so it is reported here as error 0.
			int errorType = data.getIntExtra("errorType", 0);
			Log.i("Unity", "Purchase Failed => errorType: " + errorType);
			this.callPurchaseFinishedOnUnity("{\"response\":1,\"message\":\"Parsian payment failed with error " + errorType + "\"}");
		}
		finish();
	}
	
	/**
	 * Returns whether the class can be loaded. onCreate uses this only for logging.
	 */
	public boolean hasClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
		}
		return false;
	}
}
