/*
 * Reacts to billing setup. On success it starts the product query only on a fresh launch, and on
 * failure it shows an alert whose OK button finishes the activity.
 */
package app.property;

import android.app.AlertDialog;

class PropertyActivityListener implements PurchaseHelper.SetupListener {

    final PropertyDetailActivity activity;

    PropertyActivityListener(PropertyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupSuccess() {
        // shouldLoad is false after a restore, where the saved step and purchase state are used
        // instead of a new query.
        if (activity.shouldLoad) {
            activity.purchaseHelper.queryPurchase(activity.product, activity.propertyListener);
        }
    }

    @Override
    public void onSetupFailed(int code) {
        new AlertDialog.Builder(activity).setMessage(R.string.bad_success)
                .setPositiveButton(R.string.ok, new FinishOnClickListener(this)).show();

    }
}
