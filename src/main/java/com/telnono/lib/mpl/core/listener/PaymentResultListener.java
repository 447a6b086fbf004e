package com.telnono.lib.mpl.core.listener;

/** Hears the outcome of a payment: the gateway's data, its message and its status (0 when paid). */
public interface PaymentResultListener {
    void onPaymentResult(String enData, String message, int status);
}
