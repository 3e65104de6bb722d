/*
 * Holds one shared Android context and uses it to start app services: first the analytics
 * component, then a method found by reflection on a class looked up through ClassResolver.
 * setContext must be called before initialize, because both calls receive the stored context.
 */
package nz.co.qv.app.boot;

import android.content.Context;

import app.property.Analytics;
import app.property.ClassResolver;

public enum Bootstrapper {
    INSTANCE;

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void initialize() {
        try {
            Analytics.INSTANCE.initialize(context);

            // The field is read with a null receiver, so it must be static; its value is the
            // object that the method below is invoked on.
            Object target = ClassResolver.resolve("o.fi").getField("\u02ca").get((Object)null);
            Context appContext = this.context;

            try {
                Object[] arguments = new Object[]{appContext};
                ClassResolver.resolve("o.fi").getMethod("\u02ca", new Class[]{Context.class}).invoke(target, arguments);
            } catch (Throwable invocationError) {
                // Rethrows the cause of the reflective failure instead of the wrapper, so the
                // outer handler passes on the invoked method's own exception.
                throw invocationError.getCause();
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
