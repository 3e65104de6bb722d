/*
 * Handles the result of a launched purchase flow. On success it computes a checksum from the
 * property id, section key and current date through a class loaded by reflection, stores a local
 * purchase row marked unconsumed, and then consumes the purchase. Response 7 leads to consuming
 * the existing purchase. Other failures, and a null checksum, are reported to the pending listener
 * on the helper's handler thread. Throwables raised here reach the caller through rethrow without
 * being declared.
 */
package app.property;

import android.content.ContentValues;

import java.util.Date;

class PurchaseStoreCallback
    implements BillingService.PurchaseFinishedListener
{

    final PurchaseHelper helper;

    PurchaseStoreCallback(PurchaseHelper purchaseHelper)
    {
        helper = purchaseHelper;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase)
    {
        try
        {
            if(result.isSuccess())
            {
                // The same date string goes into the checksum and into the stored row, so the two
                // match.
                String date = PropertyContracts.formatDate(new Date());
                String sku = helper.currentPurchase.getKey();
                String checksum;
                Object generator;
                // The checksum generator is looked up reflectively
                try
                {
                    // Looks up the class that ClassResolver.resolve returns for "o.fc" and creates
                    // it through its no-argument constructor.
                    generator = ClassResolver.resolve("o.fc").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                }
                catch(Throwable exception)
                {
                    // Unwraps the cause, so the error raised inside the reflected code propagates
                    // instead of its reflective wrapper.
                    throw exception.getCause();
                }
                try
                {
                    checksum = (String)ClassResolver.resolve("o.fc").getMethod("\u02ca", new Class[] {
                        Long.TYPE, String.class, String.class
                    }).invoke(generator, new Object[] {
                        Long.valueOf(helper.propertyId), helper.currentPurchase.getKey(), date
                    });
                }
                catch(Throwable exception)
                {
                    throw exception.getCause();
                }
                // With a null checksum nothing is stored, the purchase is not consumed, and the
                // error is posted instead.
                if(checksum != null)
                {
                    ContentValues values = new ContentValues();
                    values.put("product_sku", sku);
                    values.put("property_id", Long.valueOf(helper.propertyId));
                    values.put("consumed", Boolean.valueOf(false));
                    values.put("payload", helper.payload);
                    values.put("date", date);
                    values.put("checksum", checksum);
                    // The row is inserted before consuming, so getPurchaseState still finds it
                    // unconsumed if the consume never completes; markConsumed updates it after a
                    // successful consume.
                    helper.context.getContentResolver().insert(PropertyContracts.PurchaseContract.CONTENT_URI, values);
                    helper.completePurchase(helper.currentPurchase, purchase, helper.purchaseListener);
                    // Clearing right after starting the asynchronous consume is possible because
                    // PurchaseResultCallback received the listener and section directly and does
                    // not read these fields.
                    helper.resetPending();
                }
                else
                {
                    helper.handler.post(new ChecksumErrorRunnable(this));
                }
            }
            else if(result.getResponse() == 7)
            {
                // consumeCurrent consumes the store's existing purchase of the current section and
                // does not relaunch.
                helper.consumeCurrent();
            }
            else
            {
                helper.handler.post(new PurchaseFailureRunnable(this, result));
            }
        }
        catch(Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast erases to Throwable, so the original throwable is thrown unchanged
        // and this never returns.
        throw (T)thrown;
    }
}
