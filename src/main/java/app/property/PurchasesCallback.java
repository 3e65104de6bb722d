/*
 * Turns an inventory query reply into the PropertyInfo for one section's key, or into an error
 * code and message. When the listener is null, nothing is delivered.
 */
package app.property;

class PurchasesCallback
    implements BillingService.InventoryQueryCallback
{

    final PurchaseHelper helper;
    final PurchaseHelper.ResultListener<PropertyInfo> listener;
    final ValuationSection product;

    PurchasesCallback(PurchaseHelper purchaseHelper, PurchaseHelper.ResultListener<PropertyInfo> resultListener, ValuationSection section)
    {
        helper = purchaseHelper;
        listener = resultListener;
        product = section;
    }

    @Override
    public void onInventory(BillingResult result, Inventory inventory)
    {
        if(listener != null)
        {
            if(result.isSuccess())
                listener.onSuccess(inventory.getPropertyInfo(product.getKey()));
            else
                listener.onError(result.getResponse(), result.getMessage());
        }
    }
}
