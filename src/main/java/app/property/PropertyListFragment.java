/*
 * Lists property overviews with a sort-order popup and a header view that is handed to a
 * ScrollTranslator fed by the list's scroll events. onCreate builds both adapters from the
 * arguments. onViewCreated wires the popup, header and list and shows any properties passed in the
 * arguments, and showProperties can replace them later. Row taps go to the host activity when it
 * implements PropertyMapListener and otherwise to a listener that ignores them. Picking a sort
 * order updates the popup's selection and re-sorts the property adapter.
 */
package app.property;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class PropertyListFragment extends ListFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener {

  public static final String ARG_PROPERTIES = FieldNames.of(PropertyListFragment.class, "properties");
  public static final String ARG_SHOW_AERIAL_IMAGE = FieldNames.of(PropertyListFragment.class, "show-aerial-image");

  /**
   * Holds no state and is shared by all instances; it keeps listener non-null and is restored on
   * detach so the old activity is no longer called.
   */
  private static final PropertyMapListener NO_OP_LISTENER = new NoOpListener();

  private TextView summaryView;

  private ListPopupWindow listPopup;
  private SingleChoiceAdapter<SortedOverviewTask.SortOrder> filterAdapter;
  private PropertyListAdapter propertyAdapter;

  private PropertyMapListener listener = NO_OP_LISTENER;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Missing arguments or a missing flag both mean no aerial images.
    boolean showImage = getArguments() != null && getArguments().getBoolean(ARG_SHOW_AERIAL_IMAGE, false);

    propertyAdapter = new PropertyListAdapter(getActivity(), showImage);
    filterAdapter = new SingleChoiceAdapter<>(getActivity(), SortedOverviewTask.SortOrder.values());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_property_search_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // filter picker

    View filterView = view.findViewById(R.id.filterPicker);
    filterView.setOnClickListener(this);

    listPopup = new ListPopupWindow(getActivity());
    listPopup.setAdapter(filterAdapter);
    // The popup spans the full screen width in pixels instead of the anchor view's width.
    listPopup.setWidth(getResources().getDisplayMetrics().widthPixels);
    listPopup.setModal(true);
    listPopup.setAnchorView(filterView);
    listPopup.setOnItemClickListener(this);

    View headerView = view.findViewById(R.id.overlay_header);
    ScrollTranslator translator = new ScrollTranslator(headerView);

    summaryView = (TextView) view.findViewById(R.id.span_summary);

    setListAdapter(propertyAdapter);
    getListView().setOnScrollListener(translator);

    int headerSize = getResources().getDimensionPixelSize(R.dimen.overlay_list_header_height);
    translator.setHeaderHeight(headerSize);

    // in case we have any args
    Bundle args = getArguments();
    // The bundle must hold an ArrayList of PropertyOverview under this key; the cast checks only
    // the ArrayList type, not its elements.
    if (args != null && args.containsKey(ARG_PROPERTIES)) {
      ArrayList<PropertyOverview> properties = (ArrayList<PropertyOverview>) args.getSerializable(ARG_PROPERTIES);
      showProperties(new PropertyList(properties));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Invalidating the data on resume makes the list rebind its rows each time the fragment
    // returns to the foreground.
    propertyAdapter.notifyDataSetInvalidated();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Activities that do not implement the interface leave the no-op listener in place.
    if (activity instanceof PropertyMapListener) {
      listener = (PropertyMapListener) activity;
    }
  }

  @Override
  public void onDetach() {
    listener = NO_OP_LISTENER;
    super.onDetach();
  }

  /**
   * Null clears the adapter and blanks the summary; otherwise the adapter gets the list and the
   * summary text is built from it. Must run after onViewCreated, because summaryView is only set
   * there.
   */
  public void showProperties(PropertyList properties) {

    String summary = "";

    if (properties != null) {
      List<PropertyOverview> results = properties.getProperties();
      propertyAdapter.setProperties(results);
      summary = UiUtils.getResultsSummary(getActivity(), results, false);
    } else {
      propertyAdapter.setProperties(null);
    }

    summaryView.setText(summary);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {

    super.onListItemClick(l, v, position, id);

    // The click position is used directly as the adapter index.
    PropertyOverview overview = propertyAdapter.getPropertyAt(position);
    listener.showOverview(v, overview);
  }

  @Override
  public void onClick(View v) {
    // Only the filter picker is handled, and a popup that is already showing is not shown again.
    switch (v.getId()) {
      case R.id.filterPicker:
        if (!listPopup.isShowing()) {
          listPopup.show();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The filter adapter was built from SortOrder.values(), so the item at the clicked position is
    // the chosen sort order.
    filterAdapter.setSelectedIndex(position);
    propertyAdapter.setSortOrder(filterAdapter.getItem(position));
    listPopup.dismiss();
  }
}
