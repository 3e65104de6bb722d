/*
 * Bridges the school request's replies to the loader: a successful reply goes to
 * querySchoolDetails, while an error is logged and ends the load with a null delivery.
 */
package app.property;

import android.util.Log;

class SchoolResultCallback implements ResponseListener<SchoolListLoader.SchoolRef[]> {
    final SchoolListLoader loader;

    SchoolResultCallback(SchoolListLoader aLoader) {
        loader = aLoader;
    }

    @Override
    public void onResponse(SchoolListLoader.SchoolRef[] data, NetResponse res) {
        loader.querySchoolDetails(data);
    }

    @Override
    public void onError(Result<SchoolListLoader.SchoolRef[]> result) {
        Log.d(SchoolListLoader.logTag, "connection error: " + result.getErrorMessage());
        loader.deliverSchools(null);
    }
}
