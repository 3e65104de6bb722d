/*
 * Posted by PropertyLoader.onCancelLoad so the cancellation is delivered later on the handler
 * thread.
 */
package app.property;

class PropertyCancelTask implements Runnable {
    final PropertyLoader loader;

    PropertyCancelTask(PropertyLoader aLoader) {
        loader = aLoader;
    }

    @Override
    public void run() {
        loader.deliverCancellation();
    }
}
