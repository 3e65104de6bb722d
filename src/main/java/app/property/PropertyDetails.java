package app.property;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

/**
 * Only propertyId is fixed. Every other part is null or false until its setter is called as data
 * loads.
 */
public class PropertyDetails implements Serializable {

    private final long propertyId;

    private String address;

    private String description;

    private String subtitle;

    private int position;

    private HistoryResult summary;

    private SchoolStats titleInfo;

    private String legalName;

    private SaleList saleHistory;

    private PropertyValuation valuation;

    private HazardCollection hazards;

    private String photoUrl;

    private boolean pending;

    private List<String> tags;

    private DateRange attachments;

    private Title improvements;

    private boolean flagged;

    private PropertyOverview overview;

    public PropertyDetails(long propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * property must be non-null. Its address is reformatted through setAddress.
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
     * Replaces the overview and also overwrites the address with the new property's reformatted
     * address.
     */
    public void setOverview(PropertyOverview property) {
        this.overview = property;
        setAddress(property.getAddress());
    }

    /**
     * Splits the address at its first comma onto two lines joined by CRLF, trimming the second
     * part. For example, "12 Main St, Springfield" becomes "12 Main St\r\nSpringfield". Later
     * commas stay in the text. No comma, or a comma in first place, keeps the text unchanged. A
     * trailing comma alone is dropped, so "12 Main St," becomes "12 Main St".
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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public HistoryResult getSummary() {
        return summary;
    }

    public void setSummary(HistoryResult summary) {
        this.summary = summary;
    }

    public void setTitleInfo(SchoolStats titleInfo) {
        this.titleInfo = titleInfo;
    }

    public SchoolStats getTitleInfo() {
        return titleInfo;
    }

    public SaleList getSaleHistory() {
        return saleHistory;
    }

    public void setSaleHistory(SaleList saleHistory) {
        this.saleHistory = saleHistory;
    }

    /**
     * Checks only for a non-null list, not for any sales in it.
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

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * A summary counts only when hasAnyItems reports data.
     */
    public boolean hasSummary() {
        return summary != null && summary.hasAnyItems();
    }

    /**
     * A valuation with purchased estimates but no current estimate makes this false.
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
     * True for any non-null collection, because HazardCollection.hasAnyItems always returns true.
     */
    public boolean hasHazards() {
        return hazards != null && hazards.hasAnyItems();
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public String getLegalName() {
        return legalName;
    }

    public Title getImprovements() {
        return improvements;
    }

    /**
     * Improvements count only when the title has a description.
     */
    public boolean hasImprovements() {
        return improvements != null && improvements.getTitleDescription() != null;
    }

    public DateRange getAttachments() {
        return attachments;
    }

    public void setAttachments(DateRange attachments) {
        this.attachments = attachments;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * The only setter for flagged, so it always changes together with improvements.
     */
    public void setImprovements(Title improvements, boolean flagged) {
        this.improvements = improvements;
        this.flagged = flagged;
    }

    /**
     * Backed by the photoUrl field.
     */
    public String getImageUrl() {
        return photoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.photoUrl = imageUrl;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
