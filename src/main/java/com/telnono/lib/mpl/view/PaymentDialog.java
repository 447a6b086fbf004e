/*
 * The Pay button validates and packs the form into a card JSON, locks both buttons and sends it
 * with SessionStore's session; PaymentService delivers the answer on the main thread to
 * showOutcome. Success replaces Pay and Cancel with save-receipt and close buttons, and the
 * receipt text is built only then. onPermissionGranted is static, taking the activity and receipt,
 * so it can write the file without a dialog instance.
 */
package com.telnono.lib.mpl.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnono.lib.mpl.R;
import com.telnono.lib.mpl.core.PaymentService;
import com.telnono.lib.mpl.core.listener.PaymentResultListener;
import com.telnono.lib.mpl.core.util.SessionStore;
import com.telnono.lib.mpl.model.payment.PaymentResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Card entry: pays in the stored session through PaymentService, shows the outcome with CheckMarkView or ErrorMarkView,
 * then hands it to the listener (a paid one once the receipt was seen and closed). Saving the receipt may wait for the
 * storage permission (request code 1), holding the receipt in pendingData.
 */
public class PaymentDialog extends Dialog {
    String pendingData;
    private final CardToCardInitiator activity;
    private final int orderId;
    private final PaymentResultListener listener;

    public PaymentDialog(Context context, CardToCardInitiator activity, PaymentResponse paymentResponse, String token,
                         int orderId, PaymentResultListener listener) {
        super(context);
        this.activity = activity;
        this.orderId = orderId;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pec_payment_dialog);
        ((TextView) findViewById(R.id.pec_title)).setText("پرداخت سفارش " + orderId);
        ((TextView) findViewById(R.id.pec_message)).setText(paymentResponse.getMessage());
        findViewById(R.id.pec_pay).setOnClickListener(v -> pay());
        // Cancel neither dismisses the dialog nor contacts the gateway; it reports empty data and
        // status 201 and leaves the rest to the listener.
        findViewById(R.id.pec_cancel).setOnClickListener(v -> listener.onPaymentResult("", "انصراف از پرداخت", 201));
    }

    private String field(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void pay() {
        String pan = field(R.id.pec_card_number);
        // Only exactly sixteen digits pass after trimming, so spaces or dashes inside the number
        // fail, and the error text replaces the gateway message.
        if (!pan.matches("\\d{16}")) {
            ((TextView) findViewById(R.id.pec_message)).setText("شماره کارت باید ۱۶ رقم باشد");
            return;
        }
        JSONObject card;
        try {
            // The other fields go in unchecked, and expire joins year then month, e.g. year "03"
            // and month "09" give "0309".
            card = new JSONObject().put("pan", pan).put("pin2", field(R.id.pec_pin2)).put("cvv2", field(R.id.pec_cvv2))
                    .put("expire", field(R.id.pec_expire_year) + field(R.id.pec_expire_month));
        } catch (JSONException e) {
            return;
        }
        // Both buttons stay disabled from here on, so a second tap cannot send another payment and
        // cancel cannot fire while one is in flight.
        findViewById(R.id.pec_pay).setEnabled(false);
        findViewById(R.id.pec_cancel).setEnabled(false);
        // A null session is still sent, and org.json then drops sessionData from the body;
        // showOutcome runs on the main thread because PaymentService posts it there.
        PaymentService.getInstance(activity).pay(SessionStore.get(), card, this::showOutcome);
    }

    private void showOutcome(final String enData, final String message, final int status) {
        ((TextView) findViewById(R.id.pec_message)).setText(message);
        if (status != 0) {
            ErrorMarkView error = findViewById(R.id.pec_error);
            error.setVisibility(View.VISIBLE);
            // The listener is passed to animate as its callback, so the failure reaches it through
            // the error view rather than at once.
            error.animate(() -> listener.onPaymentResult(enData, message, status));
            return;
        }
        CheckMarkView check = findViewById(R.id.pec_check);
        check.setVisibility(View.VISIBLE);
        check.animate(() -> {
            findViewById(R.id.pec_pay).setVisibility(View.GONE);
            findViewById(R.id.pec_cancel).setVisibility(View.GONE);
            View save = findViewById(R.id.pec_save_receipt), close = findViewById(R.id.pec_close);
            save.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
            // The receipt is three lines: the order id, the gateway message and enData.
            String receipt = "سفارش " + orderId + "\n" + message + "\n" + enData;
            save.setOnClickListener(v -> saveReceipt(receipt));
            close.setOnClickListener(v -> listener.onPaymentResult(enData, message, status));
        });
    }

    private void saveReceipt(String receipt) {
        // Only on API 28 and below is WRITE_EXTERNAL_STORAGE checked; on later levels the file is
        // written without asking.
        if (Build.VERSION.SDK_INT <= 28 && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingData = receipt;
            // requestPermissions answers asynchronously, so this returns without saving and the
            // receipt waits in pendingData.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        onPermissionGranted(activity, receipt);
    }

    /** Saves the receipt in the public Downloads folder. */
    static void onPermissionGranted(CardToCardInitiator activity, String receipt) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "pec-receipt-" + System.currentTimeMillis() + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(receipt.getBytes("UTF-8"));
            Toast.makeText(activity, "رسید ذخیره شد", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(activity, "ذخیره رسید ممکن نشد", Toast.LENGTH_SHORT).show();
        }
    }
}
