/*
 * Shows the tapped property's card on the map fragment and slides the card overlay into view.
 */
package app.property;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

class ItemClickCallback implements ClusterManager.OnClusterItemClickListener<PropertyOverview> {
    final PropertyMapFragment fragment;

    ItemClickCallback(PropertyMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClusterItemClick(PropertyOverview property) {
        fragment.selectProperty(property);
        // Returns false, so the cluster manager is told the click was not consumed.
        return false;
    }
}
