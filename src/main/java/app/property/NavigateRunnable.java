package app.property;

/**
 * Runs navigateTo after the delay that selectMenuItem sets.
 */
class NavigateRunnable implements Runnable {

    final BaseActivity activity;
    final int position;

    NavigateRunnable(BaseActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        activity.navigateTo(position);

    }
}
