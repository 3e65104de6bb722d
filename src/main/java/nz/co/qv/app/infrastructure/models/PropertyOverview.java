/*
 * Holds one property record, read from JSON through the @SerializedName keys, and serves it as a
 * parcelable, clusterable map item. Besides plain getters, it derives a map position from latitude
 * and longitude. It derives a sale-recency code from the listing and last-sale dates, and
 * getMarkerIcon picks a marker drawable from that code. Equality and hashing use only qpid and
 * parcelId. displayLabel is the only field with a setter.
 */
package nz.co.qv.app.infrastructure.models;

import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Date;

import nz.co.qv.app.R;
import app.property.ClusterItem;
import app.property.DateTimeValue;
import com.google.gson.annotations.SerializedName;
import org.joda.time.Months;

public class PropertyOverview extends ParcelableModel implements ClusterItem, Cloneable, Serializable {
    /**
     * Rebuilds instances from the JSON string that ParcelableModel.writeToParcel stores.
     */
    public static final Parcelable.Creator<PropertyOverview> CREATOR = new ParcelableModel.ModelCreator<>(PropertyOverview.class);

    @SerializedName(value = "QPID")
    private long qpid;

    @SerializedName(value = "ListingId")
    private long listingId;

    @SerializedName(value = "ListingDate")
    private Date listingDate;

    @SerializedName(value = "ListingPrice")
    private String listingPrice;

    @SerializedName(value = "ListingUrl")
    private String listingUrl;

    @SerializedName(value = "Address")
    private String address;

    @SerializedName(value = "NumberOfBedrooms")
    private int bedrooms;

    @SerializedName(value = "NumberOfBathrooms")
    private int bathrooms;

    @SerializedName(value = "NumberOfCarparks")
    private int carparks;

    @SerializedName(value = "CapitalValue")
    private double capitalValue;

    @SerializedName(value = "LandAreaSquareMetres")
    private double landAreaSquareMetres;

    @SerializedName(value = "PhotoUrl")
    private String photoUrl;

    @SerializedName(value = "Latitude")
    private double latitude;

    @SerializedName(value = "Longitude")
    private double longitude;

    @SerializedName(value = "PropertyTypeID")
    private long propertyTypeId;

    @SerializedName(value = "LocalityId")
    private long localityId;

    @SerializedName(value = "ParcelID")
    private long parcelId;

    @SerializedName(value = "LastSaleDate")
    private Date lastSaleDate;

    @SerializedName(value = "LastSaleId")
    private long lastSaleId;

    private String displayLabel;

    public long getQpid() {
        return qpid;
    }

    public long getListingId() {
        return listingId;
    }

    public Date getListingDate() {
        return listingDate;
    }

    public String getListingPrice() {
        return listingPrice;
    }

    public String getListingUrl() {
        return listingUrl;
    }

    public String getAddress() {
        return address;
    }

    public int getBedrooms() {
        return bedrooms;
    }

    public int getBathrooms() {
        return bathrooms;
    }

    public int getCarparks() {
        return carparks;
    }

    public double getCapitalValue() {
        return capitalValue;
    }

    /**
     * The cast drops the fraction, so a stored 812.7 square metres is returned as 812.
     */
    public int getLandAreaSquareMetres() {
        return (int) landAreaSquareMetres;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getLocalityId() {
        return localityId;
    }

    public long getParcelId() {
        return parcelId;
    }

    public Date getLastSaleDate() {
        return lastSaleDate;
    }

    public long getLastSaleId() {
        return lastSaleId;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(this.latitude, this.longitude);
    }

    /**
     * Recency 4 gives sold5yrs and 2 gives soldsince. Anything else, including the 1 returned
     * whenever a listing date exists, gives the default marker icon.
     */
    public int getMarkerIcon() {
        switch (this.getSaleRecency()) {
            case 4:
                return R.drawable.sold5yrs;
            case 2:
                return R.drawable.soldsince;
            default:
                return R.drawable.default_marker_icon;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two overviews are equal when both qpid and parcelId match; listing, sale and location
        // fields are ignored. instanceof already rejects null.
        return (
                (o != null && o instanceof PropertyOverview)
                        &&
                        (
                                ((PropertyOverview)o).qpid == this.qpid
                                        &&
                                        ((PropertyOverview)o).parcelId == this.parcelId
                        )
        );
    }

    @Override
    public int hashCode() {
        // Uses the same two ids as equals, so equal objects hash alike. The long product is
        // truncated to int: qpid 3 and parcelId 7 give 210, and a zero id in either gives 0.
        return (int)(this.qpid * this.parcelId * 10L);
    }

    /**
     * Returns 1 whenever a listing date is present. Without one, it returns 4 when there is no
     * last sale date or when the sale is more than 12 whole months away, and 2 otherwise. For
     * example, a sale 13 months ago gives 4, while one 6 or exactly 12 months ago gives 2.
     */
    public int getSaleRecency() {
        if (this.listingDate == null) {
            if (this.lastSaleDate == null) { return 4; }
            DateTimeValue cLastSaleDate = new DateTimeValue(this.lastSaleDate.getTime()).plusMinutes(0).plusMillis(0);
            DateTimeValue cCompareDate = new DateTimeValue().plusMinutes(0).plusMillis(0);
            // Math.abs ignores direction, so a last sale date more than 12 months ahead of the
            // comparison date also gives 4.
            return (Math.abs(Months.monthsBetween(cCompareDate, cLastSaleDate).getMonths()) > 12)
                    ? 4
                    : 2;
        }
        return 1;
    }

}
