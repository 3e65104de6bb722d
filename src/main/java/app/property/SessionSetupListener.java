package app.property;

/**
 * The overview's billing setup. Section requests check PurchaseHelper.isSetupDone themselves and
 * restart a failed setup, so neither outcome needs more here.
 */
class SessionSetupListener implements PurchaseHelper.SetupListener {

    final PropertyOverviewFragment fragment;

    SessionSetupListener(PropertyOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSetupSuccess() {
    }

    @Override
    public void onSetupFailed(int code) {
    }
}
