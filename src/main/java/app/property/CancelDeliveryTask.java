/*
 * Posted to a Handler so the school loader reports its cancellation later.
 */
package app.property;

class CancelDeliveryTask implements Runnable {
    final SchoolListLoader loader;

    CancelDeliveryTask(SchoolListLoader aLoader) {
        loader = aLoader;
    }

    @Override
    public void run() {
        loader.deliverCancellation();
    }
}
