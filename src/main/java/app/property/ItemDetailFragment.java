/*
 * Shows the RatingSummary passed in the fragment's arguments as a read-only list. onCreate reads
 * the summary and builds the adapter, and onViewCreated attaches it once the list view exists.
 * onActivityCreated records the screen in analytics. The adapter flattens the sections into one
 * row list, where a String is a section title and any other row is an entry.
 */
package app.property;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hazard details: each section of the RatingSummary in the arguments under its title, then its
 * entries, each entry's label coloured by its level.
 */
public class ItemDetailFragment extends ListFragment {

    /**
     * Resolves to "app.property.ItemDetailFragment.EXTRA_SUMMARY". If the arguments or the value
     * under this key are missing, the list is empty.
     */
    public static final String EXTRA_SUMMARY = FieldNames.of(ItemDetailFragment.class, "EXTRA_SUMMARY");

    private SummaryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        RatingSummary summary = args != null ? (RatingSummary) args.getSerializable(EXTRA_SUMMARY) : null;
        adapter = new SummaryAdapter(getActivity(), summary);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.NATURAL_HAZARDS_DETAILS);
    }

    /**
     * Rows are section titles (String) and entries (RatingEntry), in summary order.
     */
    static class SummaryAdapter extends BaseAdapter {
        private final Context context;
        private final List<Object> rows = new ArrayList<Object>();

        SummaryAdapter(Context context, RatingSummary summary) {
            this.context = context;
            // Each section adds one title row and then its entries. For example, sections of 2 and
            // 3 entries give 1 + 2 + 1 + 3 = 7 rows.
            if (summary != null) {
                for (RatingSummary.RatingSection section : summary.getSections()) {
                    rows.add(section.getTitle());
                    rows.addAll(section.getEntries());
                }
            }
        }

        @Override public int getCount() { return rows.size(); }
        @Override public Object getItem(int position) { return rows.get(position); }
        @Override public long getItemId(int position) { return position; }
        /**
         * The two view types, 0 for titles and 1 for entries, make the list hand back only a
         * recycled view of the same kind, so the casts in getView hold.
         */
        @Override public int getViewTypeCount() { return 2; }
        @Override public int getItemViewType(int position) { return rows.get(position) instanceof String ? 0 : 1; }
        /**
         * Every row is disabled, so no row takes taps or shows a selection.
         */
        @Override public boolean isEnabled(int position) { return false; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            LayoutInflater inflater = LayoutInflater.from(context);
            if (row instanceof String) {
                // The root of the title layout is used directly as the TextView.
                TextView header = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.list_item_detail, parent, false));
                header.setText((String) row);
                return header;
            }
            RatingSummary.RatingEntry entry = (RatingSummary.RatingEntry) row;
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_detail_row, parent, false);
            TextView label = (TextView) view.findViewById(R.id.label);
            label.setText(entry.getLabel(context.getResources()));
            label.setTextColor(context.getResources().getColor(entry.getColorRes()));
            // The value shows the description alone when the summary is null or empty; otherwise
            // it shows the description and the summary on two lines.
            String summary = entry.getSummary();
            ((TextView) view.findViewById(R.id.value)).setText(summary == null || summary.isEmpty()
                    ? entry.getDescription() : entry.getDescription() + "\n" + summary);
            return view;
        }
    }
}
