package app.property;

/**
 * Reveals the map in place of its progress view.
 */
class BoundaryZoomRunnable implements Runnable {

    final BoundaryMapFragment owner;

    BoundaryZoomRunnable(BoundaryMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UiUtils.crossFade(owner.mapView, owner.emptyView, true);
    }
}
