/*
 * Coordinates in-app purchases of sections. Setup runs on a background thread. launchPurchaseFlow
 * then checks the local purchase table, consumes any leftover unconsumed purchase, or starts a new
 * purchase under request code 10001. The activity result is routed through handleActivityResult to
 * the BillingService, whose finish callback stores the purchase with a checksum and then consumes
 * it. The pending purchase (section, property id, payload, listener) lives in package-private
 * fields shared with the callback classes. It survives activity recreation through saveState and
 * restoreState, and resetPending clears it. queryPurchase and the consume path throw
 * IllegalStateException until setup has succeeded.
 */
package app.property;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseHelper {
    private static int seedValue;
    /**
     * Bundle keys for saveState and restoreState. They are prefixed with the class name so they do
     * not clash with other entries in the same bundle.
     */
    private static final String EXTRA_PAYLOAD = PurchaseHelper.class.getName() + "extra_payload";
    private static final String EXTRA_PRODUCT = PurchaseHelper.class.getName() + "extra_product";
    private static final String EXTRA_PROPERTY_ID = PurchaseHelper.class.getName() + "extra_property_id";
    /**
     * The pending-purchase fields (listener, payload, section, property id) are set by
     * launchPurchaseFlowWithPayload or restoreState, read by the callback classes, and cleared by
     * resetPending.
     */
    ResultListener<Purchase> purchaseListener;
    String payload;
    /**
     * Holds the result until SetupResultCallback replays it and sets this back to null.
     */
    ActivityResult pendingResult;
    /**
     * Set only by SetupResultCallback after a successful setup. It decides whether
     * handleActivityResult defers a result and whether checkSetupDone throws.
     */
    boolean setupDone;
    ValuationSection currentPurchase;
    boolean asyncInProgress;
    /**
     * A value of -1 means no purchase is pending, and saveState then writes nothing.
     */
    long propertyId;
    /**
     * Created on the constructing thread, so the failure runnables posted by PurchaseStoreCallback
     * run on that thread.
     */
    final Handler handler;
    /**
     * A single instance, passed to every launchPurchase call and to setFinishedListener in
     * restoreState.
     */
    final BillingService.PurchaseFinishedListener purchaseFinishedCallback;
    BillingService service;
    Context context;

    static
    {
        // Each byte is the step that decodeString adds to get from one output character to the
        // next.
        ENCODED_BYTES = new byte[] { 40, 25, 7, 0, -4, 0, -7, 7, 33,
                -41, 13, -12, 37, 4, 6, -9, 3, -2, -34, -14,
                62, -71, 18, -1, 16, -12, 1, -5, 0, 14,
                -12, -2, 16, -25, 9, 12, -4, 0, -7, 1,
                36, -28, -8, -2, 16, -12, -4, 54, -5, -15,
                12, -24, 20, -31, 26, -4, -41, 55, 5, 5,
                -38, -28, 62, -41, 22, 8, -40, 44, -40, 39,
                -55, 11, 5, 33, -33, -3, -16, 27, 37, -17,
                -48, 56, -37, -4, 16, -12, 14, 3, -22, -10,
                60, -28, 2, -3, 13, -46, 52, -35, 3, 33,
                -28, 21, -20, -7, 43, -2, -14, 6, -53, 13,
                15, -6, 6, 38, -4, -60, 49, 2, -31, 48,
                -57, -10, 26, -12, 51, -64, 26, -6, 0, -29,
                55, 5, -38, 39, 12, -35, 17, -37, 0, 14,
                -24, 42, 24, -35, 28, 6, -32, -16, -15, 18,
                -4, 32, -52, -3, 19, 21, -2, -3, 20, 9,
                -23, -6, -28, 47, -1, 18, -31, -12, 22, -46,
                30, 27, -43, -11, -8, 66, -48, 49, -46, 47,
                -66, 16, 49, -48, -9, 13, 15, 35, -70, 48,
                23, -50, 35, -7, 0, -23, -21, 67, -2, -48,
                12, -8, -11, 9, -1, 9, 28, -13, -9, -16,
                46, -2, -44, 27, -10, 21, -2, -30, -8, 35,
                13, 0, -51, 37, -14, 22, 10, -23, 5, 7,
                -61, -3, 5, 32, -28, 43, -2, -9, -21, 2,
                3, 42, -64, 51, 16, -67, 69, -6, 1, -40,
                -8, 18, 35, -30, 15, -20, 27, -39, 6, 31,
                5, -16, -14, 17, 20, -12, 6, -10, -20, -29,
                43, -16, 16, -30, -22, 71, -65, 59, -69, 64,
                -18, -6, 17, 8, 9, -4, 6, -45, -21, 35,
                -34, 1, 1, 44, -12, 24, -35, 22, -9, -7,
                -30, 61, -31, 20, -52, 64, -65, 72, -15, -26,
                -34, 66, 4, -15, 20, -41, -24, -3, -6, 50,
                -22, 37, -42, -24, 70, -65, 57, -43, 40, 1,
                -60, 58, -21, -31, 52, 6, -43, 12, 1, -2,
                -14, 15, -4, 29, 7, -7, -33, 34, -56, -3,
                32, 31, -27, 17, -50, 28, 32, -35, 13, 10,
                -30, 44, -2, 1, -2, -23, -38, 57, -35, 42,
                -59, 14, -2, 3, -12, 28, -18, 52, -44, -8,
                8, -31, 63, 5, -13, 18, -27, -40, 70, -46,
                -5, -3, 16, -16, 1 };
        seedValue = 155;
    }

    public PurchaseHelper(Context context)
    {
        purchaseFinishedCallback = new PurchaseStoreCallback(this);
        this.context = context;
        // The second argument is a string built by decodeString from ENCODED_BYTES, with
        // ENCODED_BYTES[3] used for all three seeds. intern() returns the pooled instance of that
        // string.
        service = new BillingService(context, decodeString(ENCODED_BYTES[3], ENCODED_BYTES[3], (byte)ENCODED_BYTES[3]).intern());
        // Handler() binds to the calling thread's looper, so the helper must be constructed on a
        // thread that has one.
        handler = new Handler();
    }

    public void startSetup(SetupListener setupListener)
    {
        // Once setup has succeeded this does nothing. Otherwise the service setup runs on a new
        // thread.
        if(!setupDone)
            (new Thread(new SetupRunnable(this, setupListener))).start();
    }

    public boolean isSetupDone()
    {
        return setupDone;
    }

    public void launchPurchaseFlow(Activity activity, ValuationSection section, long id, ResultListener<Purchase> listener)
    {
        // Starts with no payload. When a new purchase is actually launched, PurchaseRunnable
        // replaces it with a generated one.
        launchPurchaseFlowWithPayload(activity, section, id, null, listener);
    }

    final void launchPurchaseFlowWithPayload(Activity activity, ValuationSection section, long id, String developerPayload, ResultListener<Purchase> listener)
    {
        // While the service reports an async operation, the call is dropped and the listener is
        // never called.
        if(!service.isAsyncInProgress())
        {
            // The pending purchase is stored before the thread starts, because PurchaseRunnable
            // and the later callbacks read it from these fields.
            currentPurchase = section;
            propertyId = id;
            purchaseListener = listener;
            payload = developerPayload;
            (new Thread(new PurchaseRunnable(this, activity, section))).start();
        }
    }

    void completePurchase(ValuationSection section, Purchase purchase, ResultListener<Purchase> listener)
    {
        // PurchaseResultCallback marks the section consumed in the local table only after the
        // store confirms the consume.
        service.consumeAsync(purchase, new PurchaseResultCallback(this, listener, section));
    }

    void markConsumed(ValuationSection section)
    {
        ContentValues values = new ContentValues();
        values.put("consumed", Boolean.valueOf(true));
        String selectionArgs[] = new String[1];
        selectionArgs[0] = String.valueOf(section.getKey());
        // Sets consumed on every local row whose product_sku equals the section key, whatever its
        // property id.
        context.getContentResolver().update(PropertyContracts.PurchaseContract.CONTENT_URI, values, "product_sku = ?", selectionArgs);
    }

    final void resetPending()
    {
        // After this, saveState has nothing to save and getPurchaseState cannot be called until a
        // new section is set.
        propertyId = -1L;
        currentPurchase = null;
        purchaseListener = null;
        payload = null;
    }

    private void consumeInternal(ValuationSection section, ResultListener<Purchase> listener)
    {
        // Throws IllegalStateException when setup has not finished, before any query is made.
        checkSetupDone();
        String sku;
        List<String> skus;
        // Test mode looks up the fixed test sku instead of the section key, so InventoryCallback
        // reads the purchase under that sku.
        if(BillingConfig.testMode.booleanValue())
            sku = "android.test.purchased";
        else
            sku = section.getKey();
        skus = new ArrayList<String>();
        skus.add(sku);
        service.queryInventoryAsync(false, skus, new InventoryCallback(this, listener, sku));
    }

    public void restoreState(Bundle bundle, ResultListener<Purchase> listener)
    {
        // Restores only when both the product and property id keys exist; a bundle from saveState
        // with no pending purchase lacks them.
        if(bundle.containsKey(EXTRA_PRODUCT) && bundle.containsKey(EXTRA_PROPERTY_ID))
        {
            purchaseListener = listener;
            propertyId = bundle.getLong(EXTRA_PROPERTY_ID);
            currentPurchase = (ValuationSection)bundle.getSerializable(EXTRA_PRODUCT);
            payload = bundle.getString(EXTRA_PAYLOAD);
            // Registers the finish callback for request code 10001 again, so a purchase result
            // delivered after recreation still reaches PurchaseStoreCallback.
            service.setFinishedListener(purchaseFinishedCallback, 10001);
        }
    }

    public void saveState(Bundle bundle)
    {
        // Writes the pending purchase only when a section is set and the property id is not -1.
        if(currentPurchase != null && propertyId != -1L)
        {
            bundle.putLong(EXTRA_PROPERTY_ID, propertyId);
            bundle.putSerializable(EXTRA_PRODUCT, currentPurchase);
            bundle.putString(EXTRA_PAYLOAD, payload);
        }
    }

    public void queryPurchase(ValuationSection section, ResultListener<PropertyInfo> listener)
    {
        // Like launchPurchaseFlowWithPayload, this silently does nothing while an async operation
        // is running.
        if(!service.isAsyncInProgress())
        {
            checkSetupDone();
            List<String> skus = new ArrayList<String>();
            skus.add(section.getKey());
            // PurchasesCallback reports the PropertyInfo for the section key, or the error code
            // and message.
            service.queryInventoryAsync(true, skus, new PurchasesCallback(this, listener, section));
        }
    }

    public boolean isAsyncInProgress()
    {
        return service.isAsyncInProgress();
    }

    public void dispose()
    {
        service.dispose();
        // After dispose the helper cannot be reused: the methods that dereference service or
        // context throw NullPointerException.
        context = null;
        service = null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only 10001, the code passed to launchPurchase and setFinishedListener, is claimed. For
        // example, requestCode 5 returns false and is left to the caller.
        int k = 10001;
        boolean handled;
        if(requestCode == k)
            handled = true;
        else
            handled = false;
        if(handled)
        {
            // Results arriving before setup finishes are replayed once setup succeeds
            if(!setupDone)
                pendingResult = new ActivityResult(requestCode, resultCode, intent);
            else
                service.handleActivityResult(requestCode, resultCode, intent);
        }
        return handled;
    }

    private void checkSetupDone()
    {
        if(!setupDone)
            throw new IllegalStateException("Setup was not done.");
        else
            return;
    }

    final void consumeCurrent()
    {
        // Consumes the store's existing purchase for the current section without restarting the
        // flow afterwards.
        consumeThenRelaunch(null, false);
    }

    void consumeThenRelaunch(Activity activity, boolean relaunch)
    {
        // With relaunch true and a successful consume, the purchase flow restarts on activity for
        // the same pending section.
        consumeInternal(currentPurchase, new PurchaseResultListener(this, relaunch, activity));
    }

    // 0: no unconsumed purchase, 1: unconsumed for another property, 2: unconsumed for the current property
    final int getPurchaseState()
    {
        // Requires currentPurchase to be set. For example, with propertyId 42, a first row with
        // property_id 42 gives 2, a row with property_id 7 gives 1, and no row gives 0.
        String selectionArgs[] = new String[1];
        selectionArgs[0] = String.valueOf(currentPurchase.getKey());
        int unconsumed = 0;
        int sameProperty = 0;
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(PropertyContracts.PurchaseContract.CONTENT_URI, (String[])null, "product_sku= ? AND consumed = 0", selectionArgs, null);
            // Only the first matching row is examined. The query already filters on consumed = 0,
            // so any row found counts as unconsumed.
            if(cursor.moveToNext())
            {
                int consumed = cursor.getInt(cursor.getColumnIndex("consumed"));
                if(cursor.getLong(cursor.getColumnIndex("property_id")) == propertyId)
                    sameProperty = 1;
                else
                    sameProperty = 0;
                if(consumed == 0)
                    unconsumed = 1;
                else
                    unconsumed = 0;
            }
        }
        catch(Throwable exception)
        {
            // Closes the cursor before the query failure propagates; on the normal path it is
            // closed just before returning.
            if(cursor != null)
                cursor.close();
            throw exception;
        }
        int state;
        if(unconsumed != 0)
            state = sameProperty != 0 ? 2 : 1;
        else
            state = 0;
        if(cursor != null)
            cursor.close();
        return state;
    }

    /**
     * Copy of one handleActivityResult call, held until setup finishes.
     */
    static class ActivityResult
    {

        final Intent data;
        final int requestCode;
        final int resultCode;


        private ActivityResult(int requestCode, int resultCode, Intent intent)
        {
            data = intent;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }

    }

    public static interface SetupListener
    {

        public abstract void onSetupSuccess();

        /**
         * Receives the response code of the failed setup result.
         */
        public abstract void onSetupFailed(int i);
    }

    public static interface ResultListener<T>
    {

        public abstract void onSuccess(T t);

        /**
         * Receives a response code and a message, taken from a BillingResult or fixed, as with
         * code 9 in ChecksumErrorRunnable.
         */
        public abstract void onError(int i, String s);
    }


    /**
     * Produces length*2+392 bytes. The first byte is 77+2*seedB, and each later byte adds the next
     * ENCODED_BYTES entry to the previous one, reading from index 4-4*seedA onwards. The
     * String(byte[], int) constructor turns each byte into a char whose high byte is 0.
     */
    private static String decodeString(int seedB, short seedA, int length)
    {
        byte encoded[] = ENCODED_BYTES;
        int i = -1;
        int j = 77 + seedB * 2;
        int size = length * 2 + 392;
        int k = 3 - seedA * 4;
        byte out[] = new byte[size];
        int l = size - 1;
        if(encoded == null)
            j = k + l;
        while(true)
        {
            i++;
            out[i] = (byte)j;
            if(i == l)
                return new String(out, 0);
            k++;
            j += encoded[k];
        }
    }

    /**
     * Filled in the static block and read only by decodeString.
     */
    private static final byte ENCODED_BYTES[];
}
