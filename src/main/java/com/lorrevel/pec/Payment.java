/*
 * Keeps one shared object holding the Android Context that the Unity side supplies, and starts a
 * purchase by handing the order details and that Context to PaymentActivity.
 */
package com.lorrevel.pec;

import android.content.Context;
import android.util.Log;

public class Payment{
	private Context context;
	static Payment _instance;

	/**
	 * This lazy creation has no locking, so it relies on every caller using the same thread.
	 */
	public static Payment instance(){
		if(_instance == null){
			_instance = new Payment();
		}
		return _instance;
	}

	public void setContext(Context _context){
		this.context = _context;
		Log.i("Unity", "PECJava => This is Payment Context => " + this.context);
	}
	
	public void CallParsianPaymentGateway(String _sku, String _token, String _expiresAt, int _orderId){
		Log.i("Unity", "PECJava => sku: " + _sku + ", expires: " + _expiresAt + ", orderId: " + _orderId);
		PaymentActivity paymentActivity = new PaymentActivity();
		// setContext must have been called first, because this Context is used to start the
		// activity. The PaymentActivity made here serves only as a carrier for the call and is
		// never shown.
		paymentActivity.getPaymentIntent(_sku, _token, _expiresAt, this.context, _orderId);
	}
}
