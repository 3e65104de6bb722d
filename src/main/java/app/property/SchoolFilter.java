/*
 * Filters school markers by an optional set of categories and an optional in-zone requirement. An
 * empty filter matches every marker, and isActive reports whether either condition is set.
 */
package app.property;

import java.util.ArrayList;
import java.util.List;

import app.property.SchoolMarker.SchoolCategory;

@SuppressWarnings("WeakerAccess")
public class SchoolFilter {

  private boolean requireInZone;

  private final List<SchoolCategory> categories;

  public SchoolFilter() {
    this.categories = new ArrayList<>();
  }

  public void addCategory(SchoolCategory category) {
    this.categories.add(category);
  }

  public void clearCategories() {
    this.categories.clear();
  }

  public void setRequireInZone(boolean zoneOnly) {
    this.requireInZone = zoneOnly;
  }

  public boolean isActive() {
    return !categories.isEmpty() || requireInZone;
  }

  public boolean matches(SchoolMarker marker) {

    boolean result = true;

    // With categories set, a marker must equal one of them, and the zone check then applies on
    // top: categories {PRIMARY} plus in-zone passes only in-zone primary schools.
    if (!categories.isEmpty()) {

      result = false;
      for (SchoolCategory category : categories) {
        if (marker.getCategory() == category) {
          result = true;
          break;
        }
      }
    }

    if (requireInZone) {
      result = result && marker.isInZone();
    }

    return result;
  }
}
