/*
 * Handles the server's answer to the receipt validation post. Both success and a 400 error move on
 * to reloading property details, while other errors show the retry view.
 */
package app.property;

class ReceiptCallback implements ResponseListener<String> {

    final PropertyDetailActivity activity;

    ReceiptCallback(PropertyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Result<String> error) {
        int status = NetUtils.getResultCode(error);
        switch (status) {
            // A 400 goes straight to the reload instead of offering a retry.
            case 400: {
                activity.reloadPropertyDetails();
                break;
            }
            default: {
                UiUtils.crossFade(activity.errorView, activity.progressBar, true);
                break;
            }
        }
    }

    @Override
    public void onResponse(String result, NetResponse response) {
        // The stored receipt's product id is the purchase marker for tracking, which happens
        // before the reload.
        activity.trackProductEvent(activity.receipt.getProductId());
        activity.reloadPropertyDetails();
    }
}
