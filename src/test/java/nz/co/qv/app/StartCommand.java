/*
 * Robolectric run, not a check, that plays through the app from its launcher activity. Each screen
 * is built and idled, then advance performs the user's step on it and returns the next intent. The
 * loop stops when a screen opens nothing further or only an implicit intent. The last screen's
 * decor view is then drawn into a bitmap under native graphics and written as a PNG. System
 * properties give the API host, the account answer and the screenshot path.
 */
package nz.co.qv.app;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.ApiServer;

/**
 * The README's start command (not a test): starts the stand-in server, launches the app from its
 * manifest's launcher, answers the account picker with -Daccount (none cancels it), walks the
 * walkthrough, prints each screen and saves a screenshot of the one reached (-Dscreenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void start() throws Exception {
        // Starts ApiServer and passes its returned host through api.host before any screen is
        // built, so screens read it from the start.
        System.setProperty("api.host", ApiServer.start(0));
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // A non-null intent names the next screen to build, so the run ends on the first screen
        // that opens nothing or only an implicit request.
        for (Intent next = advance(screen); next != null; next = advance(screen)) {
            screen = open(next);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        // After setup the decor view has a laid-out size; drawing it into an ARGB_8888 bitmap
        // needs the native graphics mode set on the class.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Defaults to target/start-screen.png when -Dscreenshot is not given.
        String file = System.getProperty("screenshot", "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        ApiServer.stop();
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component; asSubclass throws ClassCastException if the
        // named class is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Screen: " + type.getSimpleName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Two seconds of idle lets delayed steps, such as the splash's, run before advance
        // inspects the screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return screen;
    }

    /** Does what the user would on this screen; returns the screen it opens, or null. */
    private static Intent advance(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // 11142 is the request code the splash uses for the account pick, as StartTest asserts.
        if (pick != null && pick.requestCode == 11142) {
            // Discards the pick from the plain started-activity queue, so the read at the end
            // returns the screen opened after the answer.
            shadow.getNextStartedActivity();
            String account = System.getProperty("account", "");
            System.out.println("Account picker: " + (account.isEmpty() ? "cancelled" : account));
            // An empty account answers RESULT_CANCELED, any other value RESULT_OK with that name;
            // the data intent is sent either way.
            shadow.receiveResult(pick.intent, account.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
            ShadowLooper.idleMainLooper();
            if (account.isEmpty()) {
                // After a cancel the splash shows an error dialog; only its message is printed,
                // and the dialog is left unanswered.
                System.out.println("Dialog: " + shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
            }
        }
        // Only the walkthrough has this pager: Next is pressed count minus one times to reach the
        // last page, then the terms box and the start button are pressed.
        ViewPager pager = screen.findViewById(R.id.pager_walkthrough);
        if (pager != null) {
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                screen.findViewById(R.id.button_next).performClick();
            }
            screen.findViewById(R.id.walkthrough_terms_check).performClick();
            screen.findViewById(R.id.button_get_started).performClick();
        }
        // An intent with no component is an implicit request that cannot be loaded as a class, so
        // its action is printed and the run stops on the current screen.
        Intent next = shadow.getNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            System.out.println("Asks: " + next.getAction());
            return null;
        }
        return next;
    }
}
