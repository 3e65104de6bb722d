/*
 * Returns true for every marker click, reporting it handled without using the marker.
 */
package app.property;

class MarkerClickListener implements MapWrapper.OnMarkerClickListener {

    final BoundaryMapFragment owner;

    MarkerClickListener(BoundaryMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
}
