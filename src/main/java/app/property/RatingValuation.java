package app.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Ordering uses valuationDate while equals uses valuationId. Two valuations on the same date
 * therefore compare as 0 even when they are not equal.
 */
public class RatingValuation implements Serializable, Comparable {

    /**
     * The numeric id of the rating valuation.
     */
    @SerializedName(value = "RatingValuationId")
    private int valuationId;

    /**
     * The valuation date.
     */
    @SerializedName(value = "ValuationDate")
    private Date valuationDate;

    /**
     * The building floor area.
     */
    @SerializedName(value = "BuildingFloorArea")
    private String floorArea;

    /**
     * The land area.
     */
    @SerializedName(value = "LandArea")
    private String landArea;

    /**
     * The land value.
     */
    @SerializedName(value = "LandValue")
    private String landValue;

    /**
     * The capital value.
     */
    @SerializedName(value = "CapitalValue")
    private String capitalValue;

    @Override
    public int compareTo(Object another) {
        return compareByDate((RatingValuation) another);
    }

    public Date getValuationDate() {
        return valuationDate;
    }

    /**
     * Returns null for text that FavouriteUtils rejects. Non-numeric text it accepts makes
     * parseDouble throw NumberFormatException.
     */
    public Double getLandValue() {
        return FavouriteUtils.isValidString(landValue) ? Double.parseDouble(landValue) : null;
    }

    /**
     * Uses parseInt, so decimal text such as "120.5" throws NumberFormatException instead of
     * returning null.
     */
    public Integer getFloorArea() {
        return FavouriteUtils.isValidString(floorArea) ? Integer.parseInt(floorArea) : null;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o != null && o instanceof RatingValuation) {
            RatingValuation another = (RatingValuation) o;
            equals = valuationId == another.valuationId;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return valuationId;
    }

    /**
     * Both valuations need a non-null valuationDate.
     */
    public int compareByDate(RatingValuation another) {

        return this.valuationDate.compareTo(another.valuationDate);

    }
}
