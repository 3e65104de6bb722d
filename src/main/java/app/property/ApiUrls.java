/*
 * Builds the request URLs the app sends to its servers, one static method per endpoint. Each
 * method passes a fixed literal URL through base, which swaps in the scheme and host from the
 * api.host system property when it is set. It then uses Uri.Builder to append encoded path
 * segments and query parameters. The property is read on every call, so a change takes effect with
 * the next URL built, and the methods share no other state.
 */
package app.property;

import android.net.Uri;

import nz.co.qv.app.infrastructure.models.SearchCriteria;

public class ApiUrls {

    /**
     * The one setting for where the app's servers are: the system property "api.host" (scheme,
     * host and port, e.g. http://127.0.0.1:8080) replaces the scheme and host of every URL here.
     * Unset, the URLs stay as written.
     */
    static String base(String url) {
        String host = System.getProperty("api.host");
        return host == null ? url : host + url.replaceFirst("^\\w+://[^/]+", "");
    }

    /**
     * Same as buildSearchUrl with excludeForSale false.
     */
    public static String searchUrl(SearchCriteria criteria) {
        return buildSearchUrl(criteria, false);
    }

    public static String buildSearchUrl(SearchCriteria searchCriteria, boolean excludeForSale) {
        // SearchCriteria.buildUrl assembles the URL. This method only supplies the search
        // endpoint, which has no trailing slash unlike forSaleSearchUrl's, and passes
        // excludeForSale through unchanged.
        return searchCriteria.buildUrl(base("https://api.realestate.example:7001/api/search/properties"), excludeForSale);
    }

    public static String forSaleSearchUrl(long qpid) {
        // The trailing slash stays because only query parameters follow, so qpid 42 gives
        // .../api/search/properties/?includeForSale=true&qpid=42.
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/search/properties/"))
                .buildUpon();

        builder.appendQueryParameter("includeForSale", String.valueOf(true));
        builder.appendQueryParameter("qpid", String.valueOf(qpid));

        return builder.toString();
    }

    public static String propertyDetailsUrl(long qpid) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/properties/"))
                .buildUpon();
        // appendPath adds no extra slash when the path already ends in one, so qpid 123 gives
        // .../api/properties/123 with no double slash.
        builder.appendPath(String.valueOf(qpid));

        return builder.toString();
    }

    public static String ratingValuationsUrl(long qpid) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/properties/"))
                .buildUpon();

        builder.appendPath(String.valueOf(qpid));
        // Segments are appended in call order, giving .../api/properties/{qpid}/RatingValuations;
        // swapping the two calls would change the path.
        builder.appendPath("RatingValuations");

        return builder.toString();
    }

    public static String suburbStatisticsUrl(long qpId) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/statistics/suburb/"))
                .buildUpon();

        builder.appendPath(String.valueOf(qpId));

        return builder.toString();
    }

    public static String salesUrl(long qpId, long svId) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/properties/"))
                .buildUpon();

        builder.appendPath(String.valueOf(qpId));
        builder.appendPath("Sales");
        // Both ids go into the path, so qpId 5 and svId 9 give .../api/properties/5/Sales/9.
        builder.appendPath(String.valueOf(svId));

        return builder.toString();
    }

    public static String evaluerUrl(long qpid) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/properties/"))
                .buildUpon();

        builder.appendPath(String.valueOf(qpid));
        builder.appendPath("evaluer");

        return builder.toString();
    }

    public static String hazardRisksUrl(long qpid) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/properties/"))
                .buildUpon();

        builder.appendPath(String.valueOf(qpid));
        builder.appendPath("HazardRisks");

        return builder.toString();
    }

    public static String suburbBoundaryUrl(long placeId) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/boundarydata/suburb/"))
                .buildUpon();
        builder.appendPath(String.valueOf(placeId));

        return builder.toString();
    }

    public static String demographicsUrl(StatType statType, long placeId) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/demographics/"))
                .buildUpon();

        // statType.getKey() becomes the first segment after /api/demographics/, so statType must
        // not be null. A key containing a slash is percent-encoded rather than split into
        // segments.
        builder.appendPath(statType.getKey());
        builder.appendPath("suburb");
        builder.appendPath(String.valueOf(placeId));

        return builder.toString();
    }

    public static String schoolZonesUrl(long qpId) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/"))
                .buildUpon();

        builder.appendPath("schoolzones");
        builder.appendPath("withindistanceofproperty");
        builder.appendPath(String.valueOf(qpId));

        return builder.toString();
    }

    public static String propertySearchUrl(String query) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/"))
                .buildUpon();

        builder.appendPath("properties");
        builder.appendPath("search");
        // appendQueryParameter encodes the text, so "12 Main St" is sent as
        // searchText=12%20Main%20St. maxLimit and areaType are the same on every search.
        builder.appendQueryParameter("searchText", query);
        builder.appendQueryParameter("maxLimit", "20");
        builder.appendQueryParameter("areaType", "5");

        return builder.toString();
    }

    public static String aerialImageryUrl(long qpid) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/"))
                .buildUpon();

        builder.appendPath("properties");
        builder.appendPath("aerialimagery");
        // Unlike most property endpoints here, the qpid goes in the query string rather than the
        // path.
        builder.appendQueryParameter("qpid", String.valueOf(qpid));

        return builder.toString();
    }

    public static String photographyUrl(long qpid) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/properties/"))
                .buildUpon();

        builder.appendPath(String.valueOf(qpid));
        builder.appendPath("photography");
        builder.appendPath("320x215");

        return builder.toString();
    }

    public static String titleDetailsUrl(long qpid) {
        Uri.Builder builder = Uri.parse(base("https://api.realestate.example:7001/api/"))
                .buildUpon();

        builder.appendPath("title");
        builder.appendPath("TitleDetails");
        // The parameter name here is upper-case QPID, unlike the lower-case qpid in
        // aerialImageryUrl and forSaleSearchUrl; query names are sent exactly as written.
        builder.appendQueryParameter("QPID", String.valueOf(qpid));

        return builder.toString();
    }

    public static String salesHistoryUrl() {
        // This and the four purchase methods below share /api/purchase/ and take no arguments, so
        // each returns the same string for a given api.host.
        return Uri.parse(base("https://api.realestate.example:7001/api/")).buildUpon()
                .appendPath("purchase").appendPath("SalesHistory").toString();
    }

    public static String eValuerPackageUrl() {
        return Uri.parse(base("https://api.realestate.example:7001/api/")).buildUpon()
                .appendPath("purchase").appendPath("EValuerPackage").toString();
    }

    public static String ratingValuationUrl() {
        return Uri.parse(base("https://api.realestate.example:7001/api/")).buildUpon()
                .appendPath("purchase").appendPath("RatingValuation").toString();
    }

    public static String hazardRisksPurchaseUrl() {
        return Uri.parse(base("https://api.realestate.example:7001/api/")).buildUpon()
                .appendPath("purchase").appendPath("HazardRisks").toString();
    }

    public static String certificateOfTitleUrl() {
        return Uri.parse(base("https://api.realestate.example:7001/api/")).buildUpon()
                .appendPath("purchase").appendPath("CertificateOfTitle").toString();
    }

    public static String indexedRvUrl(long propertyId) {
        // This URL starts on a different host from the rest, but base still replaces that host
        // when api.host is set, so it then points at the same server as the others.
        return Uri.parse(base("http://data.ratings.example/PublicData/IndexedRV/get")).buildUpon()
                .appendPath(String.valueOf(propertyId)).toString();
    }

    public static String myPurchasesUrl() {
        return Uri.parse(base("https://api.realestate.example:7001/api/")).buildUpon()
                .appendPath("MyPurchases").toString();
    }

    public static String anzProductUrl() {
        // base keeps this query string because its pattern stops at the first slash; buildUpon()
        // adds no parts here.
        return Uri.parse(base("http://www.anz.com/productdata/productdata.asp?countRy=NZ&section=PHLNZ"))
                .buildUpon().toString();
    }
}
