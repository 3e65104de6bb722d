/*
 * Forwards a tap on a marker cluster to the fragment, which opens the cluster's properties on a
 * new screen and reports the click as handled.
 */
package app.property;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

class ClusterSelectionCallback implements ClusterManager.OnClusterClickListener<PropertyOverview> {
    final PropertyMapFragment fragment;

    ClusterSelectionCallback(PropertyMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClusterClick(Cluster<PropertyOverview> cluster) {
        return fragment.showClusterProperties(cluster);
    }
}
