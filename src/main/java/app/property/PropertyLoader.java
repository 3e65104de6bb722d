/*
 * Loads property overviews for a search by sending up to two GET requests from the background
 * thread and waiting on a semaphore until each has replied. The primary request runs when listing
 * type 1 or 2 is set. The secondary request runs when type 4 is set and the loader was not built
 * as single. Each request takes one permit before it is sent, and its PropertyResultCallback gives
 * that permit back. fetchProperties then acquires all the permits. Replies merge into one shared
 * list, the delivered result is cached so that a restart redelivers it, and errors reach the
 * ErrorCallback through the Handler.
 */
package app.property;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Semaphore;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.infrastructure.models.SearchCriteria;

public class PropertyLoader extends AsyncTaskLoader {

    private static final String logTag = PropertyLoader.class.getName();
    private final RequestSender requestSender;
    private final SearchCriteria criteria;
    /**
     * Created on the constructing thread, so posted tasks run on that thread's Looper.
     */
    private final Handler handler = new Handler();
    /**
     * Package-visible so PropertyDeliverTask can call it; when it is null, errors are not
     * reported.
     */
    final ErrorCallback<PropertyOverview[]> errorCallback;
    /**
     * Each sent request takes one permit and gets it back when its callback fires; stops and
     * cancels release a full set.
     */
    private final Semaphore requestSemaphore;
    /**
     * Shared by both callbacks and returned as it is from fetchProperties; deliverProperties
     * copies it and then empties it.
     */
    private final List<PropertyOverview> results;
    /**
     * Kept so onCancelLoad can cancel them.
     */
    private HttpRequest primaryRequest;
    private HttpRequest secondaryRequest;
    /**
     * Copy of the last delivered list, which onStartLoading redelivers; null before the first
     * delivery and after a reset.
     */
    private List<PropertyOverview> cachedResults;
    private boolean singleSearch;
    /**
     * The number of replies that fetchProperties waits for.
     */
    private int permits;
    /**
     * Set by a failing reply, then read by fetchProperties and PropertyDeliverTask.
     */
    Result<PropertyOverview[]> error;

    /**
     * The raw AsyncTaskLoader passes Object, so these overrides cast to the list type and forward.
     */
    @Override
    public void deliverResult(Object data) {
        deliverProperties((List<PropertyOverview>) data);
    }

    @Override
    public void onCanceled(Object data) {
        handleCanceled((List<PropertyOverview>) data);
    }

    @Override
    public Object loadInBackground() {
        return fetchProperties();
    }

    public PropertyLoader(Context context, SearchCriteria searchCriteria, ApiClient apiClient,
                          ErrorCallback<PropertyOverview[]> callback, boolean single) {
        super(context);

        singleSearch = single;
        criteria = searchCriteria.copy();
        requestSender = new RequestSender(apiClient);
        errorCallback = callback;
        results = new ArrayList<PropertyOverview>();
        // Example: single gives 1 permit and only loadPrimary runs; otherwise 2 permits cover the
        // primary and secondary requests.
        permits = single ? 1 : 2;
        requestSemaphore = new Semaphore(permits);
    }

    public PropertyLoader(Context context, SearchCriteria searchCriteria, ApiClient apiClient,
                          ErrorCallback<PropertyOverview[]> callback) {
        // Defaults to two-request mode.
        this(context, searchCriteria, apiClient, callback, false);
    }

    public List<PropertyOverview> fetchProperties() {
        Log.d(logTag, "loadInBackground()");
        // Each load starts with no error and its full permits, whatever stops and cancels
        // released since the last one.
        error = null;
        // Example: if a stop left 4 permits, draining to 0 and releasing 2 restores exactly 2.
        requestSemaphore.drainPermits();
        requestSemaphore.release(permits);
        try {
            // Each load call takes one permit before sending, so with 2 permits both requests can
            // be in flight before the wait below.
            loadPrimary();
            if (!singleSearch) {
                loadSecondary();
            }

            // Blocks until the replies have returned every permit taken above, or until a stop or
            // cancel releases more. If no listing type matched, nothing was taken, so this returns
            // at once with an empty list.
            requestSemaphore.acquire(permits);

            if (error != null && errorCallback != null) {
                // Posted so the error callback runs on the Handler's thread and not on the
                // background thread.
                handler.post(new PropertyDeliverTask(this));
            }
        } catch (InterruptedException e) {
            // An interrupted wait is only logged; the method still returns results or null below.
            Log.e(logTag, "fail to load properties", e);
        }

        // Any error makes the whole load null, even when the other request succeeded.
        return error == null ? results : null;
    }

    /**
     * cachedResults and the receiver each get their own copy, because the passed list is always
     * emptied at the end. When reset, the list is emptied before caching.
     */
    public void deliverProperties(List<PropertyOverview> list) {
        Log.d(logTag, "deliverResult()");
        // After a reset the list is emptied first, so both the cache and any delivery get an empty
        // list.
        if (isReset() && list != null) {
            clearList(list);
        }

        if (list != null) {
            cachedResults = new ArrayList<PropertyOverview>(list);
        }

        // Only a started loader delivers; otherwise the copy in cachedResults waits for
        // onStartLoading.
        if (isStarted()) {
            super.deliverResult(list != null ? new ArrayList<PropertyOverview>(list) : null);
        }

        // Empties the list passed in, which for a normal load is the shared results list, so the
        // next load starts empty.
        if (list != null) {
            clearList(list);
        }
    }

    @Override
    protected void onStartLoading() {
        Log.d(logTag, "onStartLoading()");
        if (cachedResults != null) {
            // deliverProperties replaces cachedResults with a fresh copy before it empties the old
            // list.
            deliverProperties(cachedResults);
        }

        // A non-null list leaves cachedResults set after delivery, so a load is forced only when
        // nothing was cached.
        if (cachedResults == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Releasing permits lets a fetchProperties call that is blocked in acquire return.
        requestSemaphore.release(permits);
        cancelLoad();
        Log.d(logTag, "onStopLoading()");
    }

    public void handleCanceled(List<PropertyOverview> list) {
        super.onCanceled(list);
        clearList(list);
        Log.d(logTag, "onCanceled()");
    }

    @Override
    protected boolean onCancelLoad() {
        boolean pending;
        // The load counts as pending when either request exists and is not yet cancelled.
        if ((primaryRequest == null || primaryRequest.isCancelled())
                && (secondaryRequest == null || secondaryRequest.isCancelled())) {
            pending = false;
        } else {
            pending = true;
        }

        if (pending) {
            // Permits are released first so the waiting background thread can finish.
            requestSemaphore.release(permits);
            if (primaryRequest != null) {
                primaryRequest.cancel();
            }

            if (secondaryRequest != null) {
                secondaryRequest.cancel();
            }

            // On API level 14 and later the cancellation goes through a posted PropertyCancelTask
            // and true is returned; on older levels the requests are still cancelled, but false is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                handler.post(new PropertyCancelTask(this));
                Log.d(logTag, "onCancelLoad (true)");
                return true;
            }
        }

        Log.d(logTag, "onCancelLoad (false)");
        return false;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stopping releases permits and cancels the load before the cache is dropped.
        onStopLoading();

        if (cachedResults != null) {
            // The old list is emptied and then dropped, so the next start forces a load.
            clearList(cachedResults);
            cachedResults = null;
        }

        Log.d(logTag, "onReset()");
    }

    private void clearList(List<PropertyOverview> list) {
        if (list != null) {
            list.clear();
        }
    }

    private void loadSecondary() throws InterruptedException {
        try {
            // Listing type 4 selects the secondary search, whose URL comes from buildSearchUrl
            // with true.
            if (criteria.hasListingType(4)) {
                // Taken before sending; the callback returns it on a reply or an error.
                requestSemaphore.acquire(1);
                HttpConfig.HttpMethod method = HttpConfig.HttpMethod.GET;
                HttpRequest newRequest;
                // The request factory is resolved reflectively by name.
                try {
                    newRequest = (HttpRequest) ClassResolver.resolve("o.fi")
                            .getMethod("\u02ca", HttpConfig.HttpMethod.class).invoke(null, method);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // Kept so onCancelLoad can cancel it.
                secondaryRequest = newRequest;
                this.requestSender.sendWithSerializer(
                        ApiUrls.buildSearchUrl(criteria, true),
                        this.secondaryRequest,
                        new PropertyLoader.PropertyResultCallback(),
                        PropertyOverview[].class, ParserFactory.createGson());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void loadPrimary() throws InterruptedException {
        try {
            // Listing type 1 or 2 triggers the primary search.
            if (criteria.hasListingType(1) || criteria.hasListingType(2)) {
                requestSemaphore.acquire(1);
                HttpConfig.HttpMethod method = HttpConfig.HttpMethod.GET;
                HttpRequest newRequest;
                // The request factory is resolved reflectively by name.
                try {
                    newRequest = (HttpRequest) ClassResolver.resolve("o.fi")
                            .getMethod("\u02ca", HttpConfig.HttpMethod.class).invoke(null, method);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                primaryRequest = newRequest;
                this.requestSender.sendWithSerializer(ApiUrls.searchUrl(criteria),
                        this.primaryRequest,
                        new PropertyLoader.PropertyResultCallback(),
                        PropertyOverview[].class, ParserFactory.createGson());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each reply releases exactly one permit, on success or error. Entries pass through a HashSet,
     * so duplicates under PropertyOverview equality, also of the other reply's, are dropped and
     * order is lost.
     */
    class PropertyResultCallback implements ResponseListener<PropertyOverview[]> {
        private PropertyResultCallback() {
        }

        @Override
        public void onResponse(PropertyOverview[] data, NetResponse res) {
            // A null or empty reply adds nothing but still releases its permit.
            if (data != null && data.length > 0) {
                HashSet<PropertyOverview> list = new HashSet<>(Arrays.asList(data));
                // Example: results [A, B] and reply [B, C, C] give the set {B, C}; removing
                // results leaves {C}, so results becomes A, B, C.
                list.removeAll(results);
                results.addAll(list);
            }

            requestSemaphore.release(1);
        }

        @Override
        public void onError(Result<PropertyOverview[]> result) {
            // A later error overwrites an earlier one; the permit is still released so the wait
            // ends.
            error = result;
            requestSemaphore.release(1);
        }
    }
}
