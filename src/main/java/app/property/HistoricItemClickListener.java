/*
 * Turns a tap on a row of the history list into opening the property details screen. The
 * activity's adapter maps the flat list position to a section and an item index so headers can be
 * skipped. The row id is then used to look up the cached overview, which is sent with its qpid to
 * the details activity. The tapped item index is also stored in the activity's listPosition, which
 * the activity saves and later reapplies.
 */
package app.property;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.ui.property.PropertyDetailsActivity;

class HistoricItemClickListener implements AdapterView.OnItemClickListener {

    final PropertyHistoryActivity activity;

    HistoricItemClickListener(PropertyHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        int section = activity.adapter.getSectionIndex(position);
        int itemPosition = activity.adapter.getItemIndexInSection( position);
        // Section headers have a negative item position and are not clickable.
        if (itemPosition >= 0) {
            openOverview(parent, itemView, section, itemPosition, id);
        }
    }

    public void openOverview(AdapterView<?> parent, View itemView, int section, int itemPosition, long id) {
        // The id is the one the adapter's getItemId gave this row, a qpid. Only overviews already
        // reported to the adapter are in its map, so tapping a row whose overview has not loaded
        // does nothing.
        PropertyOverview overview = activity.adapter.getOverview(id);
        if (overview != null) {
            Intent intent = new Intent(activity, PropertyDetailsActivity.class);
            intent.putExtra(PropertyOverviewFragment.extraOverview, (Parcelable) overview);
            intent.putExtra(PropertyOverviewFragment.extraPropertyId, overview.getQpid());
            activity.startActivity(intent);
            // The stored value is the index within the section, not the flat list position.
            activity.listPosition = itemPosition;
        }
    }
}
