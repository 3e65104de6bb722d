/*
 * Records in preferences that schools were imported once an import reports success, whatever the
 * count, even zero. Errors are ignored and leave the flag unset.
 */
package app.property;

import nz.co.qv.app.ui.PropertySearchActivity;

public class SchoolImportListener implements SchoolImporter.ImportListener {
    private final PropertySearchActivity activity;

    public SchoolImportListener(PropertySearchActivity upstream) {
        activity = upstream;
    }

    @Override
    public void onImported(int count) {
        PrefUtils.setSchoolImported(activity);
    }

    @Override
    public void onError(Exception e) {
        // no-op
    }
}
