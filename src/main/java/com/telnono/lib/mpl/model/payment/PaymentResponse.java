package com.telnono.lib.mpl.model.payment;

/** The gateway's answer to a session request: the session to pay in, and the gateway's message. */
public class PaymentResponse {
    private final String sessionData;
    private final String message;

    public PaymentResponse(String sessionData, String message) {
        this.sessionData = sessionData;
        this.message = message;
    }

    public String getSessionData() {
        return sessionData;
    }

    public String getMessage() {
        return message;
    }
}
