/*
 * Loads one suburb's outline as a list of LatLng in two steps on the loader's background thread.
 * First it requests the boundary file's address through a RequestSender and blocks on a one-permit
 * semaphore until the callback stores it. Then it downloads that address over HttpURLConnection
 * and pulls the coordinates of the first Placemark's outer ring from the KML. Any failure is
 * logged and the load returns null.
 */
package app.property;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loader to search for geometries contains the location of a suburb.
 */
public class SuburbBoundaryLoader extends AsyncTaskLoader<List<LatLng>> {
	private static final String TAG = AppLog.classTag(SuburbBoundaryLoader.class);

	private final RequestSender fetcher;
	/**
	 * One permit links requestBoundaryUrl to the callback: requestBoundaryUrl takes it, and the
	 * callback returns it. The second acquire in loadInBackground waits for the response, and the
	 * load returns it at its end.
	 */
	private final Semaphore loadPermit = new Semaphore(1);
	private final long boundaryId;

	/**
	 * The callback writes this and the loading thread reads it; the semaphore release and acquire
	 * order the write before the read.
	 */
	private String url;

	public SuburbBoundaryLoader(Context context, ApiClient apiClient, long boundaryId) {
		super(context);
		this.fetcher = new RequestSender(apiClient);
		this.boundaryId = boundaryId;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	public List<LatLng> loadInBackground() {
		InputStream input = null;
		HttpURLConnection conn = null;
		List<LatLng> list = null;
		try {
			requestBoundaryUrl();
			// This blocks until BoundaryUrlCallback has set url or reported an error.
			loadPermit.acquire();

			// After an error callback, url keeps its earlier value, null on the first load, which
			// then fails here and is logged.
			URL url = new URL(this.url);
			conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("Can't open connection to " + this.url);
			}

			input = new BufferedInputStream(conn.getInputStream());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(input, null);
			list = parseKml(parser);
		} catch (Exception e) {
			AppLog.errorWithCause(TAG, "Error while loading suburb boundaries", e);
		} finally {
			// The permit goes back for the next load.
			loadPermit.release();
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return list;
	}

	/**
	 * Read suburb boundaries from KML document.
	 *
	 * @return list of boundary data.
	 */
	private List<LatLng> parseKml(XmlPullParser parser) throws IOException, XmlPullParserException {
		List<LatLng> boundaries = new ArrayList<LatLng>();

		parser.nextTag();
		// The document must open with kml then Document; otherwise require throws and the load
		// yields null.
		parser.require(XmlPullParser.START_TAG, null, "kml");
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "Document");

		boolean found = false;
		// Stops at Document's end tag or after the first Placemark; later Placemarks are ignored.
		while (!found && parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (!parser.getName().equals("Placemark")) {
				skipElement(parser);
				continue;
			}

			// Each nested element must be the very next tag, so a Placemark whose first child is
			// not MultiGeometry makes require throw.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "MultiGeometry");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "Polygon");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "outerBoundaryIs");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "LinearRing");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "coordinates");

			String coordinates = parser.nextText();
			boundaries.addAll(parseCoordinates(coordinates));
			found = true;
		}

		return boundaries;
	}

	private Collection<? extends LatLng> parseCoordinates(String coordinates) {
		List<LatLng> ret = new ArrayList<LatLng>();

		if (!TextUtils.isEmpty(coordinates)) {
			for (String coordinate : coordinates.trim().split("\\s+")) {
				String[] tokens = coordinate.split(",");
				// KML lists longitude first: 174.7,-36.8,0 becomes LatLng(-36.8, 174.7), and any
				// altitude is ignored.
				ret.add(new LatLng(Double.parseDouble(tokens[1]), Double.parseDouble(tokens[0])));
			}
		}

		return ret;
	}

	private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Starts at depth 1 for the element already open and returns on its matching end tag, from
		// which the caller's next() moves on.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	private void requestBoundaryUrl() throws InterruptedException {
		try {
			loadPermit.acquire();

			HttpConfig.HttpMethod method = HttpConfig.HttpMethod.GET;
			HttpRequest request;
			try {
				// The request object comes from reflection: a class resolved by name and a static
				// method on it taking the HTTP method.
				Class<?> daoClass = ClassResolver.resolve("o.fi");
				Object[] paramList = new Object[] {method};
				Method m = daoClass.getMethod("\u02ca", HttpConfig.HttpMethod.class);
				request = (HttpRequest) m.invoke(null, paramList);
			} catch (Throwable err) {
				// Rethrowing the cause surfaces an exception raised inside the invoked method in
				// place of its reflective wrapper.
				throw err.getCause();
			}

			fetcher.send(ApiUrls.suburbBoundaryUrl(boundaryId), request, new BoundaryUrlCallback());
		} catch (Throwable undeclared) {
			throw SuburbBoundaryLoader.<RuntimeException>rethrow(undeclared);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is; the return type only
		// lets callers write throw.
		throw (T) thrown;
	}

	class BoundaryUrlCallback implements ResponseListener<String> {
		@Override
		public void onResponse(String response, NetResponse d) {
			// One leading and one trailing character are dropped when the response opens with a
			// quote, so a quoted abc becomes abc.
			if (response.startsWith("\"")) {
				url = response.substring(1, response.length() - 1);
			} else {
				url = response;
			}
			loadPermit.release();
		}

		@Override
		public void onError(Result<String> result) {
			// The permit is returned on error too, so the waiting load wakes and fails on the old
			// url.
			loadPermit.release();
		}
	}
}
