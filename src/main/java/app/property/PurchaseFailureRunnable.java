/*
 * Posted to the helper's handler when a purchase fails. It forwards the result's code and message
 * to the pending purchase listener, then clears the pending purchase state.
 */
package app.property;

class PurchaseFailureRunnable
    implements Runnable
{

    final PurchaseStoreCallback callback;
    final BillingResult result;

    PurchaseFailureRunnable(PurchaseStoreCallback storeCallback, BillingResult billingResult)
    {
        callback = storeCallback;
        result = billingResult;
    }

    @Override
    public void run()
    {
        callback.helper.purchaseListener.onError(result.getResponse(), result.getMessage());
        callback.helper.resetPending();
    }
}
