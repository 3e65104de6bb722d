/*
 * Gson model of a legal description, kept as strings; only the total area is converted, to a
 * Float, on each read.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegalDescription implements Serializable {

    @SerializedName(value = "Description")
    private String description;

    @SerializedName(value = "EstateType")
    private String estateType;

    @SerializedName(value = "EstateShare")
    private String estateShare;

    @SerializedName(value = "TotalArea")
    private String totalArea;

    public String getDescription() {
        return description;
    }

    public String getEstateType() {
        return estateType;
    }

    public String getEstateShare() {
        return estateShare;
    }

    public Float getTotalArea() {
        // Returns null for text that FavouriteUtils.isValidString rejects; accepted text that is
        // not a number makes Float.parseFloat throw NumberFormatException.
        return FavouriteUtils.isValidString(totalArea) ? Float.valueOf(Float.parseFloat(totalArea)) : null;
    }
}
