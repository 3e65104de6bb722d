/*
 * Shows the property panel for a tapped single property by wrapping it in a ContextualMapModel,
 * then reports the click as not consumed.
 */
package app.property;

import nz.co.qv.app.infrastructure.models.ContextualMapModel;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

class ClusterItemClickListener implements ClusterManager.OnClusterItemClickListener<PropertyOverview> {
    final ContextualMapFragment owner;

    ClusterItemClickListener(ContextualMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClusterItemClick(PropertyOverview item) {
        owner.showModelPanel(new ContextualMapModel(item));

        // Not consumed
        return false;
    }
}
