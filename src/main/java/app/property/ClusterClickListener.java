/*
 * Opens the owning fragment's list screen when a property cluster is tapped, returning its
 * consumed flag to the cluster manager.
 */
package app.property;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

class ClusterClickListener implements ClusterManager.OnClusterClickListener<PropertyOverview> {
    final ContextualMapFragment owner;

    ClusterClickListener(ContextualMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClusterClick(Cluster<PropertyOverview> cluster) {
        return owner.openClusterList(cluster);
    }
}
