/*
 * Started on a new thread by startSetup. It asks the helper's service to set up and sends the
 * result to SetupResultCallback.
 */
package app.property;

class SetupRunnable
    implements Runnable
{

    final PurchaseHelper helper;
    final PurchaseHelper.SetupListener listener;

    SetupRunnable(PurchaseHelper purchaseHelper, PurchaseHelper.SetupListener setupListener)
    {
        helper = purchaseHelper;
        listener = setupListener;
    }

    @Override
    public void run()
    {
        helper.service.startSetup(new SetupResultCallback(this));
    }
}
