/*
 * Each call runs on a fresh background thread and posts its answer through one main-looper
 * Handler. requestToken reports to the Context given to init, cast to PaymentResponseListener,
 * while pay reports to the listener it is passed. A counter lets cancelRequest or a newer
 * requestToken silence an older session answer; pay answers are never dropped. Both go through
 * post, which rereads the meta-data on every call.
 */
package com.telnono.lib.mpl.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telnono.lib.mpl.core.listener.PaymentResponseListener;
import com.telnono.lib.mpl.core.listener.PaymentResultListener;
import com.telnono.lib.mpl.model.payment.PaymentRequest;
import com.telnono.lib.mpl.model.payment.PaymentResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the payment gateway, whose address the manifest's meta-data com.telnono.lib.mpl.GATEWAY_URL gives: opens a
 * session for a token, and pays in it. Answers come on the main thread.
 */
public class PaymentService {
    /** The errorType or status when the gateway could not be reached or its answer not read. */
    public static final int ERROR_CONNECTION = -1;
    /**
     * Every init call replaces this, so the latest Context wins; getInstance creates one only when
     * none exists yet.
     */
    private static PaymentService instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Works as a generation counter: each requestToken takes the next value, and only the answer
     * whose id still equals it is delivered.
     */
    private int pending;

    private PaymentService(Context context) {
        this.context = context;
    }

    /** Called with the screen that hears the session answers (a PaymentResponseListener). */
    public static void init(Context context) {
        instance = new PaymentService(context);
    }

    public static PaymentService getInstance(Context context) {
        if (instance == null) init(context);
        return instance;
    }

    public void requestToken(final PaymentRequest request) {
        // Throws ClassCastException when the Context given to init does not implement
        // PaymentResponseListener.
        final PaymentResponseListener listener = (PaymentResponseListener) context;
        final int id = ++pending;
        new Thread(() -> {
            PaymentResponse response = null;
            int errorType;
            try {
                JSONObject answer = post("token", request.toJson());
                // A non-zero status goes to the listener as errorType with a null response; with
                // status 0, a missing sessionData throws and becomes ERROR_CONNECTION.
                errorType = answer.getInt("status");
                if (errorType == 0) response = new PaymentResponse(answer.getString("sessionData"), answer.optString("message"));
            } catch (IOException | JSONException e) {
                errorType = ERROR_CONNECTION;
            }
            final PaymentResponse answered = response;
            final int error = errorType;
            main.post(() -> {
                // Example: two requests take ids 1 and 2, so when the first answer arrives pending
                // is already 2 and it is dropped.
                if (id == pending) listener.onPaymentResponse(answered, error);
            });
        }).start();
    }

    /** Drops the pending request: its answer, when it comes, is not heard. */
    public void cancelRequest() {
        pending++;
    }

    /** Pays in the session with the card; the listener hears the gateway's data, message and status. */
    public void pay(String sessionData, final JSONObject card, final PaymentResultListener listener) {
        new Thread(() -> {
            String enData = "", message;
            int status;
            try {
                // put adds sessionData to the caller's own card object and returns it, so that
                // object is changed by this call.
                JSONObject answer = post("pay", card.put("sessionData", sessionData));
                status = answer.getInt("status");
                message = answer.optString("message");
                enData = answer.optString("enData");
            } catch (IOException | JSONException e) {
                status = ERROR_CONNECTION;
                message = "connection to the gateway failed";
            }
            final String data = enData, text = message;
            final int result = status;
            main.post(() -> listener.onPaymentResult(data, text, result));
        }).start();
    }

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        String gateway;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            gateway = meta == null ? null : meta.getString("com.telnono.lib.mpl.GATEWAY_URL");
        } catch (PackageManager.NameNotFoundException e) {
            gateway = null;
        }
        // A missing meta-data bundle, a missing key or an unknown package all end here as
        // IOException, which both callers report as ERROR_CONNECTION.
        if (gateway == null) throw new IOException("no payment gateway set");
        // The path is appended with no separator, so the configured base must end in a slash for
        // "token" and "pay" to become their own path segment.
        HttpURLConnection connection = (HttpURLConnection) new URL(gateway + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // HttpURLConnection throws IOException here for HTTP error statuses, so a 4xx or 5xx
            // reply becomes ERROR_CONNECTION instead of a gateway status.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) answer.write(buffer, 0, n);
                return new JSONObject(answer.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}
