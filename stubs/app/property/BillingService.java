/*
 * Stand-in for the in-app billing service (the store's billing helper). It answers unpaid: setup
 * and queries succeed with a price for each product and no purchases, a launched purchase ends
 * as not bought and consuming answers not owned. Callbacks arrive on the main looper. Only a
 * test may set paidAnswer; the store then holds that purchase as bought, and the purchase still
 * has to pass the app's signature check (SignatureVerifier) with the key the app hands in.
 */
package app.property;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingService {

    /** Set only by tests: the purchase the store makes when its product is launched. */
    public static Purchase paidAnswer;

    private final String publicKey;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Purchase> owned = new HashMap<>();
    private PurchaseFinishedListener finishedListener;
    private int requestCode = -1;
    private String launchedSku;
    private boolean asyncInProgress;

    /**
     * The context is ignored, and nothing here binds to a billing service.
     */
    public BillingService(Context context, String publicKey) {
        this.publicKey = publicKey;
    }

    public void startSetup(final SetupFinishedListener listener) {
        // Setup always reports success. A real billing helper binds to the store's billing service
        // first and can report a failure.
        main.post(() -> listener.onSetupResult(new BillingResult(0, "Setup successful.")));
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void launchPurchase(Activity activity, String sku, String itemType, int requestCode,
                               PurchaseFinishedListener listener, String payload) {
        asyncInProgress = true;
        setFinishedListener(listener, requestCode);
        launchedSku = sku;
        // The store's purchase screen is never opened, and the activity, item type and payload are
        // ignored. The result is posted straight back to handleActivityResult, as if the store had
        // returned it.
        main.post(() -> handleActivityResult(this.requestCode, Activity.RESULT_OK, null));
    }

    public void setFinishedListener(PurchaseFinishedListener listener, int requestCode) {
        finishedListener = listener;
        this.requestCode = requestCode;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || finishedListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = finishedListener;
        finishedListener = null;
        asyncInProgress = false;
        Purchase purchase = paidAnswer;
        if (purchase == null || !purchase.getProductId().equals(launchedSku)) {
            listener.onPurchaseFinished(new BillingResult(1, "Purchase not completed."), null);
        } else {
            owned.put(purchase.getProductId(), purchase);
            if (verified(purchase)) {
                listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
            } else {
                listener.onPurchaseFinished(new BillingResult(-1003, "Signature verification failed."), null);
            }
        }
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> skus, final InventoryQueryCallback callback) {
        asyncInProgress = true;
        main.post(() -> {
            Inventory inventory = new Inventory();
            for (String sku : skus) {
                if (querySkuDetails) {
                    // Every queried product gets the same fixed price and currency; nothing is
                    // fetched from the store.
                    inventory.details.put(sku, new PropertyInfo(9.95, "NZD"));
                }
                Purchase purchase = owned.get(sku);
                if (purchase != null && verified(purchase)) {
                    inventory.purchases.put(sku, purchase);
                }
            }
            asyncInProgress = false;
            callback.onInventory(new BillingResult(0, "Inventory refresh successful."), inventory);
        });
    }

    public void consumeAsync(final Purchase purchase, final PurchaseCallback callback) {
        asyncInProgress = true;
        main.post(() -> {
            asyncInProgress = false;
            if (owned.remove(purchase.getProductId()) != null) {
                callback.onPurchaseResult(purchase, new BillingResult(0, "Successful consume of sku " + purchase.getProductId()));
            } else {
                callback.onPurchaseResult(purchase, new BillingResult(8, "Item not owned."));
            }
        });
    }

    public void dispose() {
        finishedListener = null;
        owned.clear();
    }

    private boolean verified(Purchase purchase) {
        return SignatureVerifier.verifySignature(publicKey, purchase.getReceiptData(), purchase.getSignature());
    }

    public interface SetupFinishedListener {
        void onSetupResult(BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface InventoryQueryCallback {
        void onInventory(BillingResult result, Inventory inventory);
    }

    public interface PurchaseCallback {
        void onPurchaseResult(Purchase purchase, BillingResult result);
    }
}
