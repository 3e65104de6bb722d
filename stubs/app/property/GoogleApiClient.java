// Stand-in for Google Play services' GoogleApiClient, under the name the app uses in app.property
// (Play services is not served here). Connecting succeeds where Android's LocationManager exists
// (see PlayServicesUtil) and reports to the callbacks on the main thread, as the real client does.
package app.property;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The api argument is ignored, unlike Play services, where only the APIs added here can be
         * used through the client.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    final Context context;
    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context.getApplicationContext();
        this.builder = builder;
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Whether the connect succeeds comes from PlayServicesUtil on the device; no
                // connection to Play services is made.
                int code = PlayServicesUtil.isAvailable(context);
                connected = code == ConnectionResult.SUCCESS;
                if (connected) {
                    for (ConnectionCallbacks callback : builder.callbacks) {
                        callback.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : builder.failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(code, null));
                    }
                }
            }
        });
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
