// Stand-in for Google Play in-app billing v3 (the store is not reachable here): IabHelper, answering from a small product list; purchases stay unpaid unless a test makes them paid.
package tv.zenbetix.voicistars.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";
    private static final Map<String, SkuDetails> STORE = new LinkedHashMap<>();
    private static final Map<String, Purchase> OWNED = new HashMap<>();
    private static boolean paidForTest;

    static {
        addProduct("voicistars.proposal_1", "0.99", "1 proposition");
        addProduct("voicistars.stars_3", "0.99", "3 étoiles");
        addProduct("voicistars.stars_7", "1.99", "7 étoiles");
        addProduct("voicistars.stars_15", "3.99", "15 étoiles");
        addProduct("voicistars.stars_38", "9.99", "38 étoiles");
        addProduct("voicistars.stars_80", "19.99", "80 étoiles");
    }

    private final Context context;
    private final String signatureBase64;
    private boolean debugLog;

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

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    private static void addProduct(String sku, String price, String title) {
        STORE.put(sku, new SkuDetails(sku, price, "EUR", title));
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    /**
     * The real helper binds to the billing service asynchronously and can report failure, while
     * this stub always reports success at once.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Setup for " + context.getPackageName());
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * This stub always returns false, whereas the real helper handles its own request code here
     * and finishes the purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        logDebug("Disposed");
    }

    /**
     * The real helper queries Google Play on a background thread and throws if setup has not
     * finished, while this stub answers synchronously from OWNED.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        List<String> skus = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                inventory.addPurchase(purchase);
                skus.add(purchase.getSku());
            }
        }
        if (querySkuDetails) {
            if (moreItemSkus != null) {
                skus.addAll(moreItemSkus);
            }
            if (moreSubsSkus != null) {
                skus.addAll(moreSubsSkus);
            }
            for (String sku : skus) {
                if (STORE.containsKey(sku)) {
                    inventory.addSkuDetails(STORE.get(sku));
                }
            }
        }
        logDebug("Inventory: " + inventory.getAllPurchases().size() + " purchase(s)");
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /**
     * The real helper opens the Play purchase screen, finishes through handleActivityResult and
     * verifies the signature with the public key; this stub answers at once and ignores the key.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        IabResult result;
        Purchase purchase = null;
        synchronized (OWNED) {
            if (!STORE.containsKey(sku)) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
            } else if (!paidForTest) {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Unpaid: " + sku);
            } else if (OWNED.containsKey(sku)) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            } else {
                purchase = newPurchase(act.getPackageName(), sku, extraData);
                OWNED.put(sku, purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            }
        }
        logDebug("Purchase of " + sku + ": " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    private static Purchase newPurchase(String packageName, String sku, String developerPayload) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString());
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The real helper consumes through Google Play on a background thread, while this stub removes
     * the entry from OWNED synchronously.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result;
        synchronized (OWNED) {
            Purchase owned = OWNED.get(purchase.getSku());
            if (owned != null && owned.getToken().equals(purchase.getToken())) {
                OWNED.remove(purchase.getSku());
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
            }
        }
        logDebug("Consume: " + result);
        listener.onConsumeFinished(purchase, result);
    }
}
