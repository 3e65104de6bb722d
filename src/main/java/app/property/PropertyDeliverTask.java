/*
 * Hands the loader's stored error to its error callback, run on the loader's Handler.
 */
package app.property;

class PropertyDeliverTask implements Runnable {
    final PropertyLoader loader;

    PropertyDeliverTask(PropertyLoader aLoader) {
        loader = aLoader;
    }

    @Override
    public void run() {
        loader.errorCallback.onError(loader.error);
    }
}
