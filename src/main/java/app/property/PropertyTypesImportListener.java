/*
 * Records in preferences that property types were imported once an import reports success,
 * whatever the count, even zero. Errors are ignored and leave the flag unset.
 */
package app.property;

import nz.co.qv.app.ui.PropertySearchActivity;

public class PropertyTypesImportListener implements PropertyTypeImporter.ImportListener {
	private final PropertySearchActivity activity;

	public PropertyTypesImportListener(PropertySearchActivity upstream) {
		activity = upstream;
	}

	@Override
	public void onImported(int numImported) {
		PrefUtils.setPropertyTypesImported(activity);
	}

	@Override
	public void onError(Exception e) {
		// no-op
	}
}
