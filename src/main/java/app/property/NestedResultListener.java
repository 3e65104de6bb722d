/*
 * Runs after a purchase found by consumeThenRelaunch or consumeCurrent has been consumed, and
 * chooses between relaunching and reporting.
 */
package app.property;

class NestedResultListener
    implements PurchaseHelper.ResultListener<Purchase>
{

    final PurchaseResultListener parent;

    NestedResultListener(PurchaseResultListener resultListener)
    {
        parent = resultListener;
    }

    @Override
    public void onSuccess(Purchase purchase)
    {
        // With relaunch set on the parent, the purchase flow restarts with the helper's saved
        // section, property id, payload and listener. Otherwise the consumed purchase goes to that
        // listener and the pending state is cleared.
        if(parent.consume)
            parent.helper.launchPurchaseFlowWithPayload(parent.activity, parent.helper.currentPurchase, parent.helper.propertyId, parent.helper.payload, parent.helper.purchaseListener);
        else
        {
            if(parent.helper.purchaseListener != null)
                parent.helper.purchaseListener.onSuccess(purchase);
            parent.helper.resetPending();
        }
    }

    @Override
    public void onError(int i, String s)
    {
        if(parent.helper.purchaseListener != null)
            parent.helper.purchaseListener.onError(i, s);
        parent.helper.resetPending();
    }
}
