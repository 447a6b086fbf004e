/*
 * Bridges Unity scripts to the in-app billing helper: init builds the shared static IabHelper and
 * starts setup, queryInventoryAsync loads owned purchases into purchasesList, launchClass opens
 * IABActivity to buy, and consumeAsync consumes a cached purchase by SKU. Each outcome returns to
 * the Unity object "IAB" as a JSON string through unitySendMessage. setContext must run before
 * init or launchClass, since both use _context. consumeAsync only finds purchases after an
 * inventory query or a purchase has filled purchasesList.
 */
package com.lorrevel.unityplugins.iab;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorrevel.unityplugins.iab.util.IabHelper;
import com.lorrevel.unityplugins.iab.util.IabResult;
import com.lorrevel.unityplugins.iab.util.Inventory;
import com.lorrevel.unityplugins.iab.util.LogHelper;
import com.lorrevel.unityplugins.iab.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * HELPER and the unitySendMessage overloads are static so IABActivity can reach them directly,
 * while the rest is used through instance().
 */
public class IAB {

    /**
     * Null before init and set back to null when setup fails or startSetup throws; every caller
     * checks it and reports an error code instead.
     */
    public static IabHelper HELPER; // The helper object
    public static final String TAG = "IAB";

    static IAB _instance = null;

    /**
     * Set by setContext; used for the package-name check, to build the helper, and as the parent
     * that starts IABActivity.
     */
    private Context _context;

    /** Purchases received from the last inventory query, updated on purchase and consume. */
    public List<Purchase> purchasesList;

    /**
     * Passed to launchPurchaseFlow so the helper can recognise the same code when
     * IABActivity.onActivityResult hands the result back.
     */
    public static final int RC_REQUEST = 10001;

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            IABResult iabResult = new IABResult(result.getResponse(), result.getMessage());

            if (result.isSuccess()) {
                iabResult.data = purchase;
                // Drops the consumed purchase from the cache by its SKU's index, so a second
                // consumeAsync for that SKU gets "purchase not found" until a new purchase or
                // query adds it again.
                purchasesList.remove(getPurchaseIndex(purchase.getSku()));

            }

            // Sent on failure too; data is then null, so the JSON carries only response and
            // message.
            IAB.unitySendMessage("OnConsumeFinished", iabResult);

        }
    };

    // Listener that's called when we finish querying the items and subscriptions
    // we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            IABResult iabResult = new IABResult(result.getResponse(), result.getMessage());

            if (result.isSuccess()) {

                // Replaces the whole cache with every purchase in the returned inventory.
                purchasesList = inventory.getAllPurchases();

                iabResult.data = inventory;

            } else {

                // A failed query still leaves an empty non-null list, so later purchases in
                // IABActivity can be added to it.
                purchasesList = new ArrayList<Purchase>();

            }

            IAB.unitySendMessage("OnQueryInventoryFinished", iabResult);

        }
    };

    public void queryInventoryAsync() {

        if (HELPER == null) {

            unitySendMessage("OnQueryInventoryFinished", new IABResult(-1000, "Helper not found."));
            return;
        }

        try {
            // The result comes later through mGotInventoryListener; this catch only covers
            // exceptions thrown while starting the query.
            HELPER.queryInventoryAsync(mGotInventoryListener);


        } catch (Exception e) {

            unitySendMessage("OnQueryInventoryFinished",
                    new IABResult(-1000, "Helper -> queryInventoryAsync  has exception."));
        }
    }

    public void consumeAsync(String sku) {

        if (HELPER == null) {

            unitySendMessage("OnConsumeFinished", new IABResult(-1000, "Helper not found"));
            return;

        }

        // Searches only the cached list; if no inventory query has finished yet, the list is null
        // and the "purchase not found" result is sent.
        Purchase purchase = getPurchase(sku);

        if (purchase == null) {
            unitySendMessage("OnConsumeFinished", new IABResult(6,
                    "purchase not found"));
            return;
        }
        try {
            HELPER.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (Exception e) {
            unitySendMessage("OnConsumeFinished", new IABResult(-1010, "Helper -> consumeAsync  has exception."));
        }
    }

    /**
     * Linear scan returning the first purchase whose SKU equals sku, or null when the list is null
     * or nothing matches.
     */
    private Purchase getPurchase(String sku) {
        if (purchasesList == null) {
            Log.e(TAG, "purchasesList is null.");
            return null;
        }
        Iterator<Purchase> iter = purchasesList.iterator();
        Purchase purchase;

        while (iter.hasNext()) {
            purchase = iter.next();

            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }

        return null;
    }

    /**
     * Same scan returning a position; for a list [A, B] and sku B it returns 1, and -1 for no
     * match or a null list.
     */
    private int getPurchaseIndex(String sku) {
        if (purchasesList == null) {
            Log.e(TAG, "purchasesList is null.");
            return -1;
        }

        int i = 0;

        for (Purchase purchase : purchasesList) {

            if (purchase.getSku().equals(sku)) {
                return i;
            }

            i++;

        }

        return -1;

    }

    /**
     * isDebug must be exactly the string "true" to enable debug logging; any other value disables
     * it.
     */
    public void init(String base64PublicKey, String sku, String itemType, String isDebug) {

        // Both checks throw before any helper is built, so HELPER keeps its earlier value.
        if (base64PublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (_context.getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        LogHelper.init(_context);

        LogHelper.enableDebugLogging(isDebug.equals("true"));

        // Create the helper, passing it our context and the public key to verify
        // signatures with
        HELPER = new IabHelper(_context, base64PublicKey, sku, itemType);

        if (HELPER.isContextNull()) {
            LogHelper.logError("HELPER context is null", TAG);
        } else {

            try {

                // Start setup; the listener reports the setup result to Unity.
                HELPER.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                    @Override
                    public void onIabSetupFinished(IabResult result) {

                        // A null result is treated as a failure with a fixed code and message.
                        int response = result == null ? 6 : result.getResponse();
                        String message = result == null ? "BILLING_RESPONSE_RESULT_ERROR" : result.getMessage();

                        if (HELPER == null) {
                            Log.e(TAG, "HELPER is null. IAB service is unavailable.");
                            IAB.unitySendMessage("OnInit",
                                    new IABResult(2, "HELPER is null. IAB service is unavailable."));
                        } else {
                            Log.i(TAG, response + "'" + HELPER.mBindURL + "' " + message);
                            // Unity receives the response code with a message of the form "'<bind
                            // URL>' <helper message>".
                            IAB.unitySendMessage("OnInit", new IABResult(response, "" + "'" + HELPER.mBindURL + "' "
                                    + message));
                        }

                        // Runs after OnInit is sent, so Unity hears of a failure first and later
                        // calls then report "Helper not found".
                        if (result == null || !result.isSuccess()) {
                            HELPER = null;
                        }
                    }
                });
            } catch (Exception e) {
                LogHelper.logError("error happened on helper start up " + e.toString(), TAG);
                unitySendMessage("OnInit", new IABResult(-1000, "Helper -> startSetup has exception."));
                HELPER = null;
            }
        }
    }

    /**
     * Creates the instance on first call and returns that same one afterwards.
     */
    public static IAB instance() {
        if (_instance == null)
            _instance = new IAB();

        return _instance;
    }

    public void setContext(Context ctx) {
        _context = ctx;
    }

    /**
     * Passes sku, itemType and payload as extras for IABActivity.onCreate; the purchase result
     * reaches Unity from that activity, not from here.
     */
    public void launchClass(String productId, String itemType, String payload) {

        Log.d(TAG, "__ Launching bridge activity: " + "parent:"
                + _context + " sku:" + productId + " itemType:"
                + itemType);

        Intent intent = new Intent(_context, IABActivity.class);

        intent.putExtra("sku", productId);
        intent.putExtra("itemType", itemType);
        intent.putExtra("payload", payload);

        _context.startActivity(intent);

        Log.d(TAG, "__ Launched");
    }

    /**
     * Sends the result's JSON to method on the Unity object "IAB", then logs the message at info
     * level when response is 0 and at error level otherwise.
     */
    public static void unitySendMessage(String method, IABResult result) {

        UnityPlayer.UnitySendMessage("IAB", method, result.getJson().toString());

        if (result.response == 0)
            Log.i(TAG, result.message);
        else
            Log.e(TAG, result.message);
    }

    /**
     * Sends the string as given, with no JSON wrapping and no logging.
     */
    public static void unitySendMessage(String method, String message) {

        UnityPlayer.UnitySendMessage("IAB", method, message);
    }
}
