/*
 * Runs a card payment session. onCreate resets the static request state, reads it from the
 * launching Intent, builds a PaymentRequest from the token and device details, shows a cancellable
 * progress dialog and asks PaymentService for a token. onPaymentResponse, the
 * PaymentResponseListener callback, saves the session data and opens PaymentDialog when errorType
 * is 0; rooted devices first pass a one-time confirmation. Otherwise it returns result code 3.
 * onPaymentResult returns enData, message and status to the caller. Static fields share this
 * activity's context, token, order id and dialog with CancelListener, PaymentDialog and the
 * permission callback.
 */
package com.telnono.lib.mpl.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telnono.lib.mpl.R;
import com.telnono.lib.mpl.core.PaymentService;
import com.telnono.lib.mpl.core.listener.PaymentResponseListener;
import com.telnono.lib.mpl.core.listener.PaymentResultListener;
import com.telnono.lib.mpl.core.util.RootDetector;
import com.telnono.lib.mpl.core.util.SessionStore;
import com.telnono.lib.mpl.model.payment.PaymentRequest;
import com.telnono.lib.mpl.model.payment.PaymentResponse;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class CardToCardInitiator extends Activity implements PaymentResultListener , PaymentResponseListener {
    public static String destinationCard = "";
    public static int amount = -1 ;
    public static String token;
    public static Integer orderId;
    /**
     * Static so that onRequestPermissionsResult can reach the pendingData of the most recently
     * shown dialog.
     */
    private static PaymentDialog dialog;
    public ProgressDialog progressDialog;
    /**
     * Set to this activity at the start of onCreate. CancelListener and the PaymentService lookups
     * read it.
     */
    static Context activityContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // Static values persist across runs in the same process, so each launch starts from "" and
        // -1.
        destinationCard = "";
        amount = -1;
        // Initialised with this activity before any getInstance call in this class.
        PaymentService.init(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        Intent intent = getIntent();
        if ((intent.getStringExtra("destinationCard") != null)) {
            String c = intent.getStringExtra("destinationCard");
            // Only a 16-character value that matches the number pattern is kept.
            // "1234567812345678" is stored, while a 15-digit value or one with spaces leaves
            // destinationCard as "".
            if (c.length() == 16 && c.matches("-?\\d+(\\.\\d+)?")) { //match a number with optional '-' and decimal.
                destinationCard = intent.getStringExtra("destinationCard");
            }
        }
        // A missing extra yields -1, which fails the check. For example, 9999 leaves amount at -1,
        // while 10000 is stored.
        if (intent.getIntExtra("amount", -1) >= 10000) {
            amount = intent.getIntExtra("amount", -1);
        }
        try {
            token = intent.getStringExtra("Token");
            // Defaults to 0 when "OrderID" is absent. The value is autoboxed into the Integer
            // field.
            orderId = intent.getIntExtra("OrderID", 0);
            PaymentRequest request = new PaymentRequest();
            request.setToken(token);
            request.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            request.setOsVersion("Android-" + android.os.Build.VERSION.RELEASE);
            // Manufacturer and model are joined with no separator. The IP address may be "" when
            // no IPv4 address is found.
            request.setDeviceModel(Build.MANUFACTURER + Build.MODEL);
            request.setIpAddress(getLocalIpAddress());
            progressDialog.setMessage("در حال اتصال به درگاه ، لطفا منتظر بمانید ...");
            progressDialog.setCancelable(false);

            progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "بی خیال", new CancelListener(this));

            progressDialog.show();

            // The progress dialog stays up until onPaymentResponse dismisses it, or until the
            // cancel button runs CancelListener.
            PaymentService.getInstance(activityContext).requestToken(request);
        } catch (Exception e) {
            // Any exception while building or sending the request only shows a toast. The activity
            // stays open and no result is set.
            Toast.makeText(activityContext, "خطایی رخ داده", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callers pass the token as str and the order id as i. The window is resized after show() so
     * that it already exists.
     */
    public final void showDialog(final String str, final int i, PaymentResponse paymentResponse) {

        dialog = new PaymentDialog(activityContext, this, paymentResponse, str, i, this);
        dialog.show();
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // copyFrom keeps the dialog's current window attributes, so only width and height change.
        layoutParams.copyFrom(window.getAttributes());
        Point size = new Point();
        WindowManager manager = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        }
        int width = size.x;
        int height = size.y;
        // The width is 90% of the display width, for example 1080 px becomes 972 px.
        layoutParams.width = width * 9 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public final void onPaymentResult(String enData, String message, int status) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("enData", enData);
        returnIntent.putExtra("message", message);
        returnIntent.putExtra("status", status);

        // Status 201 maps to result code 2 and every other status to 1. PaymentActivity treats
        // only code 1 as a delivered result, then checks for status 0.
        int resultCode = 1;
        if (status == 201) {
            resultCode = 2;
        }
        setResult(resultCode, returnIntent);
        finish();
    }

    @Override
    public final void onPaymentResponse(final PaymentResponse paymentResponse, final int errorType) {
        progressDialog.dismiss();
        // errorType 0 means the token request succeeded. Any other value ends the activity with
        // result code 3, carrying errorType and OrderID.
        if (errorType == 0) {
            if (RootDetector.isRooted()) {
                // The "rooted" preference records that the user once chose to continue on a rooted
                // device. When it is "yes", the warning is skipped.
                SharedPreferences sharedPreferences = getSharedPreferences("pec.root.satate", Context.MODE_PRIVATE);
                String serviceTag = sharedPreferences.getString("rooted", "no");
                if (serviceTag.equals("yes")) {
                    SessionStore.save(paymentResponse.getSessionData());
                    showDialog(token, orderId, paymentResponse);
                } else {
                    // On API 11 and above, a warning dialog offers two buttons. The positive
                    // button returns result 3 with errorType, which is always 0 on this path. The
                    // negative button continues the payment and stores "yes".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        final CardToCardInitiator activity = this;
                        AlertDialog alertDialog = new AlertDialog.Builder(activityContext, R.style.AppCompatAlertDialogStyle)
                                .setTitle("هشدار")
                                .setMessage(R.string.rooted)
                                .setPositiveButton("انصراف",
                                        new DialogInterface.OnClickListener() {

                                            public final void onClick(DialogInterface dialog,
                                                                      int which) {
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra("errorType", errorType);
                                                returnIntent.putExtra("OrderID", orderId);
                                                activity.setResult(3, returnIntent);
                                                activity.finish();
                                            }
                                        })
                                .setNegativeButton("ادامه", new DialogInterface.OnClickListener() {


                                    public final void onClick(DialogInterface dialog, int which) {
                                        // The session is saved before the dialog opens, the same
                                        // order as the non-rooted path.
                                        SessionStore.save(paymentResponse.getSessionData());
                                        showDialog(token, orderId, paymentResponse);

                                        SharedPreferences sharedPreferences = activity.getSharedPreferences("pec.root.satate", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("rooted", "yes");
                                        // apply() writes the preference asynchronously. The
                                        // payment dialog is already showing at this point.
                                        editor.apply();
                                    }
                                })
                                .show();
                    } else {
                        // Below API 11 a rooted device cannot continue: the activity shows a toast
                        // and returns result 3.
                        Toast.makeText(activityContext, R.string.root_string, Toast.LENGTH_SHORT).show();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("errorType", errorType);
                        returnIntent.putExtra("OrderID", orderId);
                        setResult(3, returnIntent);
                        finish();
                    }
                }
            } else {
                SessionStore.save(paymentResponse.getSessionData());
                showDialog(token, orderId, paymentResponse);
            }
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("errorType", errorType);
            returnIntent.putExtra("OrderID", orderId);
            setResult(3, returnIntent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the progress dialog window from outliving the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Handles request code 1 only and checks only the first grant result. It forwards
                // the static dialog's pendingData to PaymentDialog.onPermissionGranted.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PaymentDialog.onPermissionGranted(this, dialog.pendingData);
                }
        }
    }

    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        boolean isIPv4 = (ip.indexOf(':') < 0);
                        if (isIPv4)
                            return ip;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }
}
