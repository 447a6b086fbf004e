package com.telnono.lib.mpl.core.listener;

import com.telnono.lib.mpl.model.payment.PaymentResponse;

/** Hears the gateway's answer to a session request; errorType is 0 when a session came back. */
public interface PaymentResponseListener {
    void onPaymentResponse(PaymentResponse paymentResponse, int errorType);
}
