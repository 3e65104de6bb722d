/*
 * Wraps a list of property overviews, stored as passed and returned unchanged.
 */
package app.property;

import java.util.List;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class PropertyList {

    private final List<PropertyOverview> properties;

    public PropertyList(List<PropertyOverview> properties) {
        this.properties = properties;
    }

    public List<PropertyOverview> getProperties() {
        return properties;
    }
}
