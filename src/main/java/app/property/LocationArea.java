/*
 * Models an area row from JSON and can split an area that covers several reference ids into one
 * area per id; toString returns the display text.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocationArea {

    @SerializedName(value = "areaType")
    private int areaType;

    @SerializedName(value = "refId")
    private long[] refIds;

    @SerializedName(value = "rowOrder")
    private int rowOrder;

    @SerializedName(value = "displayText")
    private String displayText;

    public int getAreaType() {
        return areaType;
    }

    public String getDisplayText() {
        return displayText;
    }

    public long[] getRefIds() {
        return refIds;
    }

    @Override
    public String toString() {
        return displayText;
    }

    public List<LocationArea> splitByRef() {

        final List<LocationArea> locationAreas = new ArrayList<LocationArea>();
        // For refIds {7, 9} the result holds two copies with {7} and {9}, each keeping the row
        // order, type and text; an empty array yields an empty list, and null yields a list
        // holding this object.
        if (refIds != null && refIds.length >= 0) {
            for (long refId : refIds) {
                LocationArea area = new LocationArea();
                area.rowOrder = rowOrder;
                area.areaType = areaType;
                area.displayText = displayText;
                area.refIds = new long[]{refId};

                locationAreas.add(area);

            }
        } else {
            locationAreas.add(this);
        }

        return locationAreas;

    }
}
