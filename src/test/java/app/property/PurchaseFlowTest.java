/*
 * Robolectric tests of the purchase path: PurchaseHelper set up against BillingService, a purchase
 * of a valuation section, the purchase row stored through PurchaseContract, and
 * PurchaseUploadService syncing purchases with an ApiServer. Store replies arrive on the main
 * looper, so each call is followed by a wait on an AtomicReference through
 * PropertySearchActivityTest.await, and setUpHelper must finish before any query or purchase. The
 * shared listener puts the Purchase on success, or the int code on error, into one reference, so
 * buy returns either kind. BillingService.paidAnswer is static and is reset to null after each
 * test.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.property.PropertyContracts.PurchaseContract;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ApiServer;

/** Buying a section through PurchaseHelper on the stand-in store, and the purchases sync. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    private Context context;
    private ContentResolver resolver;
    /**
     * Holds a Purchase or an Integer. It must be set back to null before a second purchase, as the
     * paid test does, because await returns as soon as it is non-null.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final PurchaseHelper.ResultListener<Purchase> listener = new PurchaseHelper.ResultListener<Purchase>() {
        public void onSuccess(Purchase purchase) { answer.set(purchase); }
        public void onError(int code, String message) { answer.set(code); }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @After
    public void tearDown() {
        BillingService.paidAnswer = null;
    }

    /** Drives the main looper, where the store answers, until the reference is set. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        PropertySearchActivityTest.await(() -> ref.get() != null);
        return ref.get();
    }

    /**
     * Both setup callbacks set the reference, so the wait ends either way; the assertion then
     * fails the test if setup reported failure.
     */
    private PurchaseHelper setUpHelper() throws InterruptedException {
        PurchaseHelper helper = new PurchaseHelper(context);
        AtomicReference<Boolean> ready = new AtomicReference<>();
        helper.startSetup(new PurchaseHelper.SetupListener() {
            public void onSetupSuccess() { ready.set(true); }
            public void onSetupFailed(int code) { ready.set(false); }
        });
        assertTrue(await(ready));
        return helper;
    }

    private Object buy(PurchaseHelper helper) throws InterruptedException {
        // Built without lifecycle calls; it only gives launchPurchaseFlow an activity to start
        // from.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Always buys CURRENT_PRICE for property 1001 with the shared listener and returns
        // whatever the listener stored.
        helper.launchPurchaseFlow(activity, ValuationSection.CURRENT_PRICE, 1001, listener);
        return await(answer);
    }

    @Test
    public void storeAnswersUnpaid() throws Exception {
        PurchaseHelper helper = setUpHelper();
        AtomicReference<PropertyInfo> price = new AtomicReference<>();
        // The error callback stores nothing, so a failed query would leave price null and the wait
        // would time out after 20 seconds.
        helper.queryPurchase(ValuationSection.CURRENT_PRICE, new PurchaseHelper.ResultListener<PropertyInfo>() {
            public void onSuccess(PropertyInfo info) { price.set(info); }
            public void onError(int code, String message) { }
        });
        assertEquals("NZD 9.95", await(price).getPriceText());

        // The launched purchase ends as not bought, and nothing is stored.
        assertEquals(1, buy(helper));
        // An empty _id column means the purchase table has no rows.
        assertTrue(LocalDataTest.column(resolver, PurchaseContract.CONTENT_URI, "_id").isEmpty());
    }

    @Test
    public void paidPurchaseIsStoredConsumedAndHandedOn() throws Exception {
        // The JSON carries the product id and an order id; the second argument is the signature
        // string.
        Purchase paid = new Purchase("{\"productId\":\"current_price\",\"orderId\":\"T-1\"}", "c2lnbmF0dXJl");
        // Set before the helper is created, and read by the store from then on.
        BillingService.paidAnswer = paid;
        PurchaseHelper helper = setUpHelper();
        // The store now holds the purchase, but its signature does not pass the app's check.
        assertEquals(-1003, buy(helper));
        assertTrue(LocalDataTest.column(resolver, PurchaseContract.CONTENT_URI, "_id").isEmpty());

        // Behind the check: the app's store callback gets the verified purchase for property 1001.
        answer.set(null);
        // These fields hold the state of an open purchase flow; setting them by hand lets the test
        // call the store callback directly and skip the signature check.
        helper.currentPurchase = ValuationSection.CURRENT_PRICE;
        helper.propertyId = 1001;
        helper.purchaseListener = listener;
        helper.payload = "current_price:1";
        // Response 0 with the paid purchase is the store's success reply.
        helper.purchaseFinishedCallback.onPurchaseFinished(new BillingResult(0, "Success"), paid);
        assertSame(paid, await(answer));
        // The stored row records the sku, property 1001, a consumed flag of 1, the date and a
        // checksum.
        try (Cursor c = resolver.query(PurchaseContract.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("current_price", c.getString(c.getColumnIndex("product_sku")));
            assertEquals(1001, c.getLong(c.getColumnIndex("property_id")));
            assertEquals(1, c.getInt(c.getColumnIndex("consumed")));
            String date = c.getString(c.getColumnIndex("date"));
            assertEquals(new o.fc().\u02ca(1001, "current_price", date), c.getString(c.getColumnIndex("checksum")));
            assertFalse(new o.fc().\u02ca(1002, "current_price", date).equals(c.getString(c.getColumnIndex("checksum"))));
        }
        // Consumed: the store no longer owns it, so consuming again answers not owned.
        AtomicReference<BillingResult> again = new AtomicReference<>();
        helper.service.consumeAsync(paid, (p, result) -> again.set(result));
        assertEquals(8, await(again).getResponse());
    }

    @Test
    public void syncReplacesPurchasesAndFlagsFailure() throws Exception {
        // The seeded row for property 1001 and the error flag set to true let the test see a
        // successful sync replace the table and clear the flag.
        resolver.insert(PurchaseContract.CONTENT_URI, LocalDataTest.purchase(1001, "current_price"));
        System.setProperty("api.host", ApiServer.start(0));
        PrefUtils.setEmail(context, "buyer@example.com");
        PrefUtils.setMyPurchasesError(context, true);
        // onHandleIntent is called on a plain worker thread and joined, so the sync has finished
        // before the assertions run.
        PurchaseUploadService service = Robolectric.buildService(PurchaseUploadService.class).create().get();
        Intent intent = PurchaseUploadService.createIntent(context);
        try {
            Thread worker = new Thread(() -> service.onHandleIntent(intent));
            worker.start();
            worker.join();
        } finally {
            // The server is stopped even if the join is interrupted.
            ApiServer.stop();
        }
        assertFalse(PrefUtils.hasMyPurchasesError(context));
        // The grouped view's _id column reads 1002 then 1006, and the full table holds three rows.
        assertEquals(List.of("1002", "1006"), LocalDataTest.column(resolver, PurchaseContract.groupedByPropertyUri(), "_id"));
        assertEquals(3, LocalDataTest.column(resolver, PurchaseContract.CONTENT_URI, "_id").size());

        // With the server gone the table stays as it was and the error flag is set.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        worker.join();
        System.clearProperty("api.host");
        assertTrue(PrefUtils.hasMyPurchasesError(context));
        assertEquals(3, LocalDataTest.column(resolver, PurchaseContract.CONTENT_URI, "_id").size());
    }
}
