/*
 * Holds map search filters and turns them into a query URL. Callers start from the default or one
 * of the static factories and chain the setters, each of which returns this. They then call
 * buildUrl with a base URL. A zero numeric filter means unset, and buildUrl leaves that parameter
 * out, while includeForSale and the four bounds are always sent. copy and clone give an
 * independent copy through Object.clone, and the object is parcelled as JSON through
 * ParcelableModel.
 */
package nz.co.qv.app.infrastructure.models;

import android.net.Uri;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Calendar;

import app.property.DateFormats;
import app.property.PriceRange;

@SuppressWarnings({"CloneDoesntCallSuperClone", "WeakerAccess"})
public class SearchCriteria extends ParcelableModel implements Cloneable {
    public static final Parcelable.Creator<SearchCriteria> CREATOR = new ParcelableModel.ModelCreator<>(SearchCriteria.class);

    // A bit set read by hasListingType. buildUrl checks bit 1 for includeForSale and bit 2 for
    // lastSaleDateFrom; the default value 1 sets only the first bit.
    private int listingTypes = 1;
    private int rvFrom,
                rvTo,
                pricingFrom,
                pricingTo,
                floorAreaRangeFrom,
                floorAreaRangeTo,
                landAreaRangeFrom,
                landAreaRangeTo,
                bedroomsFrom,
                bedroomsTo;

    // Zero until setBounds is called, so a criteria without bounds sends a zero-sized box at
    // latitude 0 and longitude 0.
    private double  north = 0d,
                    south = 0d,
                    west = 0d,
                    east = 0d;
    private long propertyTypeId;
    private boolean soldOnly, excludeNullSales;
    // How many months back from today lastSaleDateFrom reaches; it is used only in the branch of
    // buildUrl that does not exclude for-sale results and is not sold-only.
    private int lastSaleMonths = 12;

    @Override
    public Object clone() {
        return copy();
    }

    // soldOnly sends buildUrl into the branch that caps sales with lastSaleDateTo and, unless
    // excludeNullSales is also set, adds includeNullSales.
    public static SearchCriteria soldOnlyCriteria() {
        SearchCriteria c = new SearchCriteria();
        c.soldOnly = true;
        return c;
    }

    // excludeNullSales matters only on the lastSaleDateTo branch of buildUrl, where it stops
    // includeNullSales from being added.
    public static SearchCriteria excludeNullSalesCriteria() {
        SearchCriteria c = new SearchCriteria();
        c.excludeNullSales = true;
        return c;
    }

    // Stores the northeast corner as north and east and the southwest corner as south and west;
    // getBounds rebuilds the same box from these.
    public SearchCriteria setBounds(LatLngBounds bounds) {
        this.north = bounds.northeast.latitude;
        this.south = bounds.southwest.latitude;
        this.east = bounds.northeast.longitude;
        this.west = bounds.southwest.longitude;
        return this;
    }

    public SearchCriteria setListingTypes(int listingTypes) {
        this.listingTypes = listingTypes;
        return this;
    }

    public SearchCriteria setRvFrom(int rvFrom) {
        this.rvFrom = rvFrom;
        return this;
    }

    public SearchCriteria setRvTo(int rvTo) {
        this.rvTo = rvTo;
        return this;
    }

    public SearchCriteria setPricingTo(int pricingTo) {
        this.pricingTo = pricingTo;
        return this;
    }

    public SearchCriteria setBedroomsFrom(int bedroomsFrom) {
        this.bedroomsFrom = bedroomsFrom;
        return this;
    }

    public SearchCriteria setBedroomsTo(int bedroomsTo) {
        this.bedroomsTo = bedroomsTo;
        return this;
    }

    public SearchCriteria setFloorAreaRangeFrom(int floorAreaRangeFrom) {
        this.floorAreaRangeFrom = floorAreaRangeFrom;
        return this;
    }

    public SearchCriteria setFloorAreaRangeTo(int floorAreaRangeTo) {
        this.floorAreaRangeTo = floorAreaRangeTo;
        return this;
    }

    public SearchCriteria setLandAreaRangeFrom(int landAreaRangeFrom) {
        this.landAreaRangeFrom = landAreaRangeFrom;
        return this;
    }

    public SearchCriteria setLandAreaRangeTo(int landAreaRangeTo) {
        this.landAreaRangeTo = landAreaRangeTo;
        return this;
    }

    public SearchCriteria setPricingFrom(int pricingFrom) {
        this.pricingFrom = pricingFrom;
        return this;
    }

    public SearchCriteria setPropertyTypeId(long propertyTypeId) {
        this.propertyTypeId = propertyTypeId;
        return this;
    }

    public SearchCriteria setLastSaleMonths(int months) {
        this.lastSaleMonths = months;
        return this;
    }

    public int getListingTypes() {
        return listingTypes;
    }

    // True only when every bit of listingType is set. With listingTypes 3, both 1 and 2 match;
    // with 1, asking for 2 fails. A mask of 0 always matches.
    public boolean hasListingType(int listingType){
        return ((listingTypes & listingType) == listingType);
    }

    public int getRvFrom() { return rvFrom; }

    public int getRvTo() { return rvTo; }

    public int getPricingFrom() { return pricingFrom; }

    // Used by buildUrl for pricingFilterTo. For example, pricingFrom 300000 and pricingTo 400000
    // send 399999 as the upper price.
    int getAdjustedPricingTo() {
        // Equal bounds or an open-ended upper range keep the original value.
        if (this.pricingFrom == this.pricingTo
                || this.pricingTo == PriceRange.R_ANY.getValue()
                || this.pricingTo == PriceRange.R_5_PLUS.getValue()) { return this.pricingTo; }
        else { return ((this.pricingTo - 1)); }
    }

    public int getPricingTo() { return pricingTo; }

    public int getBedroomsFrom() { return bedroomsFrom; }

    public int getBedroomsTo() { return bedroomsTo; }

    public int getFloorAreaRangeFrom() { return floorAreaRangeFrom; }

    public int getFloorAreaRangeTo() { return floorAreaRangeTo; }

    public int getLandAreaRangeFrom() { return landAreaRangeFrom; }

    public int getLandAreaRangeTo() { return landAreaRangeTo; }

    public long getPropertyTypeId() { return propertyTypeId; }

    public int getLastSaleMonths() { return lastSaleMonths; }

    public LatLngBounds getBounds() {
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    public String buildUrl(String baseUrl, boolean excludeForSale) {
        Uri.Builder b = Uri.parse(baseUrl).buildUpon();

        //noinspection NewApi
        b.appendQueryParameter("includeForSale", String.valueOf(!excludeForSale && this.hasListingType(1)));

        boolean shouldAppendSaleToDate = false;
        // With for-sale results allowed and soldOnly off, bit 2 asks for sales from lastSaleMonths
        // ago onward. Otherwise, sales are capped at 12 months ago, whatever lastSaleMonths or bit
        // 2 hold, and the flag is set for includeNullSales.
        if (!excludeForSale && !this.soldOnly) {
            if (this.hasListingType(2)) {
                Calendar minDate = Calendar.getInstance();
                // Adding a negative month count steps back from the current time in the default
                // time zone. With the default of 12, this is the same date one year earlier, with
                // the year adjusted by Calendar.
                minDate.add(Calendar.MONTH, -this.lastSaleMonths);
                //noinspection NewApi
                b.appendQueryParameter("lastSaleDateFrom", DateFormats.API.formatCalendar(minDate));
            }
        } else {
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.MONTH, -12);
            //noinspection NewApi
            b.appendQueryParameter("lastSaleDateTo", DateFormats.API.formatCalendar(maxDate));
            shouldAppendSaleToDate = true;
        }

        // Each range filter is sent only when non-zero, so an explicit lower bound of zero can
        // never be sent.
        if (this.rvFrom != 0) {
            //noinspection NewApi
            b.appendQueryParameter("rvFrom", String.valueOf(this.rvFrom));
        }

        if (this.rvTo != 0) {
            //noinspection NewApi
            b.appendQueryParameter("rvTo", String.valueOf(this.rvTo));
        }

        if (this.pricingFrom != 0) {
            //noinspection NewApi
            b.appendQueryParameter("pricingFilterFrom", String.valueOf(this.pricingFrom));
        }

        // The zero test uses the raw pricingTo, but the value sent is the adjusted one from
        // getAdjustedPricingTo.
        if (this.pricingTo != 0) {
            //noinspection NewApi
            b.appendQueryParameter("pricingFilterTo", String.valueOf(this.getAdjustedPricingTo()));
        }

        if (this.bedroomsFrom != 0) {
            //noinspection NewApi
            b.appendQueryParameter("bedroomsFrom", String.valueOf(this.bedroomsFrom));
        }

        if (this.bedroomsTo != 0) {
            //noinspection NewApi
            b.appendQueryParameter("bedroomsTo", String.valueOf(this.bedroomsTo));
        }

        if (this.propertyTypeId != 0) {
            //noinspection NewApi
            b.appendQueryParameter("propertyTypeId", String.valueOf(this.propertyTypeId));
        }

        if (this.floorAreaRangeFrom != 0) {
            //noinspection NewApi
            b.appendQueryParameter("floorAreaRangeFrom", String.valueOf(this.floorAreaRangeFrom));
        }

        if (this.floorAreaRangeTo != 0) {
            //noinspection NewApi
            b.appendQueryParameter("floorAreaRangeTo", String.valueOf(this.floorAreaRangeTo));
        }

        if (this.landAreaRangeFrom != 0) {
            //noinspection NewApi
            b.appendQueryParameter("landAreaRangeFrom", String.valueOf(this.landAreaRangeFrom));
        }

        if (this.landAreaRangeTo != 0) {
            //noinspection NewApi
            b.appendQueryParameter("landAreaRangeTo", String.valueOf(this.landAreaRangeTo));
        }

        //noinspection NewApi
        b.appendQueryParameter("south", String.valueOf(this.south));
        //noinspection NewApi
        b.appendQueryParameter("west", String.valueOf(this.west));
        //noinspection NewApi
        b.appendQueryParameter("north", String.valueOf(this.north));
        //noinspection NewApi
        b.appendQueryParameter("east", String.valueOf(this.east));

        // Also ask for properties that have no recorded sale
        if (shouldAppendSaleToDate && !this.excludeNullSales) { b.appendQueryParameter("includeNullSales", String.valueOf(true)); }

        return b.toString();
    }

    // Object.clone copies every field, and all of them are primitives, so the copy shares no state
    // with the original. The catch prints the trace and leaves null, but that path is not reached
    // while the class implements Cloneable.
    public SearchCriteria copy() {
        SearchCriteria resultCrit = null;
        try {
            resultCrit = (SearchCriteria) super.clone();
        } catch (CloneNotSupportedException e) { e.printStackTrace(); }

        return resultCrit;
    }
}
