package app.property;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * A loader whose work runs on a background thread, as Android's AsyncTaskLoader runs it.
 */
public abstract class BaseLoader<D> extends AsyncTaskLoader<D> {
    public BaseLoader(Context context) {
        super(context);
    }
}
