/*
 * Turns an inventory query reply into a single-purchase answer. On success it passes on the
 * purchase stored for its sku, and on failure the result's code and message. When the listener is
 * null, the reply is dropped.
 */
package app.property;

class InventoryCallback
    implements BillingService.InventoryQueryCallback
{

    final PurchaseHelper helper;
    final PurchaseHelper.ResultListener<Purchase> listener;
    final String sku;

    InventoryCallback(PurchaseHelper purchaseHelper, PurchaseHelper.ResultListener<Purchase> resultListener, String sku)
    {
        helper = purchaseHelper;
        listener = resultListener;
        this.sku = sku;
    }

    @Override
    public void onInventory(BillingResult result, Inventory inventory)
    {
        if(listener != null)
        {
            if(result.isSuccess())
                listener.onSuccess(inventory.getPurchase(sku));
            else
                listener.onError(result.getResponse(), result.getMessage());
        }
    }
}
