package app.property;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import app.property.cg;

class ClusterClickListener implements cg.u2ca<PropertyOverview> {
    final ContextualMapFragment owner;

    ClusterClickListener(ContextualMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean ˊ(Cluster<PropertyOverview> cluster) {
        // Opens the cluster's properties as a list. Returning true marks the click as handled.
        return owner.openClusterList(cluster);
    }
}
