package app.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

/**
 * Holds its own copy of the overviews; new ones show at once and take their order when a sort
 * finishes.
 */
public class PropertyListAdapter extends BaseAdapter implements SortedOverviewTask.SortCallback {

    private final LayoutInflater inflater;
    private final ArrayList<PropertyOverview> items;

    private boolean compact;

    public Object getItem(int position) {
        return this.getPropertyAt(position);
    }

    public PropertyListAdapter(Context context, boolean compact) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<PropertyOverview>();
        this.compact = compact;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PropertyOverview getPropertyAt(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are listing ids, so an id follows a property, not a position.
        return items.get(position).getListingId();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PropertyViewHolder viewHolder;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.item_property, parent, false);
            viewHolder = new PropertyViewHolder(view, compact);

        } else {
            // Reused rows are expected to carry their view holder as the view tag.
            viewHolder = (PropertyViewHolder) view.getTag();
        }

        viewHolder.bind(getPropertyAt(position));
        return view;
    }

    public void setProperties(List<PropertyOverview> overviews) {
        // A null list clears the rows. The rows show unsorted until the sort calls back.
        items.clear();

        if (overviews != null) {
            items.addAll(overviews);
        }
        notifyDataSetChanged();

        sortItems();
    }

    private SortedOverviewTask.SortOrder sortOrder = SortedOverviewTask.SortOrder.DATE;
    public void setSortOrder(SortedOverviewTask.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
        sortItems();
    }

    private void sortItems() {
        // The task gets the live items list and reports back through onPropertiesLoaded, which replaces
        // the contents and notifies.
        new SortedOverviewTask(sortOrder, items, this).execute();
    }

    @Override
    public void onPropertiesLoaded(List<PropertyOverview> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
}
