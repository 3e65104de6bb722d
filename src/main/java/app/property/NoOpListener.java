/*
 * Listener whose zoom, overview and page callbacks do nothing, so callers can invoke them without
 * checking for null.
 */
package app.property;

import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

final class NoOpListener implements PropertyMapListener {

  @Override public void zoomToBounds(LatLngBounds bounds) {}
  @Override public void showOverview(View view, PropertyOverview overview) {}
  @Override public void selectPage(int position) {}
}
