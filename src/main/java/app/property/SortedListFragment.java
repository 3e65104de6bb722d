/*
 * Shows one kind of ContextualMapModel, schools or recently sold properties, as a list whose order
 * comes from a sort task chosen in a popup. The mode comes from the EXTRA_MODE argument. Models
 * come from the host through MapModelCallbacks: onResume pulls them when the list is empty, or
 * setModels pushes them. Pushed models show unsorted until refreshIfPending runs the sort; each
 * sort result replaces the adapter's items, and a tapped row's model goes back to the callbacks.
 */
package app.property;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.property.SearchMapActivity.ListMode;
import nz.co.qv.app.infrastructure.models.ContextualMapModel;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

/**
 * Displays items in a sorted fashion.
 */
public class SortedListFragment extends ListFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Stays the no-op set until attached to an activity that implements MapModelCallbacks, so
     * calls never hit null.
     */
    private MapModelCallbacks callbacks = NO_OP_CALLBACKS;
    private MapModelAdapter adapter;
    private SingleChoiceAdapter sortOptionsAdapter;
    private ListPopupWindow sortPopup;

    private ListMode mode;
    private TextView emptyText;
    /**
     * Set by setModels while unsorted models sit in the adapter; refreshIfPending or onResume
     * clears it.
     */
    private boolean pendingUpdate;

    private static final MapModelCallbacks NO_OP_CALLBACKS = new NoOpMapModelCallbacks();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is required, since it chooses the row layouts, the sort types and the models
        // requested.
        if (getArguments() == null || !getArguments().containsKey(ListTabsFragment.EXTRA_MODE)) {
            throw new IllegalArgumentException("Mode parameter is missing");
        }
        mode = (ListMode) getArguments().getSerializable(ListTabsFragment.EXTRA_MODE);
        adapter = new MapModelAdapter(getActivity(), mode);
        // The popup options and the default sort come from the enum that matches the mode, keeping
        // sortOption castable in loadSortedData.
        if (mode == ListMode.SCHOOLS) {
            sortOptionsAdapter = new SingleChoiceAdapter<>(getActivity(),
                    SchoolSortTask.SchoolSortOrder.values());
            adapter.sortOption = SchoolSortTask.SchoolSortOrder.NAME;
        } else {
            sortOptionsAdapter = new SingleChoiceAdapter<>(getActivity(),
                    SortedOverviewTask.SortOrder.values());
            adapter.sortOption = SortedOverviewTask.SortOrder.DATE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_sorted, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View header = view.findViewById(R.id.header);
        // The header moves with list scrolling; its height is set to actions_height below.
        ScrollTranslator translator = new ScrollTranslator(header);
        getListView().setOnScrollListener(translator);

        View anchor = view.findViewById(R.id.action_sort);
        anchor.setOnClickListener(this);

        sortPopup = new ListPopupWindow(getActivity());
        sortPopup.setAdapter(sortOptionsAdapter);
        // The popup spans the full screen width, is modal, and drops from the sort button.
        sortPopup.setWidth(getResources().getDisplayMetrics().widthPixels);
        sortPopup.setModal(true);
        sortPopup.setAnchorView(anchor);
        sortPopup.setOnItemClickListener(this);

        emptyText = (TextView) view.findViewById(R.id.summary_text);

        translator.setHeaderHeight(getResources().getDimensionPixelSize(R.dimen.actions_height));
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities without MapModelCallbacks keep the no-op callbacks, so the list stays empty.
        if (activity instanceof MapModelCallbacks) {
            callbacks = (MapModelCallbacks) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty adapter pulls models, so a resume doesn't discard items already sorted.
        // The sort is requested here, which is why the pending flag is cleared. If the callbacks
        // return null the list stays empty and the pull repeats on the next resume.
        if (adapter.getCount() == 0) {
            emptyText.setText(callbacks.getSummaryText(mode, true));
            adapter.setModels(callbacks.getModels(mode), true);
            pendingUpdate = false;
        }
    }

    @Override
    public void onDetach() {
        // Reset before super so nothing reaches the activity after it detaches.
        callbacks = NO_OP_CALLBACKS;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_sort:
                if (!sortPopup.isShowing()) {
                    sortPopup.show();
                }
                break;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ContextualMapModel model = adapter.getModel(position);
        callbacks.onModelSelected(model);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Order matters: the option is set before loadSortedData, which casts it for the task.
        adapter.sortOption = (SingleChoiceAdapter.ChoiceItem) sortOptionsAdapter.getItem(position);
        adapter.loadSortedData();
        sortOptionsAdapter.setSelectedIndex(position);
        sortPopup.dismiss();
    }

    public void refreshIfPending() {
        // Clearing the flag before sorting means repeated calls start at most one sort per
        // setModels.
        if (pendingUpdate) {
            pendingUpdate = false;
            adapter.loadSortedData();
        }
    }

    public void setModels(ContextualMapModel[] models) {
        // Pushed models appear in arrival order at once; sorting waits for refreshIfPending.
        adapter.setModels(models, false);
        pendingUpdate = true;
    }

    public void setEmptyMessage(String title) {
        // Overwrites the summary text that onResume set from getSummaryText.
        emptyText.setText(title);
    }

    /**
     * Host contract. getModels may return null, which the adapter turns into an empty list.
     */
    interface MapModelCallbacks {
        ContextualMapModel[] getModels(ListMode mode);

        void onModelSelected(ContextualMapModel model);

        String getSummaryText(ListMode mode, boolean schoolsOnly);
    }

    static class MapModelAdapter extends BaseAdapter
            implements SchoolSortTask.SchoolSortCallback, SortedOverviewTask.SortCallback {

        /**
         * The adapter's own list of model references; setModels copies into it rather than keeping
         * the caller's array.
         */
        private final List<ContextualMapModel> items;
        private final LayoutInflater inflater;
        private final ListMode mode;
        /**
         * Must be a SchoolSortOrder in SCHOOLS mode and a SortOrder otherwise, or loadSortedData
         * fails on the cast.
         */
        private SingleChoiceAdapter.ChoiceItem sortOption;

        private MapModelAdapter(Context c, ListMode mode) {
            this.mode = mode;
            inflater = LayoutInflater.from(c);
            items = new ArrayList<>();
        }

        /**
         * Clears, copies a non-null array and notifies before any sort, so unsorted rows show
         * first; a null array empties the list.
         */
        public void setModels(ContextualMapModel[] models, boolean sort) {
            items.clear();

            if (models != null) {
                items.addAll(Arrays.asList(models));
            }
            notifyDataSetChanged();

            if (sort) {
                loadSortedData();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getModel(position);
        }

        public ContextualMapModel getModel(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each adapter has one fixed mode, so a recycled view always carries the holder type
            // this mode needs.
            if (convertView == null) {
                if (mode == ListMode.SCHOOLS) {
                    convertView = inflater.inflate(R.layout.item_school, parent, false);
                    convertView.setTag(new SchoolViewHolder(convertView));
                } else {
                    convertView = inflater.inflate(R.layout.item_property, parent, false);
                    convertView.setTag(new PropertyViewHolder(convertView));
                }
            }

            if (mode == ListMode.SCHOOLS) {
                SchoolMarker search = items.get(position).getSearchResult();
                ((SchoolViewHolder) convertView.getTag()).bind(search);
            } else {
                PropertyOverview overview = items.get(position).getOverview();
                ((PropertyViewHolder) convertView.getTag()).bind(overview, true);
            }

            return convertView;
        }

        /**
         * Pulls the school or property out of each item and hands that list to a task with this
         * adapter as callback. The result comes back through onSchoolsLoaded or
         * onPropertiesLoaded.
         */
        private void loadSortedData() {
            if (mode == ListMode.SCHOOLS) {
                ArrayList<SchoolMarker> input = new ArrayList<>();
                for (ContextualMapModel model : items) {
                    input.add(model.getSearchResult());
                }
                new SchoolSortTask((SchoolSortTask.SchoolSortOrder) sortOption, input, this).execute();
            } else {
                ArrayList<PropertyOverview> input = new ArrayList<>();
                for (ContextualMapModel model : items) {
                    input.add(model.getOverview());
                }
                new SortedOverviewTask((SortedOverviewTask.SortOrder) sortOption, input, this).execute();
            }
        }

        @Override
        public void onSchoolsLoaded(List<SchoolMarker> models) {
            // Sorted results replace the items with fresh ContextualMapModel wrappers, so later
            // getModel calls return new objects, not the ones passed to setModels.
            items.clear();
            for (SchoolMarker search : models) {
                items.add(new ContextualMapModel(search));
            }
            notifyDataSetChanged();
        }

        @Override
        public void onPropertiesLoaded(List<PropertyOverview> models) {
            // Same replacement for properties, wrapping each sorted overview anew.
            items.clear();
            for (PropertyOverview overview : models) {
                items.add(new ContextualMapModel(overview));
            }
            notifyDataSetChanged();
        }
    }
}
