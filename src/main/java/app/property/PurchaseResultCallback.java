/*
 * Receives the outcome of consuming a purchase. On success it marks the section consumed in the
 * local purchase table and passes the purchase on; on failure it forwards the result's code and
 * message to the listener.
 */
package app.property;

class PurchaseResultCallback
    implements BillingService.PurchaseCallback
{

    final PurchaseHelper helper;
    final PurchaseHelper.ResultListener<Purchase> listener;
    final ValuationSection product;

    PurchaseResultCallback(PurchaseHelper purchaseHelper, PurchaseHelper.ResultListener<Purchase> resultListener, ValuationSection section)
    {
        helper = purchaseHelper;
        listener = resultListener;
        product = section;
    }

    @Override
    public void onPurchaseResult(Purchase purchase, BillingResult result)
    {
        if(result.isSuccess())
        {
            // When the listener is null, the success is dropped and the local row stays
            // unconsumed.
            if(listener != null)
            {
                helper.markConsumed(product);
                listener.onSuccess(purchase);
            }
        }
        else
        {
            listener.onError(result.getResponse(), result.getMessage());
        }
    }
}
