/*
 * Sets a badge's selected flag on the main thread, as posted by notifySelected; a null badge is
 * ignored.
 */
package app.property;

import app.property.BadgeClusterer.Badge;

class SelectMarkerRunnable implements Runnable {

	final PanoramaMarkerLayer panorama;
	final Badge marker;
	final boolean selected;

	SelectMarkerRunnable(PanoramaMarkerLayer panorama, Badge marker, boolean selected) {
		this.panorama = panorama;
		this.marker = marker;
		this.selected = selected;
	}

	@Override
	public void run() {
		if (marker != null) {
			marker.setSelected(selected);
		}
	}
}
