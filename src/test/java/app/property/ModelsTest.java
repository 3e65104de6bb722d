/*
 * Checks how the Gson from ParserFactory reads and writes property models. The checks cover sale
 * recency worked out from sale and listing dates, and a write-then-read round trip that keeps the
 * annotated field names and the sale date. They also cover hazard ratings that arrive as nested
 * objects or as "**" masks, and which title is picked from groups that lack parts of a title.
 * Every test parses hand-written JSON through the one shared parser.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * One parser serves every test, so each assertion exercises the adapters and naming that
     * ParserFactory registers.
     */
    private final Gson gson = ParserFactory.createGson();

    private PropertyOverview overview(String fields) {
        // Callers pass either an empty string or text that starts with a comma, because it is
        // spliced after ParcelID. For example, overview("") parses {"QPID":7,"ParcelID":3}, which
        // has no dates at all.
        return gson.fromJson("{\"QPID\":7,\"ParcelID\":3" + fields + "}", PropertyOverview.class);
    }

    private static String date(DateTime d) {
        // Writes a local date-time with no offset and no milliseconds, which is a different shape
        // from the string used in the round-trip test.
        return d.toString("yyyy-MM-dd'T'HH:mm:ss");
    }

    @Test
    public void saleRecencySplitsAtTwelveWholeMonths() {
        DateTime now = DateTime.now();
        // A sale one day short of 13 months ago still counts as 12 whole months and gives 2. A
        // sale exactly 13 months ago gives 4, the same value as having no sale date.
        assertEquals(2, overview(",\"LastSaleDate\":\"" + date(now.minusMonths(13).plusDays(1)) + "\"").getSaleRecency());
        assertEquals(4, overview(",\"LastSaleDate\":\"" + date(now.minusMonths(13)) + "\"").getSaleRecency());
        assertEquals(4, overview("").getSaleRecency());
        // A listing date gives 1 even when it is three years old, so its age does not affect the
        // result.
        assertEquals(1, overview(",\"ListingDate\":\"" + date(now.minusYears(3)) + "\"").getSaleRecency());
    }

    @Test
    public void roundTripKeepsAnnotatedNamesAndDates() {
        // This date carries milliseconds and a +13:00 offset, so the round trip must keep more
        // than the test's own date() format does.
        PropertyOverview read = overview(",\"Address\":\"1 Main Road\",\"LastSaleDate\":\"2019-03-04T05:06:07.123+13:00\"");
        String json = gson.toJson(read);
        // The JSON is passed as the failure message so that the written text shows when either key
        // is missing.
        assertTrue(json, json.contains("\"LastSaleDate\"") && json.contains("\"Address\":\"1 Main Road\""));
        PropertyOverview again = gson.fromJson(json, PropertyOverview.class);
        // The two dates must be equal after a second parse, so the written form has to keep the
        // same instant.
        assertEquals(read.getLastSaleDate(), again.getLastSaleDate());
        assertEquals(7, again.getQpid());
    }

    @Test
    public void hazardRatingReadsObjectAndMaskedValues() {
        // In the Available entry the feature and rating are nested objects and RatingLevel is the
        // string "2". The NotPurchased entry replaces both values with "**".
        HazardCollection hazards = gson.fromJson("{\"Available\":[{\"FeatureId\":{\"FeatureId\":21,\"Description\":\"Quake\"},"
                + "\"HazardRatingId\":{\"HazardRatingId\":3,\"Description\":\"Low\"},\"RatingLevel\":\"2\"}],"
                + "\"NotPurchased\":[{\"HazardRatingId\":\"**\",\"RatingLevel\":\"**\"}]}", HazardCollection.class);
        HazardAssessment bought = hazards.getAvailableList().get(0);
        assertEquals(3, bought.getRating().getHazardRatingId());
        assertEquals(21, bought.getFeature().getFeatureId());
        // The quoted "2" is read as the Integer 2.
        assertEquals(Integer.valueOf(2), bought.getRatingLevelValue());
        HazardAssessment masked = hazards.getNotPurchasedList().get(0);
        // A "**" mask becomes null for both the rating object and the level, instead of failing
        // the whole parse.
        assertNull(masked.getRating());
        assertNull(masked.getRatingLevelValue());
    }

    @Test
    public void titleBuildsWhenGroupsLackAnIssueDate() {
        // legal descriptions only, a title with no issue date, then the dated title
        TitleGroup[] groups = gson.fromJson("[{\"Available\":[{\"Legal Description\":{\"Description\":\"Lot 12\"}}]},"
                + "{\"Available\":[{\"Title Description\":{\"TitleNumber\":\"NA1/1\"}}]},"
                + "{\"Available\":[{\"Title Description\":{\"TitleNumber\":\"NA61B/412\",\"DateIssued\":\"1987-05-12\"}}]}]",
                TitleGroup[].class);
        // The first group has no title at all and the second has no DateIssued. The result must
        // still be the dated NA61B/412 and not the undated NA1/1.
        assertEquals("NA61B/412", Title.fromGroups(groups).getTitleDescription().getTitleNumber());
    }
}
