/*
 * Extends IndexListener with two map actions: zoom to bounds, and show a property overview for a
 * view.
 */
package app.property;

import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public interface PropertyMapListener extends IndexListener {
    void zoomToBounds(LatLngBounds bounds);

    void showOverview(View view, PropertyOverview overview);
}
