/*
 * Receives the store's existing purchase looked up by consumeThenRelaunch. It decides whether to
 * consume that purchase and whether to restart the flow afterwards.
 */
package app.property;

import android.app.Activity;

class PurchaseResultListener
    implements PurchaseHelper.ResultListener<Purchase>
{

    final Activity activity;
    final boolean consume;
    final PurchaseHelper helper;

    PurchaseResultListener(PurchaseHelper purchaseHelper, boolean relaunch, Activity activity)
    {
        helper = purchaseHelper;
        consume = relaunch;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Purchase purchase)
    {
        if(purchase != null)
            helper.completePurchase(helper.currentPurchase, purchase, new NestedResultListener(this));
        else
        {
            // The store has no purchase, so only the local row is marked consumed. Without
            // relaunch, the pending state is left set.
            helper.markConsumed(helper.currentPurchase);
            if(consume)
                helper.launchPurchaseFlowWithPayload(activity, helper.currentPurchase, helper.propertyId, helper.payload, helper.purchaseListener);
        }
    }

    @Override
    public void onError(int i, String s)
    {
        if(helper.purchaseListener != null)
            helper.purchaseListener.onError(i, s);
        helper.resetPending();
    }
}
