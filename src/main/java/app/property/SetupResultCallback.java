/*
 * Completes the setup started by SetupRunnable. Success marks the helper as set up, notifies the
 * listener and replays any activity result stored before setup finished. Failure reports the
 * response code.
 */
package app.property;

class SetupResultCallback
    implements BillingService.SetupFinishedListener
{

    final SetupRunnable setupRunnable;

    SetupResultCallback(SetupRunnable runnable)
    {
        setupRunnable = runnable;
    }

    @Override
    public void onSetupResult(BillingResult result)
    {
        if(result.isSuccess())
        {
            // With a null listener the helper is not changed, so setupDone stays false even after
            // a successful setup.
            if(setupRunnable.listener != null)
            {
                setupRunnable.helper.setupDone = true;
                setupRunnable.helper.asyncInProgress = false;
                setupRunnable.listener.onSetupSuccess();
                // The listener is notified before the stored result is replayed to the service.
                if(setupRunnable.helper.pendingResult != null)
                {
                    setupRunnable.helper.service.handleActivityResult(setupRunnable.helper.pendingResult.requestCode, setupRunnable.helper.pendingResult.resultCode, setupRunnable.helper.pendingResult.data);
                    // Cleared after the replay so the stored result is delivered only once.
                    setupRunnable.helper.pendingResult = null;
                }
            }
        }
        else if(setupRunnable.listener != null)
        {
            setupRunnable.helper.asyncInProgress = true;
            setupRunnable.listener.onSetupFailed(result.getResponse());
        }
    }
}
