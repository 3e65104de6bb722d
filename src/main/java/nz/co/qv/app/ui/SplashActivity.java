/*
 * Shows the splash layout, then posts a SplashStarter to run after the system's long animation
 * time. onRevealFinished is how other code continues into the account check. When no email is
 * stored, the Google account chooser opens. Its result either stores the account name and repeats
 * the check, or shows an error dialog that uses ExitDialogListener. With an email present, the
 * activity may start the purchase upload service, then opens search or the walkthrough and
 * finishes. Facebook app events are activated in onResume and deactivated in onPause.
 */
package nz.co.qv.app.ui;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;

import nz.co.qv.app.R;

import app.property.BaseActivity;
import app.property.ExitDialogListener;
import app.property.PrefUtils;
import app.property.PurchaseUploadService;
import app.property.SplashStarter;
import app.property.WalkthroughActivity;

public class SplashActivity extends BaseActivity {

    private View splashView;

    public static View getSplashView(SplashActivity activity) {
        return activity.splashView;
    }

    public static void onRevealFinished(SplashActivity activity) {
        activity.checkAccountAndContinue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashView = findViewById(R.id.splash_view);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Continue after the system's long animation time
        new Handler().postDelayed(new SplashStarter(this), getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    private void checkAccountAndContinue() {
        // ok turns false only when the account chooser is launched, which defers navigation until
        // its result arrives.
        boolean ok = true;

        final String email = PrefUtils.getEmail(this);
        if (email == null) {
            ok = false;
            // The chooser lists only accounts of type "com.google", and its result comes back
            // under request code 11142.
            final Intent intent = AccountManager.newChooseAccountIntent(null,
                null, new String[] { "com.google" }, false, null, null, null, null);
            startActivityForResult(intent, 11142);
        }

        if (ok) {
            final Intent intent;
            // The upload service starts when a purchase error is flagged or the walkthrough is
            // still incomplete.
            if (PrefUtils.hasMyPurchasesError(this) || !PrefUtils.isWalkThroughCompleted(this)) {
                startService(PurchaseUploadService.createIntent(this));
            }
            if (PrefUtils.isWalkThroughCompleted(this))
                intent = new Intent(this, PropertySearchActivity.class);
            else
                intent = new Intent(this, WalkthroughActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // finish removes the splash from the back stack, so pressing back from the next screen
            // does not return here.
            finish();
        }
    }

    private void showErrorDialog(final int messageId) {
        final DialogInterface.OnClickListener clickListener = new ExitDialogListener(this);
        new AlertDialog.Builder(this)
            .setMessage(messageId)
            .setPositiveButton(R.string.generic_ok, clickListener)
            .show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 11142) {
            if (resultCode == RESULT_OK) {
                final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                PrefUtils.setEmail(this, accountName);
                // The check runs again after the chosen account name is saved, so navigation goes
                // on from the same method.
                checkAccountAndContinue();
            }
            else {
                // A cancelled chooser leaves no account, so the user gets a dialog instead of
                // continuing.
                showErrorDialog(R.string.splash_error_accounts);
            }
        }
    }
}
