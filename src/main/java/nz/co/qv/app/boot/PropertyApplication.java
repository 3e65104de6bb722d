package nz.co.qv.app.boot;

import android.app.Application;

/**
 * The application the manifest names: starts the bootstrapper before any screen opens.
 */
public class PropertyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Bootstrapper.INSTANCE.setContext(this);
        Bootstrapper.INSTANCE.initialize();
    }
}
