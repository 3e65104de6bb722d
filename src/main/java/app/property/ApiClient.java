package app.property;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's request queue: Volley's queue over HTTP, with a disk cache in the app's cache folder.
 */
public class ApiClient extends RequestQueue {
    public ApiClient(Context context) {
        super(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        start();
    }
}
