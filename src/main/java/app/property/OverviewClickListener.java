/*
 * Forwards a tap on the overview card to the fragment, which opens the property currently shown
 * and passes along the tapped view.
 */
package app.property;

import android.view.View;

class OverviewClickListener implements View.OnClickListener {
    final PropertyMapFragment fragment;

    OverviewClickListener(PropertyMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openSelectedOverview(v);
    }
}
