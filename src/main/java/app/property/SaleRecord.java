package app.property;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A sale record.
 *
 */
public class SaleRecord implements Serializable, Comparable {

    /**
     * The date the property sold.
     */
    @SerializedName(value = "SaleDate")
    private Date saleDate;

    /**
     * The sale gross sale price.
     */
    @SerializedName(value = "SalePriceGross")
    private String salePriceGross;

    /**
     * Orders by saleDate. Both records need a non-null sale date.
     */
    @Override
    public int compareTo(Object another) {
        return compareBySaleDate((SaleRecord) another);
    }

    public Date getSaleDate() {
        return saleDate;
    }

    /**
     * Returns null for text that FavouriteUtils rejects. Non-numeric text it accepts makes
     * parseDouble throw NumberFormatException.
     */
    public Double getSalePrice() {
        return FavouriteUtils.isValidString(salePriceGross) ? Double.parseDouble(salePriceGross) : null;
    }

    /**
     * Equality uses the sale date only. A record with a null date equals no record, not even
     * itself.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o != null && o instanceof SaleRecord) {
            SaleRecord other = (SaleRecord) o;
            equals = saleDate != null && saleDate.equals(other.saleDate);
        }
        return equals;
    }

    public int compareBySaleDate(SaleRecord another) {
        return saleDate.compareTo(another.getSaleDate());
    }

}
