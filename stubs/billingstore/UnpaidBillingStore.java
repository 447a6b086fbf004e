// Stand-in for the store's billing service (billing can't be had here): it answers unpaid. Billing is supported, nothing
// is owned, a buy comes back unpaid and a consume of an item that isn't owned is refused. Only a test's own call
// (payNextBuy) makes a buy come back paid.
package billingstore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class UnpaidBillingStore extends IInAppBillingService.Stub {
    /** The action of the store's purchase screen, which the buy intent starts. */
    public static final String BUY_ACTION = "billingstore.BUY";
    static final int OK = 0, ERROR = 6, ITEM_NOT_OWNED = 8;

    private final Context context;
    /** purchase token -> {purchase JSON, signature} */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String paidSignature;
    private int orders;

    public UnpaidBillingStore(Context context) {
        this.context = context;
    }

    /** Test only: the next buy comes back paid, its purchase data signed with this signature. */
    public void payNextBuy(String signature) {
        paidSignature = signature;
    }

    /** What the store's purchase screen returns for the buy intent it was started with. */
    public Intent buyResult(Intent buy) throws JSONException {
        Intent result = new Intent();
        if (paidSignature == null) return result.putExtra("RESPONSE_CODE", ERROR);
        String token = "token-" + (++orders);
        String json = new JSONObject().put("orderId", "order-" + orders).put("packageName", buy.getStringExtra("packageName"))
                .put("productId", buy.getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("developerPayload", buy.getStringExtra("payload"))
                .put("purchaseToken", token).toString();
        owned.put(token, new String[]{json, paidSignature});
        result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", paidSignature);
        paidSignature = null;
        return result;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                details.add(new JSONObject().put("productId", sku).put("type", type).toString());
            }
        } catch (JSONException e) {
            return response(ERROR);
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buy = new Intent(BUY_ACTION).putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("type", type).putExtra("payload", developerPayload);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getBuyIntentV2(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            try {
                skus.add(new JSONObject(purchase[0]).getString("productId"));
            } catch (JSONException e) {
                return response(ERROR);
            }
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    @Override
    public Bundle getPurchaseConfig(int apiVersion) {
        return response(OK);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
