/*
 * Robolectric tests of buying one section of a property from its overview. tapEstimate presses the
 * estimate button on a loaded overview and captures the purchase intent it starts, and buyScreen
 * opens the purchase screen from that intent and presses buy. Each test then checks the dialog,
 * the purchases stored through the content provider, and the result handed back to the overview. A
 * local ApiServer is started for each test and its address is put in the api.host system property;
 * the receipt test stops the server and restarts it on the same port so the first upload fails.
 * BillingService.paidAnswer is static and is reset after each test.
 */
package app.property;

import static app.property.PropertySearchActivityTest.await;
import static app.property.PropertyOverviewTest.shown;
import static app.property.PropertyOverviewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import app.property.PropertyContracts.PurchaseContract;
import com.google.android.gms.analytics.GoogleAnalytics;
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
import org.robolectric.shadows.ShadowAlertDialog;
import standin.ApiServer;

/** Job 6: buying a section of the overview on the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class PropertyDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String host;

    @Before
    public void setUp() throws Exception {
        // The returned host is kept so the receipt test can restart the server on the same port.
        host = ApiServer.start(0);
        System.setProperty("api.host", host);
        PrefUtils.setEmail(app, "tester@example.com");
    }

    @After
    public void tearDown() {
        // paidAnswer is static, so without this reset a paid answer set by one test would carry
        // into the next.
        BillingService.paidAnswer = null;
        ApiServer.stop();
        System.clearProperty("api.host");
    }

    /** Taps the overview's estimate and opens the purchase screen it asks for (request 4001). */
    private ShadowActivity.IntentForResult tapEstimate(PropertyDetailsActivity overview) throws Exception {
        // await polls checkSession until it returns true, so the estimate is tapped only after the
        // session check has finished.
        await(((PropertyOverviewFragment) overview.getFragment())::checkSession);
        overview.findViewById(R.id.currentPriceButton).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(overview).getNextStartedActivityForResult();
        assertEquals(4001, buy.requestCode);
        return buy;
    }

    private PropertyDetailActivity buyScreen(Intent intent) throws Exception {
        PropertyDetailActivity screen = Robolectric.buildActivity(PropertyDetailActivity.class, intent).setup().get();
        // The screen loads before its content is shown, so the price label is read only after this
        // wait.
        await(() -> shown(screen, R.id.content));
        assertEquals("NZD 9.95", text(screen, R.id.buy));
        screen.findViewById(R.id.buy).performClick();
        // Both tests expect an alert dialog after the buy press, and waiting for it lets each one
        // read the outcome.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return screen;
    }

    private int storedPurchases() {
        // Counts every row of the purchase table; try-with-resources closes the cursor even when
        // an assertion fails.
        try (Cursor rows = app.getContentResolver().query(PurchaseContract.CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void unpaidStoreShowsItsMessageAndStoresNothing() throws Exception {
        // With paidAnswer null the purchase fails: the dialog gives the message, the screen stays
        // open with its content, and no purchase row is written.
        PropertyDetailActivity screen = buyScreen(tapEstimate(PropertyOverviewTest.open(1001)).intent);
        assertEquals("Purchase not completed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shown(screen, R.id.content));
        assertFalse(screen.isFinishing());
        assertEquals(0, storedPurchases());
    }

    @Test
    public void paidAnswerComesBackBoughtAfterReceiptRetry() throws Exception {
        Purchase paid = new Purchase("{\"productId\":\"current_price\",\"orderId\":\"T-7\"}", "c2lnbmF0dXJl");
        BillingService.paidAnswer = paid;
        // The controller is kept rather than just the activity so the overview can be paused and
        // resumed at the end.
        ActivityController<PropertyDetailsActivity> overview = PropertyOverviewTest.launch(1001);
        ShadowActivity.IntentForResult buy = tapEstimate(overview.get());
        PropertyDetailActivity screen = buyScreen(buy.intent);
        // The store holds the purchase; past its signature check (the app's key stays hidden) the
        // app's store callback gets it, while the server is down for the first receipt upload.
        PurchaseHelper helper = screen.purchaseHelper;
        // The store callback is invoked directly below, so the helper fields it reads are set by
        // hand first.
        helper.currentPurchase = ValuationSection.CURRENT_PRICE;
        helper.propertyId = 1001;
        helper.purchaseListener = new ReceiptListener(screen);
        helper.payload = "current_price:1";
        // Stopping the server makes the receipt upload fail, yet the purchase is already stored
        // locally, hence one row while the error view shows.
        ApiServer.stop();
        helper.purchaseFinishedCallback.onPurchaseFinished(new BillingResult(0, "Success"), paid);
        await(() -> shown(screen, R.id.error_view));
        assertEquals(1, storedPurchases());

        // The port is the part of the kept host after its last colon; for example, a host ending
        // in :51234 gives 51234. The restarted server is therefore still the one api.host names.
        ApiServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        screen.findViewById(R.id.retry).performClick();
        await(screen::isFinishing);
        // After the retry the screen finishes, and its result code and result intent are what the
        // overview receives below.
        assertEquals(14, shadowOf(screen).getResultCode());
        // The purchase event is a product one, with its custom dimension.
        assertTrue(GoogleAnalytics.getInstance(app).getSentHits().stream().anyMatch(hit -> "Product".equals(hit.get("&ec"))
                && "Home Estimate".equals(hit.get("&el")) && "Suburb".equals(hit.get("&cd1"))));
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(((PropertyDetails) result.getSerializableExtra(PropertyDetailActivity.EXTRA_PROPERTY_DETAILS)).getValuation().hasPurchased());

        // The overview shows the bought estimate, also when the result comes in while it is paused.
        overview.pause();
        // The result arrives while the overview is paused: the bought view stays hidden until
        // resume, and then it shows with a dollar estimate.
        shadowOf(overview.get()).receiveResult(buy.intent, 14, result);
        assertFalse(shown(overview.get(), R.id.currentPriceView));
        overview.resume();
        assertTrue(shown(overview.get(), R.id.currentPriceView));
        assertTrue(text(overview.get(), R.id.estimatedValueText).startsWith("$"));
    }
}
