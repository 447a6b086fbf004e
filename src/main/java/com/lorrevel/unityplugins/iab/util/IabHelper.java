/*
 * A wrapper around the store's billing service. Setup binds the service in the package
 * STORE_PACKAGE and stores the connection in mService, which every later call uses, so startSetup
 * must report success first. Inventory queries and consumes run on a new thread and post their
 * answer to the main thread. A purchase spans two calls: launchPurchaseFlow stores the request
 * code and listener, and handleActivityResult matches the result to them and uses them once.
 * Purchase data from the service is accepted only if verifyPurchase passes.
 */
package com.lorrevel.unityplugins.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3) through BillingService: binds it, checks that billing
 * is supported, queries owned purchases and SKU details, launches the buy intent and reads its result, consumes.
 * Every purchase's signature is checked with the app's public key. Async work answers on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 come from the service's own answers or mean the service is missing. The
     * negative codes are produced only by this class.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    public static final String STORE_PACKAGE = "com.farsitel.bazaar";

    /** The intent action that binds the store's billing service. */
    public String mBindURL = "ir.cafebazaar.pardakht.InAppBillingService.BIND";

    private final Context mContext;
    private final String mPublicKey;
    private final String mSku;
    private final String mItemType;
    /**
     * Posts every async answer on the main thread, whichever thread did the work.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects and cleared when it disconnects. Every method except
     * startSetup reads it.
     */
    private BillingService mService;
    /**
     * Request code and listener are kept from launchPurchaseFlow until the matching
     * handleActivityResult.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey, String sku, String itemType) {
        // Only the application context is kept. A null context stays null, which isContextNull
        // reports, but the other methods use mContext without checking.
        mContext = context == null ? null : context.getApplicationContext();
        mPublicKey = base64PublicKey;
        mSku = sku;
        mItemType = itemType;
    }

    public boolean isContextNull() {
        return mContext == null;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The action is read from mBindURL at call time, and the package pins the intent to the
        // store app.
        Intent intent = new Intent(mBindURL).setPackage(STORE_PACKAGE);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                // The connection is kept before the support check, so it stays in place whatever
                // that check returns.
                mService = new BillingService(service);
                try {
                    // Setup succeeds only when the service answers 0 for API version 3 and this
                    // item type. Any other code reaches the listener unchanged.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), mItemType);
                    listener.onIabSetupFinished(response == BILLING_RESPONSE_RESULT_OK
                            ? new IabResult(response, "Setup successful.")
                            : new IabResult(response, "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // A device with no matching service, or a failed bind, answers at once on the calling
        // thread. A successful bind answers later from onServiceConnected.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The binder calls run on a new thread so they do not block the caller.
        background(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                    // SKU details are queried only after owned purchases were read without error.
                    if (result.isSuccess()) result = querySkuDetails(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult answer = result;
                // On any failure the listener gets a null inventory, even if some purchases were
                // already added.
                final Inventory answered = result.isSuccess() ? inventory : null;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(answer, answered);
                    }
                });
            }
        });
    }

    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continuation = null;
        // The first page is asked for with a null token. Pages repeat while the service returns a
        // non-empty continuation token.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), mItemType, continuation);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null) return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            for (int i = 0; i < data.size(); i++) {
                // One purchase that fails verification ends the whole query with -1003, and later
                // pages are not read.
                if (!verifyPurchase(data.get(i), signatures.get(i))) {
                    return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).");
                }
                inventory.purchases.add(new Purchase(data.get(i)));
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuation != null && !continuation.isEmpty());
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(Inventory inventory) throws RemoteException {
        // With no SKU configured, the query succeeds with purchases only.
        if (mSku == null || mSku.isEmpty()) return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        ArrayList<String> skus = new ArrayList<>();
        skus.add(mSku);
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), mItemType, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying prices of items).");
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list != null) inventory.skuDetails.addAll(list);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData is passed to getBuyIntent as the purchase's developer payload.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // The request code and listener are stored before the screen starts, so a result
            // arriving for it can be matched.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The store's screen reports back through the activity's onActivityResult with this
            // request code, which is then passed to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Reads the buy intent's result; false when the result is not for the purchase flow's request code. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or a result with no pending purchase, is left to the caller.
        // Because the listener is cleared below, a repeated result for the same code also returns
        // false.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // IABActivity answers a cancelled purchase itself
        if (resultCode == Activity.RESULT_CANCELED) return true;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A result without RESPONSE_CODE is treated as 0.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // RESULT_OK with code 0 checks the purchase. For example, RESULT_OK with code 1 reports
        // code 1, and any other result code reports -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                // The data is parsed before verification, so a purchase that fails verification is
                // still handed to the listener with -1003.
                Purchase purchase = new Purchase(purchaseData);
                if (!verifyPurchase(purchaseData, signature)) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                            "Signature verification failed for sku " + purchase.getSku()), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // A purchase without a token fails with -1007 and never reaches the service.
                if (token == null || token.isEmpty()) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                                : new IabResult(response, "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getOriginalJson());
                    }
                }
                final IabResult answer = result;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, answer);
                    }
                });
            }
        });
    }

    private void background(Runnable work) {
        // Each async call gets its own new thread, named by TAG.
        new Thread(work, TAG).start();
    }

    /** True only when signature is the app key's SHA1withRSA signature of signedData. */
    boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded from Base64 X.509 on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The purchase string is signed as its UTF-8 bytes, checked against the decoded
            // signature.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogHelper.logError("Purchase signature verification failed: " + e, TAG);
            return false;
        }
    }
}
