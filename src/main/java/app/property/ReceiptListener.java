/*
 * Receives the outcome of the billing purchase flow. A purchase goes to server validation, while
 * an error brings the content view back and shows the message in an alert.
 */
package app.property;

class ReceiptListener implements PurchaseHelper.ResultListener<Purchase> {

    final PropertyDetailActivity activity;

    ReceiptListener(PropertyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Purchase result) {
        activity.validateReceipt(result);
    }

    @Override
    public void onError(int code, String errorMessage) {
        // Restoring the content lets the user press buy again.
        UiUtils.crossFade(activity.contentView, activity.progressBar, true);
        UiUtils.showAlert(activity, errorMessage);
    }

}
