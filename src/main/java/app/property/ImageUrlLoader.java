/*
 * Fetches the image URL for a property off the main thread and hands it to a callback.
 * loadImageUrl starts a DownloadTask, which requests aerialImageryUrl for the qpid and reads
 * Main.Uri from the JSON reply. On success it passes that URL to ResultCallback.onUrlReady on the
 * main thread. Successive tasks share the connection field, so each new download first closes the
 * one before it.
 */
package app.property;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ImageUrlLoader {
    private static final String TAG = ImageUrlLoader.class.getName();

    private DownloadTask currentTask;
    private HttpURLConnection connection;
    private ResultCallback callback;

    public ImageUrlLoader(ResultCallback cb) {
        if (cb == null) {
            throw new NullPointerException("Callback cannot be null");
        }

        callback = cb;
    }

    public void loadImageUrl(long qpid) {
        // Cancelling the older task stops its onPostExecute from running, so only the latest
        // request can reach the callback.
        if (currentTask != null) {
            currentTask.cancel(true);
        }

        currentTask = new DownloadTask();
        currentTask.execute(qpid);
    }

    class DownloadTask extends AsyncTask<Long, Void, String> {
        private DownloadTask() {}

        @Override
        protected String doInBackground(Long... params) {
            return downloadImageUrl(params);
        }

        @Override
        protected void onPostExecute(String url) {
            onDownloaded(url);
        }

        protected String downloadImageUrl(Long... params) {
            try {
                // Exceptions here are ignored so that a failed close of the old connection never
                // blocks the new request.
                if (connection != null) {
                    InputStream in = connection.getInputStream();
                    in.close();
                    connection.disconnect();
                    connection = null;
                }
            } catch (Exception e) { }

            String url = null;
            try {
                String aerialImageryUrl = ApiUrls.aerialImageryUrl(params[0]);
                connection = (HttpURLConnection) new URL(aerialImageryUrl).openConnection();
                String body = NetUtils.fetchBody(connection);
                JSONObject json = new JSONObject(body);
                // A body such as {"Main":{"Uri":"x"}} yields "x". A missing key or bad JSON throws
                // and is logged, then the task is cancelled, so onPostExecute and the callback are
                // both skipped.
                url = json.getJSONObject("Main").getString("Uri");
            } catch (Exception e) {
                Log.e(TAG, "error-download-image", e);
                this.cancel(true);
            }
            return url;
        }

        protected void onDownloaded(String url) {
            if (url != null) {
                callback.onUrlReady(url);
            }
            Log.d(TAG, "downloaded url " + url);
        }


    }

    public interface ResultCallback {
        public void onUrlReady(String url);
    }
}
