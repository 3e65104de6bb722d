/*
 * One school on the map as a cluster item, with display text and a category derived from the
 * school type. getIconResource picks a zoned or unzoned drawable by keywords in the type and
 * records the category as a side effect, so getCategory returns null until the icon has been
 * requested. getLabelResource picks a zoned, not-zoned or no-info string from the zone text.
 */
package app.property;

import com.google.android.gms.maps.model.LatLng;

public class SchoolMarker implements ClusterItem {

  public enum SchoolCategory {
    CONTRIBUTING,
    PRIMARY,
    INTERMEDIATE,
    SECONDARY,
    COMPOSITE,
    SPECIAL,
    UNDEFINED
  }

  private final LatLng positionLatLng;
  private final String title;
  private final String address;
  private final String schoolType;
  private final String distanceText;
  private final String zone;
  private final int decile;
  private final int distanceMetres;

  /**
   * Not final because only getIconResource sets it; SchoolFilter.matches reads it through
   * getCategory.
   */
  private SchoolCategory category;

  public SchoolMarker(String title, String address, String type, String distanceText, String zone, int decile, double latitude,
                      double longitude, int distanceMetres) {
    this.title = title;
    this.address = address;
    this.schoolType = type;
    this.distanceText = distanceText;
    this.zone = zone;
    this.decile = decile;
    this.distanceMetres = distanceMetres;
    this.positionLatLng = new LatLng(latitude, longitude);
  }

  public String getTitle() {
    return title;
  }

  public String getAddress() {
    return address;
  }

  public String getSchoolType() {
    return schoolType;
  }

  public String getDistanceText() {
    return distanceText;
  }

  public int getDecile() {
    return decile;
  }

  public LatLng getLatLng() {
    return positionLatLng;
  }

  public String getZone() {
    return zone;
  }

  public int getDistanceMetres() {
    return distanceMetres;
  }

  public int getIconResource() {

    // -1 is returned when the type is null or contains no known keyword, and the category is then
    // left UNDEFINED.
    int resourceId = -1;

    category = SchoolCategory.UNDEFINED;

    if (schoolType != null) {

      // Keywords are tested in this order and the first hit wins, so a type containing both
      // "primary" and "secondary" counts as PRIMARY.
      if (schoolType.toLowerCase().contains("primary")) {

        resourceId = isInZone() ? R.drawable.ic_map_school_zone_primary : R.drawable.ic_map_school_primary;
        category = SchoolCategory.PRIMARY;

      } else if (schoolType.toLowerCase().contains("secondary")) {

        resourceId = isInZone() ? R.drawable.ic_map_school_zone_secondary : R.drawable.ic_map_school_secondary;
        category = SchoolCategory.SECONDARY;

      } else if (schoolType.toLowerCase().contains("special")) {

        resourceId = isInZone() ? R.drawable.ic_map_school_zone_special : R.drawable.ic_map_school_special;
        category = SchoolCategory.SPECIAL;

      } else if (schoolType.toLowerCase().contains("intermediate")) {

        resourceId = isInZone() ? R.drawable.ic_map_school_zone_intermediate : R.drawable.ic_map_school_intermediate;
        category = SchoolCategory.INTERMEDIATE;

      } else if (schoolType.toLowerCase().contains("composite")) {

        resourceId = isInZone() ? R.drawable.ic_map_school_zone_composite : R.drawable.ic_map_school_composite;
        category = SchoolCategory.COMPOSITE;

      } else if (schoolType.toLowerCase().contains("contributing")) {
        resourceId = isInZone() ? R.drawable.ic_map_school_zone_contributing : R.drawable.ic_map_school_contributing;
        category = SchoolCategory.CONTRIBUTING;
      }
    }

    return resourceId;
  }

  public int getLabelResource() {

    int resourceId;

    // A null zone gives the no-info label; any non-null zone without "in zone" counts as not
    // zoned.
    if (zone != null) {

      resourceId = isInZone() ? R.string.array_zoned : R.string.array_not_zoned;

    } else {

      resourceId = R.string.array_no_info;
    }

    return resourceId;
  }

  public SchoolCategory getCategory() {
    return category;
  }

  public boolean isInZone() {
    // This is a case-insensitive substring test, so "In Zone" matches and so does "Not In Zone".
    return zone != null && zone.toLowerCase().contains("in zone");
  }

  @Override
  public LatLng getPosition() {
    return positionLatLng;
  }
}
