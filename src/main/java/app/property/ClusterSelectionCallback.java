package app.property;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import app.property.cg;

class ClusterSelectionCallback implements cg.u2ca<PropertyOverview> {
    final PropertyMapFragment fragment;

    ClusterSelectionCallback(PropertyMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean ˊ(Cluster<PropertyOverview> cluster) {
        // The fragment opens the cluster's properties as a list and reports the click handled.
        return fragment.showClusterProperties(cluster);
    }
}
