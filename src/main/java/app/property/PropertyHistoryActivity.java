/*
 * Lists the user's favourite, purchased or recently viewed properties, picked by the HistoricType
 * in the launching intent. onCreate binds the header and list, then starts a CursorLoader whose
 * URI depends on that type. Each finished cursor goes to an AsyncTask that builds DateGroup
 * sections off the UI thread. Recent views are split into day labels; the other types become one
 * "N homes" section. The task then hands the groups to HistoricAdapter and cross-fades the list
 * in. The adapter fills rows from a qpid-keyed overview cache, which HistoricItemClickListener
 * also reads. listPosition survives recreation through the saved state and is applied when the
 * list is shown.
 */
package app.property;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class PropertyHistoryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    enum HistoricType {
        FAVORITES,
        PURCHASES,
        RECENT_VIEW,
    }

    private static final String EXTRA_LIST_POSITION = "extra-list_position";
    private static final int HISTORY_LOADER_ID = 1002;
    /**
     * -1 means no saved position: onSaveInstanceState then stores nothing and showList skips
     * setSelection.
     */
    private static final int LIST_POSITION_EMPTY = -1;

    private RequestSender presenter;

    private HistoricType historicType;
    /**
     * Package-visible so HistoricItemClickListener can map positions and look up overviews.
     */
    HistoricAdapter adapter;
    private SectionedListView listView;
    private View contentView;
    private View bottomBar;

    /**
     * Written by HistoricItemClickListener, saved in onSaveInstanceState and restored in onCreate.
     */
    int listPosition;

    /**
     * The type extra is required; onCreate throws IllegalArgumentException when it is absent.
     */
    public static Intent newIntent(
            Context context,
            HistoricType historicType) {
        Intent intent = new Intent(context, PropertyHistoryActivity.class);
        intent.putExtra(PropertyHistoryActivity.EXTRA_TYPE, historicType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        if (getIntent() == null || !getIntent().hasExtra(EXTRA_TYPE)) {
            throw new IllegalArgumentException("The historic type is not selected");
        }
        setContentView(R.layout.qv_activity_historic);
        presenter = new RequestSender(fi.ˊ.ˎ());
        listPosition = LIST_POSITION_EMPTY;
        getActionBar().show();
        historicType = (HistoricType) getIntent().getSerializableExtra(EXTRA_TYPE);

        adapter = new HistoricAdapter(this);

        bottomBar = findViewById(R.id.qv_list_controls_panel);
        bottomBar.setVisibility(View.GONE);
        bottomBar.findViewById(R.id.qv_list_kebab_menu).setOnClickListener(this);

        contentView = findViewById(R.id.qv_activity_content);
        View emptyView = findViewById(android.R.id.empty);
        listView = (SectionedListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HistoricItemClickListener(this));
        UiUtils.crossFade(contentView, listView, false);
        listView.setEmptyView(emptyView);

        switch (historicType) {
            case FAVORITES:
                setTitle(R.string.qv_menu_item_favourites);
                break;
            case PURCHASES:
                setTitle(R.string.qv_menu_item_purchases);
                break;
            case RECENT_VIEW:
                setTitle(R.string.qv_menu_item_recently_viewed);
                break;
        }
        bindHeader();

        // A saved position replaces the -1 set above; the key exists only when a real position was
        // saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_LIST_POSITION)) {
            listPosition = savedInstanceState.getInt(EXTRA_LIST_POSITION);
        }
        // restartLoader discards any earlier loader with this id, so each creation runs a fresh
        // query.
        getLoaderManager().restartLoader(HISTORY_LOADER_ID, null, this);
    }

    private void bindHeader() {
        ImageView icon = (ImageView) findViewById(R.id.qv_historic_icon);
        TextView title = (TextView) findViewById(R.id.qv_historic_title);
        TextView description = (TextView) findViewById(R.id.qv_historic_description);
        TextView createButton = (TextView) findViewById(R.id.qv_historic_create_button);
        createButton.setText(R.string.qv_text_done);
        createButton.setOnClickListener(this);

        switch (historicType) {
            case FAVORITES:
                icon.setImageResource(R.drawable.qv_filter_favourite_highlighted);
                title.setText(R.string.qv_text_heart_property);
                description.setText(formatTextWithImage(R.string.qv_text_heart_property_instruction));
                Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.FAVOURITES);
                break;
            case PURCHASES:
                icon.setImageResource(R.drawable.qv_badge_deal);
                title.setText(R.string.qv_text_the_first_property_i_purchased);
                description.setText(R.string.qv_text_the_first_property_i_purchased_instruction);
                Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.PURCHASES_LIST);
                break;
            case RECENT_VIEW:
                icon.setImageResource(R.drawable.qv_badge_home_red);
                title.setText(R.string.qv_text_see_properties_youve_viewed);
                description.setText(R.string.qv_text_see_properties_youve_viewed_instruction);
                Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.RECENTLY_VIEWED);
                break;
        }
    }

    // Replaces the "{image}" placeholder in the string with an inline heart icon.
    private CharSequence formatTextWithImage(int resId) {
        // Only the first "{image}" is covered. The placeholder text stays in the string, and the
        // span draws the icon over exactly its seven characters. Text without the placeholder
        // comes back as a plain SpannableString.
        String TEMPLATE = "{image}";
        String text = getString(resId);
        int imageStart = text.indexOf(TEMPLATE);
        SpannableString res = new SpannableString(text);
        if (imageStart >= 0) {
            res.setSpan(new ImageSpan(this, R.drawable.qv_props_heart_dark, DynamicDrawableSpan.ALIGN_BASELINE),
                    imageStart, imageStart + TEMPLATE.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return res;
    }

    @Override
    protected int currentItemId() {
        // Each type returns its own fixed id.
        switch (historicType) {
            case RECENT_VIEW:
                return 4;
            case FAVORITES:
                return 2;
            case PURCHASES:
                return 3;
        }

        return 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listPosition != LIST_POSITION_EMPTY)
            outState.putInt(EXTRA_LIST_POSITION, listPosition);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sortOrder = null;
        Uri uri = null;
        switch (historicType) {
            case FAVORITES:
                sortOrder = "date DESC";
                uri = PropertyContracts.PropertyHolderContract.favouritesUri();
                break;
            case PURCHASES:
                sortOrder = "date DESC";
                uri = PropertyContracts.PurchaseContract.groupedByPropertyUri();
                break;
            case RECENT_VIEW:
                sortOrder = "date DESC";
                uri = PropertyContracts.PropertyHolderContract.recentViewsUri();
                break;
        }
        return new CursorLoader(this,
                uri,
                null,
                null,
                null,
                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared raw, so the cursor arrives as Object and is cast here.
        onHistoryLoaded(loader, (Cursor) data);
    }

    /**
     * Each finished load starts a new task. That task's result replaces all groups in the adapter.
     */
    public void onHistoryLoaded(Loader<Cursor> loader, Cursor data) {
        AsyncTask<Cursor, ?, ?> task;

        switch (historicType) {
            case RECENT_VIEW:
                task = new GroupByDateTask();
                break;

            default:
                task = new HomeCountTask();
                break;
        }
        task.execute(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only the groups are dropped; cached overviews stay in the adapter's map.
        adapter.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qv_list_kebab_menu:
                UiUtils.crossFade(listView, bottomBar, true);
                adapter.notifyDataSetChanged();
                break;
            case R.id.qv_historic_create_button:
                // The header's button, labelled done, just closes the screen.
                finish();
                break;
        }
    }

    /**
     * Section and row data come from groups, which also serves as the lock for reading and
     * replacing it. overviews caches loaded properties by qpid and keeps them across setGroups and
     * clear. The adapter passes itself to each row holder twice: as the overview listener and as
     * the result callback.
     */
    class HistoricAdapter extends SectionedAdapter implements OverviewViewHolder.OverviewListener, ResultCallback {
        private final LayoutInflater inflater;
        private final List<DateGroup> groups;
        private final Map<Long, PropertyOverview> overviews;

        public HistoricAdapter(Context context) {
            groups = new ArrayList<DateGroup>();
            inflater = LayoutInflater.from(context);
            overviews = new HashMap<Long, PropertyOverview>();
        }

        public PropertyOverview getOverview(long qpid) {
            // Returns null until onOverviewAvailable has delivered that qpid.
            return overviews.get(qpid);
        }

        @Override
        public Object getItem(int section, int position) {
            // The item is the boxed row id (a qpid), not the overview.
            return getChildIdBoxed(section, position);
        }

        public Long getChildIdBoxed(int section, int i) {
            return getItemId(section, i);
        }

        // A negative child position stands for the section header itself.
        @Override
        public long getItemId(int section, int childPosition) {
            synchronized (groups) {
                // For example, a section holding ids [42, 17] returns 17 for child 1 and -1 for
                // the header.
                return childPosition >= 0 ? groups.get(section).ids.get(childPosition) : -1;
            }
        }

        @Override
        public int computeSectionCount() {
            synchronized (groups) {
                return groups.size();
            }
        }

        @Override
        public int computeSectionItemCount(int section) {
            synchronized (groups) {
                return groups.get(section).ids.size();
            }
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            OverviewViewHolder holder;
            // A reused row must carry its holder as its tag, because the reuse branch below casts
            // getTag straight to OverviewViewHolder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.qv_row_saved_property, parent, false);
                convertView.findViewById(R.id.qv_property_comingspace).setVisibility(View.GONE);
                holder = new OverviewViewHolder(convertView, presenter, this, this);
            } else {
                holder = (OverviewViewHolder) convertView.getTag();
            }

            long qpid = getItemId( section, position);
            // A cached overview is shown at once. Otherwise the holder loads it by qpid, and the
            // result reaches the cache through onOverviewAvailable.
            if (overviews.containsKey(qpid)) {
                holder.showOverview(overviews.get(qpid));
            } else {
                holder.loadOverview(qpid);
            }

            return convertView;
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.qv_row_date_section, parent, false);
            }
            TextView sectionName = (TextView) convertView.findViewById(R.id.qv_property_section_name);
            DateGroup group = groups.get(section);
            sectionName.setText(group.label);
            return convertView;
        }

        public void setGroups(List<DateGroup> groups) {
            // The lists are copied into the existing one, so the lock object never changes.
            // Passing null leaves the adapter empty. The change is announced after the lock is
            // released.
            synchronized (this.groups) {
                this.groups.clear();
                if (groups != null) {
                    this.groups.addAll(groups);
                }
            }
            notifyDataSetChanged();
        }

        public void clear() {
            synchronized (groups) {
                groups.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public void onOverviewAvailable(PropertyOverview overview) {
            // Keyed by qpid; a later overview for the same property replaces the earlier one.
            overviews.put(overview.getQpid(), overview);
        }

        @Override
        public void onResult(Result result) {
            // The bottom bar is faded back to the list only while the list is not GONE.
            if (listView.getVisibility() != View.GONE)
                UiUtils.crossFade(bottomBar, listView, true);
        }
    }

    /**
     * Builds day sections for recent views. Rows arrive newest first because of the loader's sort
     * order.
     */
    class GroupByDateTask extends AsyncTask<Cursor, Void, List<DateGroup>> {

        private GroupByDateTask() {
        }

        @Override
        protected List<DateGroup> doInBackground(Cursor... params) {
            return groupByDate(params);
        }

        @Override
        protected void onPostExecute(List<DateGroup> dateGroups) {
            updateAdapter(dateGroups);
        }

        /**
         * A new group starts whenever a row's label differs from the previous row's. For example,
         * rows dated today, today and two days ago give "Today" [a, b] and "2 days ago" [c]. Equal
         * labels only merge when they are adjacent, which the date-descending sort arranges.
         */
        protected List<DateGroup> groupByDate(Cursor... params) {
            Cursor data = params[0];
            int idColumn = data.getColumnIndex(BaseColumns._ID);
            int dateColumn = data.getColumnIndex("date");

            List<DateGroup> groups = new ArrayList<DateGroup>();
            DateGroup current = null;
            while (data.moveToNext()) {
                long id = data.getLong(idColumn);
                String dateString = data.getString(dateColumn);
                long millis = PropertyContracts.parseDate(dateString).getTime();
                String label = formatDateLabel(millis);
                if (current == null || !label.equals(current.label)) {
                    current = new DateGroup();
                    current.label = label;
                    groups.add(current);
                }
                current.ids.add(id);
            }
            return groups;
        }

        protected void updateAdapter(List<DateGroup> groups) {
            adapter.setGroups(groups);
            showList();
        }

        private long daysSince(long time) {
            // Whole elapsed days, counted as milliseconds divided by 86,400,000 and truncated. So
            // 30 hours ago gives 1, not a calendar-day difference.
            return (System.currentTimeMillis() - time) / (24 * 60 * 60 * 1000);
        }

        private String formatDateLabel(long time) {
            long days = daysSince(time);
            // 0 days gives "Today", 1 gives "Yesterday", and 2 or 3 give "N days ago". Anything
            // from 4 days up shows the full date.
            if (days == 0) {
                return "Today";
            }
            if (days == 1) {
                return "Yesterday";
            }
            if (days < 4) {
                return days + " days ago";
            }
            return DateFormats.FULL.formatMillis(time);
        }
    }

    /**
     * Puts every row of the cursor into one section whose label counts the homes.
     */
    class HomeCountTask extends AsyncTask<Cursor, Void, List<DateGroup>> {

        private HomeCountTask() {
        }

        @Override
        protected List<DateGroup> doInBackground(Cursor... params) {
            return countHomes(params);
        }

        @Override
        protected void onPostExecute(List<DateGroup> dateGroups) {
            updateAdapter(dateGroups);
        }

        protected List<DateGroup> countHomes(Cursor... params) {
            Cursor data = params[0];
            int idColumn = data.getColumnIndex(BaseColumns._ID);


            List<DateGroup> groups = new ArrayList<DateGroup>();
            DateGroup current = new DateGroup();

            while (data.moveToNext()) {
                long id = data.getLong(idColumn);
                current.ids.add(id);
            }
            int count = current.ids.size();
            // An empty cursor yields no groups, so the list stays empty and shows its empty view.
            // For example, 1 row gives "1 home" and 3 rows give "3 homes".
            if (count > 0) {
                if (count == 1) {
                    current.label = "1 home";
                } else {
                    current.label = count + " homes";
                }
                groups.add(current);
            }
            return groups;
        }

        protected void updateAdapter(List<DateGroup> groups) {
            adapter.setGroups(groups);
            showList();
        }
    }

    /**
     * One list section: label is its header text, and ids holds the rows' _ID values in cursor
     * order, used everywhere as property qpids.
     */
    class DateGroup {
        String label;
        final ArrayList<Long> ids = new ArrayList<Long>();
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    private void showList() {
        // The saved position is selected before the list fades in.
        if (listPosition != LIST_POSITION_EMPTY) {
            listView.setSelection(listPosition);
        }
        UiUtils.crossFade(listView, contentView, true);
    }

    /**
     * Static, so newIntent and onCreate can use it despite its place at the end.
     */
    private static final String EXTRA_TYPE = "extra-historic-type";

}
