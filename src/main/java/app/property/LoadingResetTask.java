/*
 * Turns off the refreshing state of the host that the given GeocodeTask belongs to.
 */
package app.property;

class LoadingResetTask implements Runnable {
    private final GeocodeTask task;

    LoadingResetTask(GeocodeTask upstream) {
        task = upstream;
    }

    @Override
    public void run() {
        task.host.setRefreshing(false);
    }
}
