/*
 * Runs the request pipeline, the registry and the loaders against an ApiServer whose host is set
 * as api.host. setUp stores the account email, sets up the registry and takes the client from it.
 * load() runs a Loader to its first delivery, and await() pumps the main looper until a value
 * appears. The tests cover filtered searches, reloading after a failure, detail sections with 404
 * answers as absent data, sections that become available after a purchase, suggestions, KML suburb
 * boundaries, aerial image URLs and a malformed body.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Loader;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.infrastructure.models.SearchCriteria;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ApiServer;

/** The request pipeline, the registry and the loaders against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLoadersTest {
    private Context context;
    private ApiClient client;

    @Before
    public void setUp() throws Exception {
        // start(0) returns the host value that api.host is set to. The retry test later restarts
        // the server on the port taken from that value.
        System.setProperty("api.host", ApiServer.start(0));
        context = RuntimeEnvironment.getApplication();
        // The account email is stored before the registry is set up, because its headers name this
        // account.
        PrefUtils.setEmail(context, "tester@example.com");
        // As the start sets up the registry: by reflection, with the application context.
        Object registry = ClassResolver.resolve("o.fi").getField("\u02ca").get(null);
        ClassResolver.resolve("o.fi").getMethod("\u02ca", Context.class).invoke(registry, context);
        client = fi.ˊ.ˎ();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        System.clearProperty("api.host");
    }

    /** Drives the main looper, where answers are delivered, until the reference is set. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Relies on PropertySearchActivityTest.await to keep driving the main looper until the
        // condition holds.
        PropertySearchActivityTest.await(() -> ref.get() != null);
        return ref.get();
    }

    /**
     * Each delivery is wrapped in a one-element array, so a null result still counts as delivered
     * rather than as still waiting.
     */
    private static <T> T load(Loader<T> loader) throws InterruptedException {
        AtomicReference<Object[]> delivered = new AtomicReference<>();
        Loader.OnLoadCompleteListener<T> listener = (l, data) -> delivered.set(new Object[]{data});
        loader.registerListener(0, listener);
        loader.startLoading();
        @SuppressWarnings("unchecked") T data = (T) await(delivered)[0];
        // The listener is removed after the first delivery so the same loader can be loaded again
        // by a later call.
        loader.unregisterListener(listener);
        return data;
    }

    @Test
    public void searchGetsPropertiesInBoundsMatchingFilters() throws Exception {
        // For sale or sold in the last 12 months, 3 bedrooms or more, in Kowhai Heights.
        SearchCriteria criteria = new SearchCriteria().setListingTypes(3).setBedroomsFrom(3)
                .setBounds(new LatLngBounds(new LatLng(-36.89, 174.75), new LatLng(-36.87, 174.77)));
        List<PropertyOverview> found = (List<PropertyOverview>) load(new PropertyLoader(context, criteria, client, null, true));
        Set<Long> ids = new HashSet<>();
        for (PropertyOverview p : found) ids.add(p.getQpid());
        // Only 1001 and 1002 match both the bounds and the filters.
        assertEquals(Set.of(1001L, 1002L), ids);
    }

    @Test
    public void searchThatFailedLoadsAgainOnTheNextStart() throws Exception {
        SearchCriteria criteria = new SearchCriteria().setListingTypes(3).setBedroomsFrom(3)
                .setBounds(new LatLngBounds(new LatLng(-36.89, 174.75), new LatLng(-36.87, 174.77)));
        PropertyLoader loader = new PropertyLoader(context, criteria, client, null, true);
        AtomicReference<Object[]> delivered = new AtomicReference<>();
        loader.registerListener(0, (l, data) -> delivered.set(new Object[]{data}));
        String host = System.getProperty("api.host");
        ApiServer.stop();
        loader.startLoading();
        // A failed search delivers null.
        assertNull(await(delivered)[0]);
        ApiServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        // The reference is cleared so the next await waits for a new delivery.
        delivered.set(null);
        // Stopping and starting again makes the loader fetch again after the failure, and this
        // time it returns two properties.
        loader.stopLoading();
        loader.startLoading();
        assertEquals(2, ((List<?>) await(delivered)[0]).size());
    }

    @Test
    public void detailsLoadEverySectionAnd404IsNoData() throws Exception {
        PropertyDetails d = load(new PropertyDetailsLoader(context, client, 1001L));
        assertFalse(d.isPending());
        // The address keeps a CRLF between the street and the suburb.
        assertEquals("12 Kowhai Road\r\nKowhai Heights", d.getAddress());
        assertEquals(2, d.getPhotoUrls().size());
        assertEquals(1930, d.getBuildingAge());
        assertEquals("Kowhai Heights", d.getSuburbName());
        assertEquals("Weatherboard", d.getWallConstruction());
        assertEquals("Iron", d.getRoofConstruction());
        assertNotNull(d.getSuburbStats());
        // Before any purchase, both sale-history entries are listed as not purchased and none as
        // available.
        assertEquals(2, d.getSaleHistory().getNotPurchasedList().size());
        assertTrue(d.getSaleHistory().getAvailableList().isEmpty());
        assertTrue(d.hasValuation());
        assertEquals(2, d.getRatingValuations().getNotPurchasedList().size());
        assertEquals(8, d.getHazards().getNotPurchasedList().size());
        assertTrue(d.isTitleSubscribed());
        assertTrue(d.getIndexedRv().isValid());
        // The base rate is kept as the string "6.95".
        assertEquals("6.95", d.getBaseRate());

        // No sales, valuation estimate, hazards or titles: those answers are 404 and not failures.
        PropertyDetails bare = load(new PropertyDetailsLoader(context, client, 1007L));
        assertFalse(bare.isPending());
        assertNull(bare.getSaleHistory());
        assertNull(bare.getValuation());
        assertNull(bare.getHazards());
        assertFalse(bare.isTitleSubscribed());
    }

    @Test
    public void failedOverviewMarksDetailsPending() throws Exception {
        // When the overview request for 999 fails, the details are marked pending.
        assertTrue(load(new PropertyDetailsLoader(context, client, 999L)).isPending());
    }

    @Test
    public void detailsLoadAgainWhenTheLoaderStartsAgain() throws Exception {
        // As when the screen comes back to the foreground: the same loader starts once more.
        PropertyDetailsLoader loader = new PropertyDetailsLoader(context, client, 1001L);
        AtomicReference<PropertyDetails> delivered = new AtomicReference<>();
        loader.registerListener(0, (l, data) -> delivered.set(data));
        loader.startLoading();
        await(delivered);
        delivered.set(null);
        loader.stopLoading();
        loader.startLoading();
        // After the stop and restart the loader delivers again, and the second result is also
        // complete.
        assertFalse(await(delivered).isPending());
    }

    @Test
    public void emptyOverviewAnswerMarksDetailsPending() throws Exception {
        // A lookup that finds no property answers an empty list, and the other parts 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A property lookup gets a 200 response with an empty list. Every other path gets a
            // 404 with a JSON message.
            boolean lookup = exchange.getRequestURI().getPath().startsWith("/api/search/properties");
            byte[] body = (lookup ? "[]" : "{\"Message\":\"Not found\"}").getBytes();
            // The body length is sent as the content length, and close() ends the exchange.
            exchange.sendResponseHeaders(lookup ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // api.host now points at this server, and tearDown clears it after the test.
        System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertTrue(load(new PropertyDetailsLoader(context, client, 1001L)).isPending());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void boughtSectionReloadsAsAvailable() throws Exception {
        // Loads the details first, because the later StepLoader reloads a step of this object.
        PropertyDetails details = load(new PropertyDetailsLoader(context, client, 1001L));
        CachedHttpConfig config = new CachedHttpConfig(HttpConfig.HttpMethod.POST);
        // A retry count of 0 means a failed purchase reports its error straight away.
        config.setRetryCount(0);
        JsonRequestBody body = new JsonRequestBody(new PurchaseRequest(1001L, "{\"orderId\":\"t1\"}", "sig"), config);
        fi.ˊ(body);
        AtomicReference<Object> answer = new AtomicReference<>();
        // The answer holds the status code on success and the Result on error, so a failure shows
        // the Result in the assertion.
        new RequestSender(client).send(ApiUrls.salesHistoryUrl(), body, new ResponseListener<String>() {
            public void onResponse(String response, NetResponse raw) { answer.set(raw.getStatusCode()); }
            public void onError(Result<String> result) { answer.set(result); }
        });
        assertEquals(200, await(answer));

        // After the purchase for this account, step 0 reloads the sale history, with both entries
        // available and none left as not purchased.
        PropertyDetails reloaded = load(new StepLoader(context, client, details, 0));
        assertFalse(reloaded.isPending());
        assertEquals(2, reloaded.getSaleHistory().getAvailableList().size());
        assertTrue(reloaded.getSaleHistory().getNotPurchasedList().isEmpty());
        // The registry's headers name the account: another account has not bought it.
        PrefUtils.setEmail(context, "other@example.com");
        // The same step loaded under another email finds nothing available.
        assertTrue(load(new StepLoader(context, client, details, 0)).getSaleHistory().getAvailableList().isEmpty());
    }

    @Test
    public void suggestionsMatchTheTextOncePerArea() throws Exception {
        // The lower-case query still matches "Rata Street".
        LocationArea[] areas = load(new LocationAreaLoader(context, "rata street", null));
        // The street (one ref id) once, then both addresses.
        assertEquals(3, areas.length);
        for (LocationArea a : areas) {
            assertTrue(a.getDisplayText().contains("Rata Street"));
            assertEquals(1, a.getRefIds().length);
        }
    }

    @Test
    public void suburbBoundaryKmlBecomesAPolygon() throws Exception {
        List<LatLng> polygon = load(new SuburbBoundaryLoader(context, client, 1021L));
        // KML writes longitude, latitude and altitude. The first point, "174.75,-36.872", becomes
        // LatLng(-36.872, 174.75), and the fifth point repeats the first latitude, so the ring is
        // closed.
        assertEquals(5, polygon.size());
        assertEquals(-36.872, polygon.get(0).latitude, 1e-9);
        assertEquals(174.75, polygon.get(0).longitude, 1e-9);
        assertEquals(polygon.get(0).latitude, polygon.get(4).latitude, 1e-9);
    }

    @Test
    public void suburbBoundaryLoadsAgainAndReadsPointsOnTheirOwnLines() throws Exception {
        // Started again, as when its screen comes back, the loader fetches the boundary again.
        SuburbBoundaryLoader loader = new SuburbBoundaryLoader(context, client, 1021L);
        assertEquals(5, load(loader).size());
        // The second load of the same loader fetches the boundary again and gets the same five
        // points.
        assertEquals(5, load(loader).size());

        // The private parser is called by reflection with points on separate lines, surrounded by
        // leading and trailing whitespace. Each point keeps its latitude and longitude and drops
        // its altitude.
        Method parse = SuburbBoundaryLoader.class.getDeclaredMethod("parseCoordinates", String.class);
        parse.setAccessible(true);
        assertEquals(Arrays.asList(new LatLng(-36.872, 174.75), new LatLng(-36.886, 174.752)),
                parse.invoke(loader, "\n      174.75,-36.872,0\n      174.752,-36.886,0\n    "));
    }

    @Test
    public void aerialImageUrlLoads() throws Exception {
        AtomicReference<String> url = new AtomicReference<>();
        // The callback receives the URL for property 1001, which must end with the 640x480 aerial
        // image path.
        new ImageUrlLoader(url::set).loadImageUrl(1001L);
        assertTrue(await(url).endsWith("/images/aerial-1001-640x480.png"));
    }

    @Test
    public void malformedBodyGivesTheErrorPath() throws Exception {
        // The base-rate feed answers XML, which is no JSON list of properties.
        AtomicReference<Object> answer = new AtomicReference<>();
        // The base-rate feed is asked to deserialise as PropertyOverview[] with the ParserFactory
        // Gson, so the XML reply cannot parse.
        new RequestSender(client).sendWithSerializer(ApiUrls.anzProductUrl(), fi.ˊ(HttpConfig.HttpMethod.GET),
                new ResponseListener<PropertyOverview[]>() {
                    public void onResponse(PropertyOverview[] response, NetResponse raw) { answer.set(response); }
                    public void onError(Result<PropertyOverview[]> result) { answer.set(result); }
                }, PropertyOverview[].class, ParserFactory.createGson());
        Result<?> result = (Result<?>) await(answer);
        // A parse failure reaches onError with no error object but with a message.
        assertNull(result.getError());
        assertNotNull(result.getErrorMessage());
    }
}
