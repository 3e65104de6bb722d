/*
 * Reports error code 9 to the pending purchase listener when no checksum was produced, then clears
 * the pending purchase state.
 */
package app.property;

class ChecksumErrorRunnable
    implements Runnable
{

    final PurchaseStoreCallback callback;

    ChecksumErrorRunnable(PurchaseStoreCallback storeCallback)
    {
        callback = storeCallback;
    }

    @Override
    public void run()
    {
        callback.helper.purchaseListener.onError(9, "Error generating checksum for purchase.");
        callback.helper.resetPending();
    }
}
