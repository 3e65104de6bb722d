/*
 * Blocking HTTP GET helpers, plus small result-code and file-name helpers. fetchBody refuses to
 * run on the main thread. It then sets the headers and method, connects through getResponseCode,
 * and reads a 200 body into a string. fetchUrl opens the connection for a URL string and passes it
 * to fetchBody.
 */
package app.property;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetUtils {
    public static String fetchBody(HttpURLConnection conn) throws IOException {
        // Network I/O here blocks, so a call on the main looper fails fast with
        // IllegalStateException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method should be called from a thread");
        }
        String response = null;
        // read timeout only, 10 seconds
        conn.setReadTimeout(10000);
        Map<String, String> coreHeaders = fi.ˏ();
        for (String key : coreHeaders.keySet()) {
            String value = coreHeaders.get(key);
            conn.addRequestProperty(key, value);
        }
        // Headers and method must be set before getResponseCode, which opens the connection;
        // changing the request after that fails.
        conn.setRequestMethod("GET");
        int responseCode = conn.getResponseCode();
        // Codes of 300 and above throw an IOException naming the code. Any code below 300 other
        // than 200, such as 204, returns null without reading a body.
        if (responseCode >= 300) {
            throw new IOException("Response code: " + responseCode);
        } else if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream in = conn.getInputStream();
            try {
                byte[] buff = new byte[4096];
                ByteArrayOutputStream builder = new ByteArrayOutputStream();
                int bytesRead;
                while ((bytesRead = in.read(buff)) != -1) {
                    // The whole body is decoded once, with the platform default charset, after the
                    // last chunk of up to 4096 bytes is read.
                    builder.write(buff, 0, bytesRead);
                }
                response = builder.toString();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        return response;
    }

    public static String fetchUrl(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        return fetchBody((HttpURLConnection) url.openConnection());
    }

    public static int getResultCode(Result result) {
        // Returns the error's status code, or -1 when there is no result or the result has no
        // error.
        return (result != null && result.getError() != null) ? result.getError().getStatusCode() : -1;
    }

    public static String imageFileName(int imageSide, boolean ext) {
        // Turns the zero-based index into a one-based name: imageFileName(0, true) gives
        // "Image1.jpg" and imageFileName(2, false) gives "Image3".
        return ext ? ("Image" + (imageSide + 1) + ".jpg") : ("Image" + (imageSide + 1));
    }
}
