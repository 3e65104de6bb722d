/*
 * Collects what is shown about one property, filled in piece by piece through setters after
 * construction: construction details, valuations, sale history, hazards, title, photos and the
 * overview. The property id is fixed at construction, and every other field starts null, false or
 * 0 until set. The has methods each apply their own rule to say whether a part is present.
 * setAddress rewrites the address into two lines whenever it is set, including from an overview.
 */
package app.property;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class PropertyDetails implements Serializable {

    private final long propertyId;

    private String address;

    private String wallConstruction;

    private String roofConstruction;

    private int buildingAge;

    private HistoryResult ratingValuations;

    private SchoolStats suburbStats;

    private String suburbName;

    private SaleList saleHistory;

    private PropertyValuation valuation;

    private HazardCollection hazards;

    private String baseRate;

    private boolean pending;

    private List<String> photoUrls;

    private IndexedRv indexedRv;

    private Title title;

    private boolean titleSubscribed;

    private PropertyOverview overview;

    public PropertyDetails(long propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * The overview must be non-null; its qpid becomes the property id and its address is
     * reformatted.
     */
    public PropertyDetails(PropertyOverview property) {
        this.propertyId = property.getQpid();
        this.overview = property;
        setAddress(property.getAddress());
    }

    public long getPropertyId() {
        return propertyId;
    }

    public PropertyOverview getOverview() {
        return overview;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Replaces the overview and reformats its address; the property id keeps its constructor value
     * even if the new overview has another qpid.
     */
    public void setOverview(PropertyOverview property) {
        this.overview = property;
        setAddress(property.getAddress());
    }

    /**
     * Splits only at the first comma: "12 Main St, Springfield, North" becomes "12 Main St" and
     * "Springfield, North" joined by CRLF. A trailing comma, as in "12 Main St,", is dropped with
     * no line break. Null, empty text or a comma at index 0 leaves the text as given.
     */
    void setAddress(String address) {
        this.address = address;
        if (!TextUtils.isEmpty(address)) {
            int index = address.indexOf(",");
            if (index > 0) {
                StringBuilder b = new StringBuilder();
                b.append(address.substring(0, index));
                if (index + 1 != address.length()) {
                    b.append("\r\n");
                    b.append(address.substring(index + 1).trim());
                }
                this.address = b.toString();
            }

        }
    }

    public void setWallConstruction(String wallConstruction) {
        this.wallConstruction = wallConstruction;
    }

    public String getWallConstruction() {
        return wallConstruction;
    }


    public void setRoofConstruction(String roofConstruction) {
        this.roofConstruction = roofConstruction;
    }

    public String getRoofConstruction() {
        return roofConstruction;
    }

    public HistoryResult getRatingValuations() {
        return ratingValuations;
    }

    public void setRatingValuations(HistoryResult ratingValuations) {
        this.ratingValuations = ratingValuations;
    }

    public void setSuburbStats(SchoolStats suburbStats) {
        this.suburbStats = suburbStats;
    }

    public SchoolStats getSuburbStats() {
        return suburbStats;
    }

    public SaleList getSaleHistory() {
        return saleHistory;
    }

    public void setSaleHistory(SaleList saleHistory) {
        this.saleHistory = saleHistory;
    }

    /**
     * Checks only for a non-null list object, not whether it holds any sales.
     */
    public boolean hasSaleHistory() {
        return saleHistory != null;
    }

    public PropertyValuation getValuation() {
        return valuation;
    }

    public void setValuation(PropertyValuation valuation) {
        this.valuation = valuation;
    }

    public void setBuildingAge(int buildingAge) {
        this.buildingAge = buildingAge;
    }

    public int getBuildingAge() {
        return buildingAge;
    }

    /**
     * Rating valuations count only when hasAnyItems reports data.
     */
    public boolean hasRatingValuations() {
        return ratingValuations != null && ratingValuations.hasAnyItems();
    }

    /**
     * Only a current estimate counts; a valuation with purchased estimates but no current one
     * gives false.
     */
    public boolean hasValuation() {
        return valuation != null && valuation.hasCurrent();
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public HazardCollection getHazards() {
        return hazards;
    }

    public void setHazards(HazardCollection hazards) {
        this.hazards = hazards;
    }

    /**
     * HazardCollection.hasAnyItems returns true for any instance, so this is true whenever hazards
     * has been set to a non-null value.
     */
    public boolean hasHazards() {
        return hazards != null && hazards.hasAnyItems();
    }

    public void setSuburbName(String suburbName) {
        this.suburbName = suburbName;
    }

    public String getSuburbName() {
        return suburbName;
    }

    public Title getTitle() {
        return title;
    }

    /**
     * A title counts only when it has a description.
     */
    public boolean hasTitle() {
        return title != null && title.getTitleDescription() != null;
    }

    public IndexedRv getIndexedRv() {
        return indexedRv;
    }

    public void setIndexedRv(IndexedRv indexedRv) {
        this.indexedRv = indexedRv;
    }

    public boolean isTitleSubscribed() {
        return titleSubscribed;
    }

    /**
     * The only setter for titleSubscribed, so it always changes together with the title.
     */
    public void setTitle(Title title, boolean titleSubscribed) {
        this.title = title;
        this.titleSubscribed = titleSubscribed;
    }

    public String getBaseRate() {
        return baseRate;
    }

    public void setBaseRate(String baseRate) {
        this.baseRate = baseRate;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    /**
     * The list is stored as passed, so later changes by the caller show through getPhotoUrls.
     */
    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }
}
