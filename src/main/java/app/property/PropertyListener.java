/*
 * Handles the billing product query. A result fills in the price and icon, reveals the content and
 * extra action, and records the view; a null result or an error shows the retry view.
 */
package app.property;

import android.view.View;

class PropertyListener implements PurchaseHelper.ResultListener<PropertyInfo> {

    final PropertyDetailActivity activity;

    PropertyListener(PropertyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PropertyInfo result) {
        // A null result is treated as error code -1, so the user gets the retry view.
        if (result == null) {
            onError(-1, null);
            return;
        }
        activity.productInfo = result;
        UiUtils.crossFade(activity.contentView, activity.progressBar, true);
        activity.purchaseButton.setText(result.getPriceText());
        int icon = activity.product.getIconResId();
        // An icon id of -1 means no icon, so both the icon and its label are hidden.
        if (icon != -1) {
            activity.productIcon.setImageResource(icon);
        } else {
            activity.productIcon.setVisibility(View.GONE);
            activity.labelView.setVisibility(View.GONE);
        }
        activity.trackProductView();
        activity.setupExtraAction();
    }

    @Override
    public void onError(int code, String errorMessage) {
        UiUtils.crossFade(activity.errorView, activity.progressBar, true);
    }

}
