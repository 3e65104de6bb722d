/*
 * Carries a context and message so UiUtils.showAlert can run again on the main thread after being
 * called from another thread.
 */
package app.property;

import android.content.Context;

final class AlertRunnable implements Runnable {
    private final Context context;
    private final String message;

    AlertRunnable(Context ctx, String messageVal) {
        context = ctx;
        message = messageVal;
    }

    @Override
    public void run() {
        UiUtils.showAlert(context, message);
    }
}
