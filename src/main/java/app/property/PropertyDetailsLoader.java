/*
 * Loads the details of one property in the background by sending a set of asynchronous API
 * requests and waiting until each has answered. Each fetch method takes one permit from a shared
 * semaphore before sending, and its listener gives the permit back on a response or an error,
 * recording in the shared failed flag any error other than 404. loadInBackground then waits until
 * all permits are free again and marks the details pending when anything failed. Fetching the
 * overview takes every permit, so the fetches after it block until the overview has arrived or
 * failed.
 */
package app.property;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetailsLoader extends AsyncTaskLoader<PropertyDetails> {

    private static final String TAG = PropertyDetailsLoader.class.getSimpleName();

    /**
     * The details object that every listener fills in and loadInBackground returns; the same
     * object is kept across reloads.
     */
    private final PropertyDetails details;
    private final RequestSender requestSender;

    /**
     * Total permit count, used both when the overview fetch takes them all and when the final wait
     * checks that they are all back.
     */
    private int permits;
    private Semaphore semaphore;
    /**
     * Set by listeners when a request counts as failed, and read after the final wait to set the
     * pending flag.
     */
    private boolean failed;

    /**
     * Starts from a property id alone, so the first load also fetches the overview.
     */
    public PropertyDetailsLoader(Context context, ApiClient client, long propertyId) {
        super(context);
        this.requestSender = new RequestSender(client);
        this.details = new PropertyDetails(propertyId);
        initPermits(9);
    }

    /**
     * Starts from a known overview, so the overview request is skipped and the suburb and sales
     * requests can use it directly.
     */
    public PropertyDetailsLoader(Context context, ApiClient client, PropertyOverview overview) {
        super(context);
        this.requestSender = new RequestSender(client);
        this.details = new PropertyDetails(overview);
        initPermits(9);
    }

    /**
     * Uses a details object supplied by the caller, whose overview decides whether the overview
     * request is sent.
     */
    PropertyDetailsLoader(Context context, ApiClient client, PropertyDetails details){
        super(context);
        this.requestSender = new RequestSender(client);
        this.details = details;
        initPermits(9);
    }

    /**
     * Replaces the semaphore with a fresh one; listeners release on whichever semaphore the field
     * holds when they run, so it should be replaced only when no request is outstanding.
     */
    void initPermits(int permits){
        this.semaphore = new Semaphore(permits);
        this.permits = permits;
    }

    /**
     * Waits until every one of the permits is free, then gives them back, so that a later load on
     * the same loader starts with all of them.
     */
    void acquirePermits(int permits) throws InterruptedException {
        semaphore.acquire(permits);
        semaphore.release(permits);
    }

    /**
     * Every start of the loader forces a new background load instead of reusing an earlier result.
     */
    @Override protected void onStartLoading() {
        forceLoad();
    }

    @Override public PropertyDetails loadInBackground() {

        // a reload starts without the failures of an earlier load
        failed = false;
        try {

            if (details.getOverview() == null) {
                // we need to fetch the property overview
                fetchOverview();
            }

            // When the overview is being fetched, this acquire blocks until OverviewListener
            // returns all permits. The suburb and sales fetches below read the overview, so they
            // must not be sent before it has arrived, nor at all when it could not be had.
            fetchPhotos();
            fetchPropertyDetails();
            // The suburb statistics and sales URLs are built from the overview's locality id and
            // last sale id.
            if (details.getOverview() != null) {
                fetchSuburbStatistics();
                fetchSales();
            }
            fetchValuation();
            fetchHistory();
            fetchHazards();
            fetchTitles();
            fetchIndexedRv();
            // With the default nine permits and the overview present, ten requests are sent, so at
            // most nine are outstanding and the tenth acquire waits for a first response.
            fetchAnzProduct();
            // wait until every request has released its permit
            acquirePermits(permits);
            // Only now is the failed flag final, since every listener has released its permit;
            // pending is true when any request failed.
            details.setPending(failed);

        } catch (InterruptedException e) {
            // interrupted while waiting for the responses
            details.setPending(true);
        }

        // The same details object is returned both on success and on interruption.
        return details;
    }

    /**
     * Unlike the other requests, its URL does not depend on the property, and its listener reads
     * the content with XmlUtils.parseBaseRate.
     */
    private void fetchAnzProduct() throws InterruptedException {
        semaphore.acquire(1);
        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        requestSender.send(ApiUrls.anzProductUrl(), request, new AnzProductListener());
    }

    /**
     * Reports whether the most recent load saw a failed request.
     */
    boolean isFailed() {
        return failed;
    }

    PropertyDetails getDetails(){
        return details;
    }

    /**
     * Passes the raw response text to parseBuildingInfo, which releases the permit as its last
     * step on success; when parsing throws, the permit is released here instead, so each response
     * releases exactly one permit.
     */
    private class BuildingInfoListener extends AbstractResponseListener<String> {
        @Override public void onResponse(String response, NetResponse source) {
            try {
                parseBuildingInfo(response);
            } catch (Exception e) {
                Log.e(TAG, "BuildingInfoListener", e);
                failed = true;
                semaphore.release(1);
            }
        }
    }

    /**
     * Implements ResponseListener directly, with the same error rule as AbstractResponseListener:
     * no result or no error object counts as failed, a 404 does not, and the permit is released in
     * every branch.
     */
    private class AnzProductListener implements ResponseListener<String> {

        @Override public void onResponse(String content, NetResponse response) {
            details.setBaseRate(XmlUtils.parseBaseRate(content));
            semaphore.release(1);
        }

        @Override public void onError(Result<String> result) {
            if(result == null ||
                    result.getError() == null){
                failed = true;
                semaphore.release(1);
                return;
            }
            if(result.getError().getStatusCode() != 404){
                // 404 is acceptable
                failed = true;

            }
            semaphore.release(1);
        }
    }

    private void fetchPhotos() throws InterruptedException {
        semaphore.acquire(1);
        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        requestSender.sendWithSerializer(ApiUrls.photographyUrl(details.getPropertyId()),
                request, new PhotoListener(),
                PhotoList.class,
                ParserFactory.createGson());
    }

    /**
     * Requests the building details as raw text, which BuildingInfoListener parses.
     */
    protected void fetchPropertyDetails() throws InterruptedException {
        semaphore.acquire(1);
        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        requestSender.send(ApiUrls.propertyDetailsUrl(details.getPropertyId()),
                request, new BuildingInfoListener());
    }

    /**
     * Reads the last entry of the Available array, not the first: with three entries it reads
     * index 2, and an empty array gives index -1, which throws. Building age and suburb name are
     * required, so a missing key throws JSONException and BuildingInfoListener's catch releases
     * the permit. Wall and roof descriptions are optional and are left unset when optJsonObject
     * gives null.
     */
    private void parseBuildingInfo(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONArray buildingInfo = json.getJSONArray("Available");
        JSONObject firstInfo = buildingInfo.getJSONObject(buildingInfo.length() - 1);
        int buildingAge = firstInfo.getInt("BuildingAge");

        JSONObject suburb = firstInfo.getJSONObject("Suburb");
        String suburbName = suburb.getString("SuburbName");

        details.setBuildingAge(buildingAge);
        details.setSuburbName(suburbName);

        JSONObject exteriorWalls = FavouriteUtils.optJsonObject(firstInfo, "WallConstructionCode");
        if (exteriorWalls != null) {
            String description = exteriorWalls.getString("Description");
            details.setWallConstruction(description);
        }

        JSONObject roofMaterial = FavouriteUtils.optJsonObject(firstInfo, "RoofConstructionCode");
        if (roofMaterial != null) {
            String description = roofMaterial.getString("Description");
            details.setRoofConstruction(description);
        }

        // Releasing last means the permit returns only after all fields are stored.
        semaphore.release(1);
    }

    private class PhotoListener
            extends AbstractResponseListener<PhotoList> {

        @Override public void onResponse(PhotoList response, NetResponse source) {

            List<String> urls = new ArrayList<>();

            if(response != null &&
                    response.getPhotographs() != null
                    && response.getPhotographs().size() > 0){
                for(PhotoList.Photograph photograph : response.getPhotographs()){
                    urls.add(photograph.getUrl());
                }
            }
            // A list is always stored, so a null or empty response leaves the details with an
            // empty photo list rather than none.
            details.setPhotoUrls(urls);
            semaphore.release(1);

        }
    }

    /**
     * Builds the URL from the overview's locality id, so it is called only when the overview is
     * set.
     */
    private void fetchSuburbStatistics() throws InterruptedException {
        semaphore.acquire(1);
        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        requestSender.sendWithSerializer(ApiUrls.suburbStatisticsUrl(
                        details.getOverview().getLocalityId()),
                request, new SuburbStatisticsListener(),
                StatisticEntry[].class, ParserFactory.createGson());

    }

    private class SuburbStatisticsListener
            extends AbstractResponseListener<StatisticEntry[]> {

        @Override
        public void onResponse(StatisticEntry[] response, NetResponse source) {

            if(response != null) {
                // only update, when there is useful response.
                details.setSuburbStats(SchoolStats.fromStatistics(response));
            }

            semaphore.release(1);
        }
    }

    /**
     * Builds the URL from the property id and the overview's last sale id, so it needs the
     * overview as well.
     */
    void fetchSales() throws InterruptedException {
        semaphore.acquire(1);
        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        requestSender.sendWithSerializer(ApiUrls.salesUrl(details.getPropertyId(),
                        details.getOverview().getLastSaleId()),
                request, new SalesListener(),
                SaleList.class, ParserFactory.createGson());
    }

    private class SalesListener
            extends AbstractResponseListener<SaleList> {

        @Override public void onResponse(SaleList response, NetResponse source) {

            // A null response leaves any sale history already stored in place; the valuation,
            // history and hazard listeners follow the same rule.
            if(response != null) {
                details.setSaleHistory(response);
            }
            semaphore.release(1);
        }
    }

    void fetchValuation() throws InterruptedException {
        semaphore.acquire(1);
        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        requestSender.sendWithSerializer(ApiUrls.evaluerUrl(details.getPropertyId()),
                request, new ValuationListener(),
                PropertyValuation.class, ParserFactory.createGson());
    }

    private class ValuationListener
            extends AbstractResponseListener<PropertyValuation> {

        @Override
        public void onResponse(PropertyValuation response, NetResponse source) {
            if (response != null) {
                details.setValuation(response);
            }

            semaphore.release(1);
        }
    }

    void fetchTitles() throws InterruptedException {
        semaphore.acquire(1);

        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        requestSender.sendWithSerializer(ApiUrls.titleDetailsUrl(details.getPropertyId()),
                request, new TitlesListener(),
                TitleGroup[].class,
                ParserFactory.createGson());
    }

    private class TitlesListener
            extends AbstractResponseListener<TitleGroup[]>{

        @Override public void onResponse(TitleGroup[] response, NetResponse source) {

            // Title.fromGroups runs even on a null response; subscription is true only for a
            // non-empty array, so an empty array is stored with isSubscribed false.
            Title title = Title.fromGroups(response);

            boolean isSubscribed = response != null && response.length > 0;

            details.setTitle(title, isSubscribed);
            semaphore.release(1);

        }
    }

    void fetchHistory() throws InterruptedException {
        semaphore.acquire(1);
        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        requestSender.sendWithSerializer(ApiUrls.ratingValuationsUrl(
                details.getPropertyId()),
                request, new HistoryListener(),
                HistoryResult.class, ParserFactory.createGson());
    }

    private class HistoryListener
            extends AbstractResponseListener<HistoryResult> {

        @Override
        public void onResponse(HistoryResult response, NetResponse source) {

            if(response != null) {
                details.setRatingValuations(response);
            }

            semaphore.release(1);

        }
    }

    void fetchHazards() throws InterruptedException {
        semaphore.acquire(1);
        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        requestSender.sendWithSerializer(ApiUrls.hazardRisksUrl(
                details.getPropertyId()),
                request, new HazardListener(),
                HazardCollection.class, ParserFactory.createGson());
    }

    private class HazardListener
            extends AbstractResponseListener<HazardCollection> {

        @Override
        public void onResponse(HazardCollection response, NetResponse source) {

            if(response != null) {
                details.setHazards(response);
            }

            semaphore.release(1);
        }
    }

    /**
     * Unlike the other fetches, this one sends with sendTyped and passes no Gson parser.
     */
    private void fetchIndexedRv() throws InterruptedException {

        semaphore.acquire(1);
        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        String url = ApiUrls.indexedRvUrl(details.getPropertyId());
        requestSender.sendTyped(url, request, new IndexedRvListener(),
                IndexedRv.class);
    }

    private class IndexedRvListener
            extends AbstractResponseListener<IndexedRv> {

        @Override public void onResponse(IndexedRv response, NetResponse source) {

            // Only a valid indexed RV is stored.
            if(response != null && response.isValid()) {
                details.setIndexedRv(response);
            }
            semaphore.release(1);
        }
    }

    /**
     * Taking every permit works here because this runs first in the load, before any other request
     * holds one; the next one-permit acquire then blocks until OverviewListener releases them all.
     */
    private void fetchOverview() throws InterruptedException {
        // the overview is needed by later requests, so take every permit
        semaphore.acquire(permits);
        HttpRequest request = fi.ˊ(HttpConfig.HttpMethod.GET);
        requestSender.sendWithSerializer(
                ApiUrls.forSaleSearchUrl(details.getPropertyId()),
                request, new OverviewListener(),
                PropertyOverview[].class, ParserFactory.createGson());
    }

    private class OverviewListener
            extends AbstractResponseListener<PropertyOverview[]> {

        @Override
        public void onResponse(PropertyOverview[] response, NetResponse source) {

            // Only the first overview is used; an empty array leaves the overview unset, and
            // details without their overview count as failed, like a 404 below.
            if(response != null
                    && response.length > 0) {
                details.setOverview(response[0]);
            } else {
                failed = true;
            }
            // Gives back every permit taken in fetchOverview, unblocking the waiting fetches.
            semaphore.release(permits);
        }

        /**
         * Any error counts as failed here, a 404 included, unlike the other listeners.
         */
        @Override public void onError(Result<PropertyOverview[]> result) {
            failed = true;
            semaphore.release(permits);
        }
    }

    /**
     * Shared error handling for the listeners that extend it; each subclass must release exactly
     * one permit in onResponse, or the final wait in loadInBackground blocks until interrupted.
     */
    private abstract class AbstractResponseListener<T>
            implements ResponseListener<T> {

        @Override public void onError(Result<T> result) {

            // A null result, or a result without an error object, counts as failed.
            if(result == null || result.getError() == null){
                failed = true;

            }else if(result.getError().getStatusCode() != 404){
                // we accept 404 error

                failed = true;
            }
            // The permit is released in every branch, so an error response still lets the load
            // finish.
            semaphore.release(1);
        }
    }
}
