/*
 * Fetches location areas for a search query through the NetworkLoader base class. The base is
 * given a reflectively obtained ApiClient, the result type LocationArea[] and a Gson from
 * ParserFactory. The search URL built from the query also serves as the request key. Each reply is
 * flattened so that every area contributes the parts returned by splitByRef before the array goes
 * on to the base onTaskResult. On a load error, null is delivered first and then the optional
 * ResultCallback is told.
 */
package app.property;

import com.google.gson.Gson;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Loads the location areas that match a search query. Each area is split into per-ref parts
 * before delivery.
 */
public class LocationAreaLoader extends NetworkLoader<LocationArea[]> {
    private final app.property.ResultCallback errorListener;
    private final String query;

    public LocationAreaLoader(Context context, String query, app.property.ResultCallback errorListener)
        throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        super(context, createApiClient(), LocationArea[].class);

        this.query = query;
        this.errorListener = errorListener;
    }

    /**
     * Reads a static field of the resolved class as the instance, then invokes a no-argument
     * method on it to obtain the client; the cause of a failed call is rethrown through
     * sneakyThrow.
     */
    private static ApiClient createApiClient()
            throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException {
        // This lookup sits outside the try, so its failures leave as the declared checked
        // exceptions.
        Object inst = ClassResolver.resolve("o.fi").getField("\u02ca").get(null);
        try {
            try {
                return (ApiClient) ClassResolver.resolve("o.fi").getMethod("\u02ce").invoke(inst);
            } catch (Throwable e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected HttpRequest createTask() {
        // Gets a GET request from a static factory method; as in createApiClient, a failure's
        // cause is rethrown unchecked.
        try {
            HttpConfig.HttpMethod method = HttpConfig.HttpMethod.GET;
            HttpRequest parent;
            // The request factory is resolved reflectively by name.
            try {
                parent = (HttpRequest) ClassResolver.resolve("o.fi")
                        .getMethod("\u02ca", HttpConfig.HttpMethod.class).invoke(null, method);
            } catch (Throwable e) {
                throw e.getCause();
            }

            return parent;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected Gson createGson() {
        return ParserFactory.createGson();
    }

    @Override
    protected String getRequestKey() {
        // The full search URL for this query also serves as the request key.
        return ApiUrls.propertySearchUrl(query);
    }

    @Override
    protected void onLoadError(Result result) {
        // Null is delivered first so the load ends without data, and only then is the failure
        // passed to the listener, if one was given.
        deliverResult(null);
        if (errorListener != null) {
            errorListener.onResult(result);
        }
    }

    @Override
    protected void onTaskResult(LocationArea[] data, NetResponse res) {
        if (data != null) {
            ArrayList<LocationArea> list = new ArrayList<LocationArea>();
            // Example: two areas that split into 2 and 3 parts give a 5-element array, with the
            // parts kept in the order of the areas.
            for (LocationArea area : data) {
                list.addAll(area.splitByRef());
            }

            LocationArea[] result = new LocationArea[list.size()];
            list.toArray(result);
            super.onTaskResult(result, res);
        } else {
            // A null reply is passed on unchanged.
            super.onTaskResult(null, res);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves as it is; the RuntimeException return
        // type only lets callers write throw.
        throw (T) thrown;
    }
}
