/*
 * Runs the navigateTo call that selectMenuItem posts 250 ms after starting the fade-out.
 */
package app.property;

class NavigateRunnable implements Runnable {

    final BaseActivity activity;
    final int itemId;

    NavigateRunnable(BaseActivity activity, int itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        activity.navigateTo(itemId);

    }
}
