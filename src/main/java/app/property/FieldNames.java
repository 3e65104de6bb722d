package app.property;

/**
 * Builds argument and extra keys that belong to one class, so two screens never share a key.
 */
public final class FieldNames {

    private FieldNames() {
    }

    /**
     * For example, BoundaryMapFragment and "EXTRA_SUBURB_ID" give
     * "app.property.BoundaryMapFragment.EXTRA_SUBURB_ID".
     */
    public static String of(Class<?> owner, String name) {
        return owner.getName() + "." + name;
    }
}
