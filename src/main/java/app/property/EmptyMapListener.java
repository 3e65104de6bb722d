/*
 * A listener that ignores both callbacks; it serves as the fragment's default when no activity
 * listener is attached.
 */
package app.property;

import com.google.android.gms.maps.model.LatLngBounds;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

final class EmptyMapListener implements ContextualMapFragment.ContextualMapListener{
    public void onPropertySelected(PropertyOverview property) {
        // Pass 
    }

    public void onBoundsChanged(LatLngBounds bounds) {
        // Pass 
    }
}
