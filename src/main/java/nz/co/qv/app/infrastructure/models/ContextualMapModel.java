/*
 * Wraps either a school marker or a property overview so that both can be used as one clustered
 * map item. Each constructor sets only one of the two fields, and getLatLng reads its position
 * from whichever is set, checking the school marker first.
 */
package nz.co.qv.app.infrastructure.models;

import com.google.android.gms.maps.model.LatLng;

import app.property.ClusterItem;
import app.property.SchoolMarker;

public class ContextualMapModel extends ParcelableModel implements ClusterItem {
    private SchoolMarker searchResult;
    private PropertyOverview overview;

    public ContextualMapModel(SchoolMarker searchResult) { this.searchResult = searchResult; }
    public ContextualMapModel(PropertyOverview overview) { this.overview = overview; }

    public SchoolMarker getSearchResult() {
        return searchResult;
    }

    public PropertyOverview getOverview() {
        return overview;
    }

    @Override
    public LatLng getLatLng() {
        return (searchResult != null) ? searchResult.getLatLng() : overview.getLatLng();
    }
}
