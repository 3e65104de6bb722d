package app.property;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups nearby properties into the badges of the camera view: properties whose bearings and
 * distances from the viewer are close share one badge.
 */
public class BadgeClusterer {

	/** Bearings at most this many degrees apart share a badge. */
	static final float MAX_BEARING_GAP = 10f;
	/** Distances at most this many metres apart share a badge. */
	static final float MAX_DISTANCE_GAP = 10f;

	/**
	 * Each property joins the first badge whose first property is close enough to it, else starts
	 * a new one. The badge holding the origin's first property stays selected.
	 */
	public static List<Badge> createBadges(List<PropertyDistance> properties, Badge origin) {
		List<Badge> badges = new ArrayList<Badge>();
		long selectedId = origin != null && !origin.properties.isEmpty() ? origin.properties.get(0).getPropertyId() : -1;
		for (PropertyDistance property : properties) {
			Badge badge = null;
			for (Badge candidate : badges) {
				PropertyDistance first = candidate.properties.get(0);
				if (Math.abs(bearingGap(first.getBearing(), property.getBearing())) <= MAX_BEARING_GAP
						&& Math.abs(first.getResults()[0] - property.getResults()[0]) <= MAX_DISTANCE_GAP) {
					badge = candidate;
					break;
				}
			}
			if (badge == null) {
				badge = new Badge();
				badges.add(badge);
			}
			badge.properties.add(property);
			if (property.getPropertyId() == selectedId) {
				badge.selected = true;
			}
		}
		return badges;
	}

	/** The signed difference from a to b in degrees, between -180 and 180. */
	static float bearingGap(float a, float b) {
		return ((b - a) % 360 + 540) % 360 - 180;
	}

	/**
	 * A group of properties drawn as one badge at their mean bearing. The projected screen point
	 * is set on each frame and used for hit tests.
	 */
	public static class Badge {
		private final List<PropertyDistance> properties = new ArrayList<PropertyDistance>();
		private volatile boolean selected;
		private float[] position;

		public List<PropertyDistance> getProperties() {
			return properties;
		}

		public int getCount() {
			return properties.size();
		}

		/** The properties' shared sale recency (1, 2 or 4), or 0 when they differ. */
		public int getType() {
			int type = properties.get(0).getProperty().getSaleRecency();
			for (PropertyDistance property : properties) {
				if (property.getProperty().getSaleRecency() != type) {
					return 0;
				}
			}
			return type;
		}

		/** The mean bearing of the properties, in degrees clockwise from north. */
		public float getHeading() {
			float first = properties.get(0).getBearing();
			float sum = 0;
			for (PropertyDistance property : properties) {
				sum += bearingGap(first, property.getBearing());
			}
			return first + sum / properties.size();
		}

		/** The mean distance as a share of the search radius, times 10 GL units. */
		public float getDistance() {
			float sum = 0;
			for (PropertyDistance property : properties) {
				sum += property.getResults()[0] / property.getScale();
			}
			return sum * 10 / properties.size();
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		/** The selected badge is the one the direction overlay points to. */
		public boolean isSelectable() {
			return selected;
		}

		/** Takes the window point (x, y from the bottom, depth) of the badge. */
		public void updatePosition(float[] projected) {
			position = projected;
		}

		/** True when (x, y) lies in the size-wide square around the badge, in front of the camera. */
		public boolean hitTest(float x, float y, float size) {
			float[] p = position;
			return p != null && p[2] < 1 && Math.abs(x - p[0]) <= size / 2 && Math.abs(y - p[1]) <= size / 2;
		}
	}
}
