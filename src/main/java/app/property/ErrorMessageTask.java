/*
 * Lets a string-resource toast be shown on the host later, by running this Runnable.
 */
package app.property;

class ErrorMessageTask implements Runnable {
    private final PropertySearchActivity2 host;
    private final int messageRes;

    ErrorMessageTask(PropertySearchActivity2 upstream, int resId) {
        host = upstream;
        messageRes = resId;
    }

    @Override
    public void run() {
        host.showToast(messageRes);
    }
}
