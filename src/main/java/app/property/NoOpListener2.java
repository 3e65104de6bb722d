package app.property;

import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

/**
 * Ignores every callback. The fragment uses it whenever no activity listener is attached.
 */
final class NoOpListener2 implements PropertyMapListener {

    @Override
    public void showOverview(View view, PropertyOverview property) {
    }

    @Override
    public void zoomToBounds(LatLngBounds bounds) {
    }

    @Override
    public void selectPage(int ratioOffset) {
    }
}
