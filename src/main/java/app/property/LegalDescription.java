package app.property;

import java.io.Serializable;

/**
 * The total area is kept as text and parsed only when read.
 */
public class LegalDescription implements Serializable {

    @JsonName(value = "Description")
    private String description;

    @JsonName(value = "EstateType")
    private String estateType;

    @JsonName(value = "EstateShare")
    private String estateShare;

    @JsonName(value = "TotalArea")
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

    /**
     * Null when the text is absent or invalid. Non-numeric text throws NumberFormatException.
     */
    public Float getTotalArea() {
        return StringChecks.isValidString(totalArea) ? Float.valueOf(Float.parseFloat(totalArea)) : null;
    }
}
