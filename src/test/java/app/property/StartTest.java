/*
 * Robolectric tests of the first launch. The splash asks for an account with request code 11142; a
 * chosen account is saved and starts the purchase upload service, and the walkthrough then leads
 * through the terms check to the search screen. Other tests cover the terms link opening the
 * bundled HTML, a cancelled pick that shows an error and finishes, and a stored account with a
 * completed walkthrough going straight to search. Next activities and services are read off
 * Robolectric shadows instead of being launched.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import nz.co.qv.app.boot.PropertyApplication;
import nz.co.qv.app.ui.PropertySearchActivity;
import nz.co.qv.app.ui.SplashActivity;
import nz.co.qv.app.ui.options.TermsConditionsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 1, the first launch: splash, account pick, walkthrough and terms, then the search screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The splash after its reveal, when it has asked for an account or moved on. */
    private SplashActivity splash() {
        // setup() runs create through resume; two seconds of idle lets the splash's delayed step
        // run, after which it has either asked for an account or started the next screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return splash;
    }

    /**
     * Returns the class name of the next activity this one started, or null; each call takes that
     * intent off the shadow's queue, and package access lets other tests reuse it.
     */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchPicksAccountWalksThroughToSearch() {
        assertTrue(app instanceof PropertyApplication);
        SplashActivity splash = splash();
        ShadowActivity.IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(11142, pick.requestCode);
        // Hands the pick back to the splash as an activity result, with the chosen name under
        // AccountManager.KEY_ACCOUNT_NAME.
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        assertEquals("ann@example.com", PrefUtils.getEmail(app));
        // Saving a picked account starts the upload service; the stored-account test shows it is
        // skipped unless a purchases error is flagged.
        assertEquals(PurchaseUploadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(WalkthroughActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        WalkthroughActivity walk = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        // Next from page 0 goes to 1, but previous from page 1 lands on 3, so previous does not
        // simply step back; page 3 shows the start button in place of the bottom bar.
        walk.findViewById(R.id.button_next).performClick();
        assertEquals(1, walk.pager.getCurrentItem());
        walk.findViewById(R.id.button_previous).performClick();
        assertEquals(3, walk.pager.getCurrentItem());
        assertEquals(View.VISIBLE, walk.startButton.getVisibility());
        assertEquals(View.GONE, walk.bottomBar.getVisibility());
        // Start stays disabled until the terms box is ticked.
        assertFalse(walk.startButton.isEnabled());
        walk.termsCheckBox.performClick();
        assertTrue(walk.startButton.isEnabled());
        // Start marks the walkthrough done in prefs and opens the search screen.
        walk.startButton.performClick();
        assertTrue(PrefUtils.isWalkThroughCompleted(app));
        assertEquals(PropertySearchActivity.class.getName(), started(walk));
    }

    @Test
    public void termsLinkOpensTheBundledTerms() throws Exception {
        WalkthroughActivity walk = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        // The checkbox text carries a URLSpan; clicking the first one fires an intent that the
        // package manager resolves to TermsConditionsActivity.
        Spanned text = (Spanned) walk.termsCheckBox.getText();
        text.getSpans(0, text.length(), URLSpan.class)[0].onClick(walk.termsCheckBox);
        Intent link = shadowOf(walk).getNextStartedActivity();
        assertEquals(TermsConditionsActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The same intent starts the terms screen, whose WebView loads the page from assets;
        // opening the asset proves the file is packaged.
        TermsConditionsActivity terms = Robolectric.buildActivity(TermsConditionsActivity.class, link).setup().get();
        WebView web = terms.findViewById(R.id.webview);
        assertEquals("file:///android_asset/terms_use.html", shadowOf(web).getLastLoadedUrl());
        terms.getAssets().open("terms_use.html").close();
    }

    @Test
    public void cancelledPickShowsErrorAndLeaves() {
        SplashActivity splash = splash();
        // The pick comes back as RESULT_CANCELED with no data intent.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.splash_error_accounts), shadowOf(dialog).getMessage());
        // Only the positive button is needed to leave: the splash finishes, no email is stored and
        // no service starts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        assertNull(PrefUtils.getEmail(app));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void storedAccountAndDoneWalkthroughGoStraightToSearch() {
        // Both prefs are set before the splash starts, so it skips the account pick and the
        // walkthrough.
        PrefUtils.setEmail(app, "ann@example.com");
        PrefUtils.setWalkThroughCompleted(app);
        SplashActivity splash = splash();
        assertEquals(PropertySearchActivity.class.getName(), started(splash));
        assertNull(shadowOf(app).getNextStartedService());

        // With a purchases error flagged, a fresh splash starts the upload service even for a
        // stored account; the earlier null check holds only while the flag is off.
        PrefUtils.setMyPurchasesError(app, true);
        splash();
        assertEquals(PurchaseUploadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
