/*
 * Runs on the main thread after postOverviews posts it, and hands the layer's listener the
 * PropertyOverview of each property in the tapped badge, in the badge's own order.
 */
package app.property;

import java.util.List;

import app.property.BadgeClusterer.Badge;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

class MarkerOverviewRunnable implements Runnable {

	final PanoramaMarkerLayer panorama;
	final Badge marker;

	MarkerOverviewRunnable(PanoramaMarkerLayer panorama, Badge marker) {
		this.panorama = panorama;
		this.marker = marker;
	}

	@Override
	public void run() {
		// A null badge is skipped; the listener is read at run time.
		if (marker != null) {
			List<PropertyDistance> list = marker.getProperties();
			PropertyOverview[] overviews = new PropertyOverview[list.size()];
			for (int i = 0; i < list.size(); i++) {
				overviews[i] = list.get(i).getProperty();
			}
			panorama.listener.onOverviewsLoaded(overviews);
		}
	}
}
