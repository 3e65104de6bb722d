/*
 * Cross-fades the boundary map in over its progress view once posted after the camera moves.
 */
package app.property;

class MapRevealRunnable implements Runnable {

    final BoundaryMapFragment owner;

    MapRevealRunnable(BoundaryMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UiUtils.crossFade(owner.mapView, owner.emptyView, true);
    }
}
