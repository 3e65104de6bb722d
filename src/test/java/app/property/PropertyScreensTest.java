/*
 * Robolectric tests of the secondary property screens: hazard details, the certificate of title,
 * the list of property overviews, the home update flow and the valuation request email. Each
 * screen is started with Robolectric from the intent its class builds. Inputs are parsed from JSON
 * with the app's Gson parser, and results are read from list adapters, started intents, toasts and
 * activity results. The update tests walk through the picker, the caption screen and the share
 * chooser by feeding each started intent's result back with receiveResult. No server is started
 * here.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.ui.property.PropertyDetailsActivity;
import nz.co.qv.app.ui.property.update.UpdateDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Hazard details, certificate of title, property list, home update and valuation request. */
@RunWith(RobolectricTestRunner.class)
public class PropertyScreensTest {

    /**
     * Builds a minimal overview with id, address, coordinates and bedroom count; the overview
     * tests also use it to open a screen that does no load.
     */
    static PropertyOverview overview(long qpid, String address) {
        return ParserFactory.createGson().fromJson("{\"QPID\":" + qpid + ",\"Address\":\"" + address
                + "\",\"Latitude\":-36.88,\"Longitude\":174.76,\"NumberOfBedrooms\":3}", PropertyOverview.class);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void hazardDetailsListTheSummaryOfTheAssessments() {
        HazardCollection hazards = ParserFactory.createGson().fromJson("{\"Available\":[{\"FeatureId\":{\"FeatureId\":21,"
                + "\"Description\":\"Earthquake\"},\"HazardRatingId\":{\"HazardRatingId\":4,\"Description\":\"Low\"},"
                + "\"RatingLevel\":\"1\"}]}", HazardCollection.class);
        // This activity is only a context for building the summary, so it is not set up.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        DetailActivity screen = start(DetailActivity.class,
                DetailActivity.createIntent(app, HazardCollection.buildSummary(app, hazards.getAvailableList())));
        // The four section heads, and the one assessed entry under its own.
        ListView list = ((ItemDetailFragment) screen.getFragment()).getListView();
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void certificateShowsTheTitleThenItsLegalDescriptions() {
        // One group holding a Title Description with five fields and a Legal Description with
        // four.
        TitleGroup[] groups = ParserFactory.createGson().fromJson("[{\"Available\":[{\"Title Description\":{\"TitleNumber\":"
                + "\"NA61B/412\",\"TitleType\":\"Freehold\",\"RegisterType\":\"Computer Register\",\"DateIssued\":\"1987-05-12\","
                + "\"PriorTitleReference\":\"NA1020/33\"}},{\"Legal Description\":{\"Description\":\"Lot 12 DP 40211\","
                + "\"EstateType\":\"Fee Simple\",\"EstateShare\":\"1/1\",\"TotalArea\":\"612\"}}]}]", TitleGroup[].class);
        Intent intent = CertificateDetailsActivity.createIntent(RuntimeEnvironment.getApplication(),
                "12 Kowhai Road, Kowhai Heights", Title.fromGroups(groups));
        CertificateDetailsActivity screen = start(CertificateDetailsActivity.class, intent);
        // The action bar title keeps only the address part before the comma and space.
        assertEquals("12 Kowhai Road", screen.getActionBar().getTitle());
        ListView list = ((CertificateDetailsFragment) screen.getFragment()).getListView();
        // Nine rows: the five title fields at 0 to 4, then the four legal fields at 5 to 8.
        assertEquals(9, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.value);
        assertEquals("NA61B/412", first.getText().toString());
        TextView legal = (TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.value);
        assertEquals("Lot 12 DP 40211", legal.getText().toString());
    }

    @Test
    public void propertyListRowOpensTheProperty() {
        ArrayList<PropertyOverview> properties = new ArrayList<>();
        properties.add(overview(1001, "12 Kowhai Road, Kowhai Heights"));
        properties.add(overview(1002, "14 Kowhai Road, Kowhai Heights"));
        Intent intent = new Intent().putExtra(PropertyListFragment.ARG_PROPERTIES, properties);
        PropertyOverviewActivity screen = start(PropertyOverviewActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), PropertyOverviewActivity.class));
        ListView list = ((PropertyListFragment) screen.getFragment()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 with id 1 opens the details screen for the second property.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PropertyDetailsActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static UpdateDetailActivity update(boolean fromImage) {
        // Opens the update screen for a minimal property; update(true) starts on the home
        // fragment, while update(false) needs the next action to reach it.
        PropertyDetails details = new PropertyDetails(overview(1001, "12 Kowhai Road, Kowhai Heights"));
        return start(UpdateDetailActivity.class,
                UpdateDetailActivity.createIntent(RuntimeEnvironment.getApplication(), details, fromImage));
    }

    @Test
    public void homeDetailsWithACaptionedPhotoAreSharedThroughTheFileProvider() throws Exception {
        UpdateDetailActivity screen = update(true);
        Fragment home = screen.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(home instanceof UpdateHomeFragment);
        // A real PNG is written to the cache because the attachment is later decoded and scaled.
        File photo = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1700, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.button_attach_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker's result returns that photo's file URI, after which the screen starts
        // captioning for a result.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent caption = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The caption screen is run on its own from the captured intent, and its result intent is
        // fed back to the update screen.
        ImageCaptionActivity captioning = start(ImageCaptionActivity.class, caption);
        ((EditText) captioning.findViewById(R.id.caption_field)).setText("Kitchen");
        shadowOf(captioning).clickMenuItem(R.id.qv_menu_item_done);
        assertTrue(captioning.isFinishing());
        shadowOf(screen).receiveResult(caption, Activity.RESULT_OK, shadowOf(captioning).getResultIntent());

        ((EditText) screen.findViewById(R.id.comments)).setText("New roof");
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        // Submit starts a chooser that wraps an ACTION_SEND_MULTIPLE share.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Attachments are shared as content URIs under the app's file provider authority, not as
        // the picked file URI.
        assertEquals("nz.co.qv.app.fileprovider", streams.get(0).getAuthority());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text holds the comment line and the caption after a colon.
        assertTrue(text, text.contains("Comments: New roof") && text.contains(":Kitchen"));
        // The 1700 by 1200 photo is scaled by 2 before it is saved under the cache.
        File[] saved = new File(screen.getCacheDir(), "attachments").listFiles();
        // 1700 / 2 = 850 wide, and 1200 / 2 = 600 high.
        assertEquals(850, android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCancelledCaptionEditKeepsTheAttachment() {
        UpdateDetailActivity screen = update(true);
        Fragment home = screen.getFragmentManager().findFragmentById(android.R.id.content);
        ArrayList<NameValuePair> attached = new ArrayList<>();
        attached.add(new NameValuePair("file:///photos/kitchen.png", "Kitchen"));
        // Calling the fragment's onActivityResult with request 2 and an attachments extra adds one
        // attachment without going through the picker.
        home.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("extra_attachments_info", attached));
        ListView list = screen.findViewById(R.id.list);
        // Row 1 is the attachment, after the header.
        list.getAdapter().getView(1, null, list).performClick();
        // Tapping the attachment row starts its caption edit for a result.
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        // The count is still 3, so the cancelled edit did not remove the attachment row.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void emptyFieldsAreLeftOutOfTheUpdateText() {
        UpdateDetailActivity screen = update(false);
        // Without an image the screen starts on another step; next moves it to the home fragment,
        // and idling runs that fragment transaction.
        shadowOf(screen).clickMenuItem(R.id.action_next);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.getFragmentManager().findFragmentById(android.R.id.content) instanceof UpdateHomeFragment);
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // No field was filled in, so none of the optional labels appear, yet the text still starts
        // with the property line.
        assertFalse(text, text.contains("Moved in") || text.contains("Comments") || text.contains("Attachments"));
        assertTrue(text.startsWith("Property: 12 Kowhai Road"));
    }

    private static ValuationRequestActivity valuation() {
        Bundle extras = new Bundle();
        extras.putString(ValuationRequestFragment.ARG_ADDRESS, "12 Kowhai Road");
        // Only the address argument is supplied.
        return start(ValuationRequestActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ValuationRequestActivity.class).putExtras(extras));
    }

    @Test
    public void valuationRequestEmailsTheValuerOrSaysThereIsNoEmailApp() {
        ValuationRequestActivity screen = valuation();
        ((EditText) screen.findViewById(R.id.valuationDetailsCtrl)).setText("Selling");
        ((EditText) screen.findViewById(R.id.expectationCtrl)).setText("900000");
        // No activity resolves the mailto intent yet, so nothing starts and a toast reports that
        // there is no email app.
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.no_email_app),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.text1)).getText().toString());

        // Registering a handler for the same mailto intent lets the package manager find a mail
        // app on the second send.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + screen.getString(R.string.valuation_request_email)));
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "Compose";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(email, mail);
        shadowOf(screen).clickMenuItem(R.id.action_send);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals("mailto:" + screen.getString(R.string.valuation_request_email), sent.getDataString());
        // The email body includes the details entered above.
        assertTrue(sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Selling"));
    }

    @Test
    public void anEmptyRequiredFieldSendsNothing() {
        ValuationRequestActivity screen = valuation();
        shadowOf(screen).clickMenuItem(R.id.action_send);
        EditText details = (EditText) screen.findViewById(R.id.valuationDetailsCtrl);
        // With nothing entered, the details field gets an error ending in is required.
        assertTrue(details.getError().toString().endsWith("is required"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Neither an intent nor the no-email toast appears, so validation stops the send before
        // any email app lookup.
        assertNull(ShadowToast.getLatestToast());
    }
}
