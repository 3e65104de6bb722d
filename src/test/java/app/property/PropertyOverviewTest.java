/*
 * Robolectric tests of the property overview screen against a local ApiServer, whose data for each
 * property and account decides what is bought, missing or listed. launch builds
 * PropertyDetailsActivity from a property id extra and waits until either the loaded content or
 * the loading group shows, so it serves both the normal and the failed-load tests; open returns
 * just the activity. The static shown, text and icon helpers read views by id and are reused by
 * the other test classes. setUp publishes the server address in api.host and sets the account
 * email, which a test may replace before it opens the screen.
 */
package app.property;

import static app.property.PropertySearchActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Date;

import nz.co.qv.app.ui.property.PropertyDetailsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import standin.ApiServer;

/** Job 5: the property overview against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PropertyOverviewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String host;

    @Before
    public void setUp() throws Exception {
        // The host is kept so the retry test can restart the server on the same port.
        host = ApiServer.start(0);
        System.setProperty("api.host", host);
        // this account bought 1002's last sale and hazards, nothing of 1001
        PrefUtils.setEmail(app, "buyer@example.com");
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        System.clearProperty("api.host");
    }


    static boolean shown(Activity screen, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the overview by id alone, as the history lists may, and waits for the load. */
    static ActivityController<PropertyDetailsActivity> launch(long qpid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertyDetailsActivity.class)
                .putExtra(PropertyOverviewFragment.extraPropertyId, qpid);
        ActivityController<PropertyDetailsActivity> controller = Robolectric.buildActivity(PropertyDetailsActivity.class, intent).setup();
        PropertyDetailsActivity screen = controller.get();
        // A failed load never shows the scroll view, so the loading group also ends the wait;
        // without it the retry test could not get past this point.
        await(() -> shown(screen, R.id.scrollView) || shown(screen, R.id.loadingGroup));
        return controller;
    }

    static PropertyDetailsActivity open(long qpid) throws InterruptedException {
        return launch(qpid).get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int icon(Activity screen, int id) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the drawable drawn after the text.
        Drawable icon = ((TextView) screen.findViewById(id)).getCompoundDrawables()[2];
        // 0 stands for no such drawable; otherwise the resource id the drawable was created from
        // is compared.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void openByIdBindsEverySectionFromTheServer() throws Exception {
        // this account bought every section of 1001, which is listed
        PrefUtils.setEmail(app, "owner@example.com");
        // Opening by id alone makes the screen load every section from the server for the account
        // set just above.
        PropertyDetailsActivity screen = open(1001);
        PropertyOverviewFragment overview = (PropertyOverviewFragment) screen.getFragment();
        assertEquals("12 Kowhai Road", screen.getActionBar().getTitle().toString());
        assertEquals("Kowhai Heights", screen.getActionBar().getSubtitle().toString());
        // The title text joins the two address lines with a carriage return and line feed.
        assertEquals("12 Kowhai Road\r\nKowhai Heights", text(screen, R.id.titleText));
        // The sale status and the four counts are joined with spaces so one assertion covers all
        // five views.
        assertEquals("For sale 3 1 1 612 m2", text(screen, R.id.saleStatusText) + " " + text(screen, R.id.bedroomsText) + " "
                + text(screen, R.id.bathroomsText) + " " + text(screen, R.id.carsText) + " " + text(screen, R.id.landAreaText));
        // The first map marker sits at the property's own coordinates.
        assertEquals(overview.property.getLatLng(), overview.map.markers.get(0).position);
        // IndexedRV: the range bar and its month
        RangeBarView range = screen.findViewById(R.id.priceRangeView);
        // The range labels are private fields of the view, read by reflection.
        assertEquals("$939,000 - $1,037,000", ReflectionHelpers.getField(range, "startText") + " - " + ReflectionHelpers.getField(range, "endText"));
        // Running the main looper lets the view be laid out and drawn before its drawing state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the range is drawn, not its message", ReflectionHelpers.<Boolean>getField(range, "hasRange"));
        // the bar takes the height it asks for and places its handles; a new range at the same size is measured again
        int arrowSize = ReflectionHelpers.getField(range, "arrowSize"), textSize = ReflectionHelpers.getField(range, "textSize");
        // The height is one arrow plus four text heights; for example, an arrow of 24 and text of
        // 12 would give 72.
        assertEquals(arrowSize + textSize * 4, range.getHeight());
        Drawable rightHandle = ReflectionHelpers.getField(range, "rightHandle");
        assertFalse(rightHandle.getBounds().isEmpty());
        // Half the handle's height minus the text size must be positive for the end label's
        // baseline to fall below the bar's top.
        assertTrue("the end value's baseline is below the bar's top", rightHandle.getIntrinsicHeight() / 2 - textSize > 0);
        // The view keeps the same size but gets new values; after the looper runs, the end label
        // width must have been measured again for $2,000.
        range.setRange(1000, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        TextPaint paint = ReflectionHelpers.getField(range, "textPaint");
        assertEquals((int) paint.measureText("$2,000"), (int) ReflectionHelpers.<Integer>getField(range, "endTextWidth"));
        // The period shows the current month and year, so the expected text is formatted from now.
        assertEquals(DateFormats.MONTH_YEAR.formatDate(new Date()), text(screen, R.id.periodText));
        // bought: last sale, estimate (as bought 5 days ago), rating valuation, hazards (some not clear), title
        assertEquals("$640,000", text(screen, R.id.lastSalePriceText));
        assertTrue(shown(screen, R.id.currentPriceView));
        assertEquals("$988,000 $909,000 - $1,067,000 High", text(screen, R.id.estimatedValueText) + " "
                + text(screen, R.id.estimateRangeText) + " " + text(screen, R.id.estimateNoteText));
        // Five days is 5 × 86,400,000 ms = 432,000,000 ms before now, formatted as a full date.
        assertEquals(DateFormats.FULL.formatMillis(System.currentTimeMillis() - 5 * 86400000L), text(screen, R.id.estimateDateText));
        assertTrue(shown(screen, R.id.additionalRvDataContainer));
        assertEquals("$610,000 1930 Weatherboard Iron 120 m2 $950,000", text(screen, R.id.landValueText) + " "
                + text(screen, R.id.parkingText) + " " + text(screen, R.id.ownerLabelText) + " " + text(screen, R.id.ownerNameText)
                + " " + text(screen, R.id.floorAreaText) + " " + text(screen, R.id.capitalValueText));
        assertEquals(R.drawable.ic_natural_hazard, icon(screen, R.id.hazardText));
        assertEquals(R.drawable.ic_tick, icon(screen, R.id.certificateTitleText));
        assertEquals(app.getString(R.string.overview_title_view), text(screen, R.id.certificateTitleText));
        // suburb growth, repayment on the asking price at the bank's base rate
        assertEquals("Property values in Kowhai Heights", text(screen, R.id.addressLineText));
        assertTrue(text(screen, R.id.descriptionText).contains("$840,000: a 20% deposit, 6.95% interest"));
        // $1,282 is the annuity payment on $840,000 with r = 0.0695 / 52 and n = 52 × 30 = 1,560:
        // 840,000 × 0.0013365 / (1 − 1.0013365^−1560) ≈ 1,122.7 / 0.8755 ≈ 1,282.3.
        assertEquals("$1,282", text(screen, R.id.loanValueText));
        // a listing price with no amount leaves the base at the range's upper value
        PropertyDetails details = ReflectionHelpers.getField(overview, "details");
        // Putting text with no amount into the listing price and calling the private
        // updateValuation again tests the fallback without a new load.
        ReflectionHelpers.setField(details.getOverview(), "listingPrice", "Asking price on application");
        ReflectionHelpers.callInstanceMethod(overview, "updateValuation");
        // $829,600 is 80% of the range's upper $1,037,000, the amount left after the 20% deposit.
        assertTrue(text(screen, R.id.descriptionText).contains("$829,600: a 20% deposit"));
        // the listing link
        screen.findViewById(R.id.priceGuideContainer).performClick();
        // The listing opens through a chooser, so its URL is on the wrapped EXTRA_INTENT.
        Intent listing = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://listings.example/5001", listing.getDataString());
        // the recent view is stored
        try (Cursor views = app.getContentResolver().query(PropertyContracts.PropertyHolderContract.recentViewsUri(), null, null, null, null)) {
            // Opening the overview wrote a recent view, so the cursor has at least one row.
            assertTrue(views.moveToFirst());
        }
        screen.findViewById(R.id.ownerButton).performClick();
        assertEquals(SuburbActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sectionNotBoughtOpensItsPurchase() throws Exception {
        PropertyDetailsActivity screen = open(1001);
        PropertyOverviewFragment overview = (PropertyOverviewFragment) screen.getFragment();
        // This account has not bought the last sale, so its field shows the tap-to-load text
        // instead of a price.
        assertTrue(text(screen, R.id.lastSalePriceText).equals(app.getString(R.string.sales_tap_to_load)));
        // The tap is made only once the session check returns true.
        await(overview::checkSession);
        screen.findViewById(R.id.lastSaleContainer).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(screen).getNextStartedActivityForResult();
        // The purchase screen is started for a result with request code 4001, and the section to
        // buy travels as EXTRA_PRODUCT.
        assertEquals(4001, buy.requestCode);
        assertEquals(ValuationSection.LAST_SALE_PRICE, buy.intent.getSerializableExtra(PropertyDetailActivity.EXTRA_PRODUCT));
        assertTrue(shown(screen, R.id.currentPriceButton));
        assertFalse(shown(screen, R.id.currentPriceView));
        assertEquals(app.getString(R.string.sales_tap_to_load), text(screen, R.id.additionalRvButtonText));
        assertEquals(R.drawable.ic_notpurchased, icon(screen, R.id.additionalRvButtonText));
        assertEquals(R.drawable.ic_notpurchased, icon(screen, R.id.certificateTitleText));
    }

    @Test
    public void missingSectionsShowNoData() throws Exception {
        // For 1007 the no-price text replaces the sale price, the estimate button is hidden behind
        // a not-available message, and no listing container shows.
        PropertyDetailsActivity screen = open(1007);
        assertTrue(shown(screen, R.id.noPriceText));
        assertFalse(shown(screen, R.id.lastSalePriceText));
        assertFalse(shown(screen, R.id.currentPriceButton));
        assertEquals(app.getString(R.string.sales_information_not_available_for_address), text(screen, R.id.currentPriceNoValuationText));
        assertFalse(shown(screen, R.id.priceGuideContainer));
    }

    @Test
    public void failedOverviewShowsRetryAndRetryLoadsAgain() throws Exception {
        // Stopping the server before opening makes the load fail, and launch accepts the loading
        // group that then stays shown.
        ApiServer.stop();
        PropertyDetailsActivity screen = open(1002);
        assertTrue(shown(screen, R.id.loadingGroup));
        // The restart reuses the kept port, the digits after the host's last colon, so the
        // screen's next request reaches the new server.
        ApiServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        screen.findViewById(R.id.retryButton).performClick();
        // The retry loads the property again, and the wait ends once the content shows.
        await(() -> shown(screen, R.id.scrollView));
        assertEquals("14 Kowhai Road\r\nKowhai Heights", text(screen, R.id.titleText));
    }

    @Test
    public void scrollingPastThePhotoKeepsTheImageAtAFiniteScale() throws Exception {
        PropertyDetailsActivity screen = open(1002);
        // Idle first so the views are laid out and the root height is known before scrolling.
        shadowOf(Looper.getMainLooper()).idle();
        View image = screen.findViewById(R.id.imageContainer);
        // Scrolling by the full root height moves well past the photo.
        screen.findViewById(R.id.scrollView).scrollTo(0, image.getRootView().getHeight());
        // One second of looper time lets the posted scroll handling and any animations run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A delta of 0 demands exactly 1, which also rules out NaN or infinity.
        assertEquals(1f, image.getScaleY(), 0f);
    }

    @Test
    public void anAddressWithACommaButNoSpaceIsTheWholeTitle() {
        // As a list row opens it, the row's own address titles the screen (no details load here).
        ApiServer.stop();
        // The server is stopped, so the title can come only from the overview in the intent, and a
        // comma with no space after it does not split the address.
        PropertyDetailsActivity screen = Robolectric.buildActivity(PropertyDetailsActivity.class, PropertyDetailsActivity
                .createIntent(app, PropertyScreensTest.overview(1001, "2/12 Kowhai Road,Kowhai Heights"), false)).setup().get();
        assertEquals("2/12 Kowhai Road,Kowhai Heights", screen.getActionBar().getTitle().toString());
    }

    @Test
    public void favouriteToggles() throws Exception {
        PropertyDetailsActivity screen = open(1002);
        // 1002 is not a favourite at first, so the first click adds it and the second removes it.
        assertFalse(FavouriteUtils.isFavourite(app, 1002));
        shadowOf(screen).clickMenuItem(R.id.action_favourite);
        assertTrue(FavouriteUtils.isFavourite(app, 1002));
        // Idling lets the invalidated options menu rebuild, after which the item's icon is the
        // full rating drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_rating_full,
                shadowOf(shadowOf(screen).getOptionsMenu().findItem(R.id.action_favourite).getIcon()).getCreatedFromResId());
        shadowOf(screen).clickMenuItem(R.id.action_favourite);
        assertFalse(FavouriteUtils.isFavourite(app, 1002));
    }
}
