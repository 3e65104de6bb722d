/*
 * Drives SettingsActivity under Robolectric, covering both its navigation menu rows and its
 * preference rows. The describe helper turns each started intent into a short string so the menu
 * test can compare ten rows by index: title, icon, target, finishing and an analytics hit. The row
 * helper clicks a preference by position: 0 is the account, 1 is feedback and 2 is contact us. The
 * account test checks that only a changed account starts a purchase upload. The feedback test
 * checks both with and without a mail app, and the contact test follows every link in
 * ContactUsActivity.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 2: the navigation menu's rows, settings (account and feedback) and contact us. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuTest {
    /**
     * The same Application instance is shared with PrefUtils and with the shadows that record
     * started services and installed activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start and resume, and each call returns a new
     * screen.
     */
    private SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * A null intent stays null. A chooser is reduced to the wrapped intent's data, so the website
     * row compares as its URL. Any other intent becomes its class name followed by each extra
     * value, each with a leading space. For example, the history activity with one extra FAVORITES
     * gives "...PropertyHistoryActivity FAVORITES".
     */
    private static String describe(Intent intent) {
        if (intent == null) return null;
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
        }
        String name = intent.getComponent().getClassName();
        // With no extras the bare class name is returned. Otherwise the extra values are joined in
        // the order the extras' key set yields them.
        return intent.getExtras() == null ? name : name + intent.getExtras().keySet().stream()
                .map(key -> " " + intent.getExtras().get(key)).reduce("", String::concat);
    }

    @Test
    public void everyRowShowsItsTitleAndIconAndOpensItsScreen() {
        // The three arrays are read by the same index. Header rows have icon 0 and target null.
        int[] titles = {R.string.menu_header_search, R.string.menu_search, R.string.menu_camera,
                R.string.menu_header_history, R.string.menu_favourites, R.string.menu_purchases,
                R.string.menu_recent, R.string.menu_header_more, R.string.menu_website, R.string.menu_settings};
        int[] icons = {0, R.drawable.ic_menu_search, R.drawable.ic_menu_camera, 0,
                R.drawable.ic_menu_favourites, R.drawable.ic_menu_purchases, R.drawable.ic_menu_recent, 0,
                R.drawable.ic_menu_website, R.drawable.ic_menu_settings};
        String history = PropertyHistoryActivity.class.getName();
        // The search row has an icon but a null target, so clicking it must start nothing while
        // the screen still finishes.
        String[] targets = {null, null, CameraActivity.class.getName(), null, history + " FAVORITES",
                history + " PURCHASES", history + " RECENT_VIEW", null, "http://property-valuer.example",
                SettingsActivity.class.getName()};
        for (int row = 0; row < titles.length; row++) {
            // Each row gets a new screen, because clicking a row leaves the previous one
            // finishing.
            SettingsActivity screen = settings();
            ViewGroup menu = screen.findViewById(R.id.menu_items_container);
            // Exactly ten children are expected, so an added or missing row fails every pass.
            assertEquals(titles.length, menu.getChildCount());
            TextView title = menu.getChildAt(row).findViewById(R.id.menu_item_title);
            assertEquals(app.getString(titles[row]), title.getText().toString());
            ImageView icon = menu.getChildAt(row).findViewById(R.id.menu_item_icon);
            // A header row has no ImageView and counts as 0. Other rows must show the drawable
            // created from the expected resource id.
            assertEquals(icons[row], icon == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Header rows are not clicked.
            if (icon == null) continue;
            screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            menu.getChildAt(row).performClick();
            // Idling 300 ms of looper time lets work posted with a delay run before the started
            // activity is read.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertEquals(targets[row], describe(shadowOf(screen).getNextStartedActivity()));
            // Every row with an icon finishes the settings screen, including the search row, which
            // starts nothing.
            assertTrue(screen.isFinishing());
        }
        // At least one hit sent during the loop must have the event category "Navigation Menu";
        // &ec is the event-category parameter.
        assertTrue(GoogleAnalytics.getInstance(app).getSentHits().stream()
                .anyMatch(hit -> "Navigation Menu".equals(hit.get("&ec"))));
    }

    /**
     * Finds the SettingsFragment at android.R.id.content, clicks the given position through the
     * PreferenceScreen with no list view or item view, and returns that preference so the test can
     * read its summary.
     */
    private Preference row(SettingsActivity screen, int position) {
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                screen.getFragmentManager().findFragmentById(android.R.id.content);
        fragment.getPreferenceScreen().onItemClick(null, null, position, 0);
        return fragment.getPreferenceScreen().getPreference(position);
    }

    @Test
    public void settingsAccountChangeStartsPurchaseSync() {
        // The email is stored before the screen is built so the account row can show it as its
        // summary.
        PrefUtils.setEmail(app, "ann@example.com");
        SettingsActivity screen = settings();
        Preference account = row(screen, 0);
        assertEquals("ann@example.com", account.getSummary());
        // Clicking the account row starts an activity for a result. Its intent is kept so results
        // can be fed back twice.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "ann@example.com"));
        // Returning the account that is already stored starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "bob@example.com"));
        // A different account replaces the stored email, updates the summary and starts
        // PurchaseUploadService.
        assertEquals("bob@example.com", PrefUtils.getEmail(app));
        assertEquals("bob@example.com", account.getSummary());
        assertEquals(PurchaseUploadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void feedbackEmailsOrSaysThereIsNoMailApp() {
        PrefUtils.setEmail(app, "ann@example.com");
        SettingsActivity screen = settings();
        row(screen, 1);
        // With no app that takes mailto, no activity starts and a dialog shows no_email_app
        // instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_email_app),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());

        // A compose activity is registered with a SENDTO, DEFAULT and mailto filter so the email
        // intent can resolve. DEFAULT is needed because implicit intents only match activities
        // that declare that category.
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        row(screen, 1);
        Intent email = shadowOf(screen).getNextStartedActivity();
        // The email is addressed to the feedback_email string.
        assertEquals("mailto:" + app.getString(R.string.feedback_email), email.getDataString());
    }

    @Test
    public void contactUsEmailsAndDials() {
        PrefUtils.setEmail(app, "ann@example.com");
        SettingsActivity screen = settings();
        row(screen, 2);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), open.getComponent().getClassName());
        // The contact screen is built from the intent that row 2 started, so any extras it carries
        // reach it.
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, open).setup().get();
        // The contact screen has no menu container, so it does not show the navigation menu.
        assertNull(contact.findViewById(R.id.menu_items_container));
        TextView info = contact.findViewById(R.id.contact_info);
        Spanned text = (Spanned) info.getText();
        // Clicking each link must start exactly one activity whose data is that link's URL.
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            link.onClick(info);
            assertEquals(link.getURL(), shadowOf(contact).getNextStartedActivity().getDataString());
        }
        // The first span is the mail link and the second is the phone link.
        assertEquals("mailto:feedback@property-valuer.example",
                text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        assertEquals("tel:0800555123", text.getSpans(0, text.length(), URLSpan.class)[1].getURL());
    }
}
