package app.property;

/**
 * Read-only mapping of PropertyTypeId and Description. It has no setters.
 */
public class PropertyType {
    /**
     * The numeric id of this property type.
     */
    @JsonKey(name = "PropertyTypeId")
    private long propertyTypeId;

    /**
     * The description of this property type.
     */
    @JsonKey(name = "Description")
    private String description;

    public long getPropertyTypeId() {
        return propertyTypeId;
    }

    public String getDescription() {
        return description;
    }
}
