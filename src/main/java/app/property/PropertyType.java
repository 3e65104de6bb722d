package app.property;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only mapping of PropertyTypeId and Description. It has no setters.
 */
public class PropertyType {
    /**
     * The numeric id of this property type.
     */
    @SerializedName(value = "PropertyTypeId")
    private long propertyTypeId;

    /**
     * The description of this property type.
     */
    @SerializedName(value = "Description")
    private String description;

    public long getPropertyTypeId() {
        return propertyTypeId;
    }

    public String getDescription() {
        return description;
    }
}
