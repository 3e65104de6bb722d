package app.property;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import app.property.cg;

class ItemClickCallback implements cg.u2cb<PropertyOverview> {
    final PropertyMapFragment fragment;

    ItemClickCallback(PropertyMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean ˊ(PropertyOverview property) {
        fragment.selectProperty(property);
        // Returns false after showing the card, unlike cluster clicks, which return true.
        return false;
    }
}
