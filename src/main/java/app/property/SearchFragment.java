/*
 * Edits a SearchCriteria through toggles and spinners and hands it to the hosting IndexListener.
 * Criteria arrive as fragment arguments, but setCriteria copies them into the views only after the
 * property type loader delivers its cursor, because the property type spinner can only select an
 * id once its adapter holds that row. Each minimum spinner trims the option list of its paired
 * maximum spinner through SpinnerSelectionListener, while filterFlags and lastSaleMonths track the
 * toggles. Show results and clear both read the views back into the same criteria object with
 * buildCriteria(true) before asking the listener to change page.
 */
package app.property;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.qv.app.infrastructure.models.SearchCriteria;

/**
 Filter form that edits a {@link SearchCriteria}.
 */
public class SearchFragment extends Fragment
		implements LoaderManager.LoaderCallbacks, View.OnClickListener {

	/**
	 * Toggles for the listing types; onFilterFlagClicked maps them, in this order, to bits 1, 2
	 * and 4 of filterFlags.
	 */
	private static final int[] toggleIds = {
			R.id.toggle_sold,
			R.id.toggle_last_sale,
			R.id.toggle_for_sale
	};

	/**
	 * Last sale period buttons; the button at index i stands for 3 * 2^i months, so 3, 6 and 12.
	 */
	private static final int[] lastSaleIds = {
		R.id.toggle_room_count_03,
		R.id.toggle_room_count_06,
		R.id.toggle_room_count_09,
	};

	/**
	 * Argument keys written by newInstance and read back in onViewCreated.
	 */
	private static final String criteriaKey = FieldNames.of(SearchFragment.class, "EXTRA_CRITERIA");
	private static final String hideTypeKey = FieldNames.of(SearchFragment.class, "EXTRA_HIDE_SEARCH_TYPE");

	/**
	 * Never null: it starts as the static no-op listener, which is initialised with the class
	 * before any instance exists, and onDetach restores it, so notifyListener calls it without a
	 * check.
	 */
	private IndexListener listener = noOpListener;

	/**
	 * String resource id that showPendingMessage shows once; -1 means nothing is pending.
	 */
	private int pendingMessageId = -1;

	private Spinner rvMinSpinner;
	private Spinner rvMaxSpinner;

	private ArrayAdapter<NumericOption> rvMinAdapter;
	private ArrayAdapter<NumericOption> rvMaxAdapter;

	private Spinner minPriceSpinner;
	private Spinner maxPriceSpinner;

	private ArrayAdapter<PriceRange> minPriceAdapter;
	private ArrayAdapter<PriceRange> maxPriceAdapter;

	private ArrayAdapter<BedroomCount> minBedroomsAdapter;
	private ArrayAdapter<BedroomCount> maxBedroomsAdapter;

	private Spinner minLandAreaSpinner;
	private Spinner maxLandAreaSpinner;

	private ValueArrayAdapter<Integer> minFloorAreaAdapter;
	private ValueArrayAdapter<Integer> maxFloorAreaAdapter;

	private Spinner minFloorAreaSpinner;
	private Spinner maxFloorAreaSpinner;

	private ValueArrayAdapter<Integer> minLandAreaAdapter;
	private ValueArrayAdapter<Integer> maxLandAreaAdapter;

	private SimpleCursorAdapter propertyTypeAdapter;
	private Spinner propertyTypeSpinner;

	private Spinner minBedroomsSpinner;
	private Spinner maxBedroomsSpinner;

	private View soldToggle;
	private View forSaleToggle;
	private TextView lastSaleToggle;
	private View lastSalePanel;
	private ImageView lastSaleIcon;

	/**
	 * Months chosen by the last sale period toggles. It stays 0 until selectLastSaleMonths first runs.
	 */
	private int lastSaleMonths;
	/**
	 * Bitmask of the selected listing types, 1 sold, 2 last sale and 4 for sale, the same bits
	 * SearchCriteria receives through setListingTypes and tests with hasListingType.
	 */
	private int filterFlags;

	/**
	 * The object getCriteria hands out; buildCriteria(true) overwrites its fields in place rather
	 * than making a new one, so callers holding it see later changes. Null until onViewCreated
	 * reads a non-null argument, or until setCriteria or buildCriteria assigns it.
	 */
	private SearchCriteria criteria;

	/**
	 * Kept from onCreateView so selectLastSaleMonths can look up its buttons after setup.
	 */
	private View rootView;

	private static final IndexListener noOpListener = new NoOpIndexListener();

	/**
	 * The arguments are only read in onViewCreated, and the criteria are shown once the property
	 * type cursor loads.
	 */
	public static SearchFragment newInstance(SearchCriteria criteria, boolean hideSearchType) {

		Bundle arguments = new Bundle();
		arguments.putParcelable(criteriaKey, criteria);
		arguments.putBoolean(hideTypeKey, hideSearchType);

		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each adapter gets its own ArrayList copy: SpinnerSelectionListener calls clear and
		// addAll on the maximum adapters, which a fixed-size Arrays.asList list would reject, and
		// a minimum and maximum sharing one list would be cleared together.
		rvMinAdapter = new ArrayAdapter<NumericOption>(getActivity(), R.layout.item_spinner, new ArrayList<>(Arrays.asList(PriceSteps.priceSteps)));
		rvMinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		rvMaxAdapter = new ArrayAdapter<NumericOption>(getActivity(), R.layout.item_spinner, new ArrayList<>(Arrays.asList(PriceSteps.priceSteps)));
		rvMaxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		minPriceAdapter = new ArrayAdapter<PriceRange>(getActivity(), R.layout.item_spinner, new ArrayList<>(Arrays.asList(PriceRange.values())));
		minPriceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		maxPriceAdapter = new ArrayAdapter<PriceRange>(getActivity(), R.layout.item_spinner, new ArrayList<>(Arrays.asList(PriceRange.values())));
		maxPriceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		minFloorAreaAdapter = new ValueArrayAdapter<Integer>(getActivity(), R.layout.item_spinner, android.R.id.text1, PriceSteps.floorAreaSteps);
		minFloorAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		maxFloorAreaAdapter = new ValueArrayAdapter<Integer>(getActivity(), R.layout.item_spinner, android.R.id.text1, PriceSteps.floorAreaSteps);
		maxFloorAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		minLandAreaAdapter = new ValueArrayAdapter<Integer>(getActivity(), R.layout.item_spinner, android.R.id.text1, PriceSteps.landAreaSteps);
		minLandAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		maxLandAreaAdapter = new ValueArrayAdapter<Integer>(getActivity(), R.layout.item_spinner, android.R.id.text1, PriceSteps.landAreaSteps);
		maxLandAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Starts with no cursor; setLocationCursor fills it with an 'All' row plus the loaded
		// property types and shows each row's description column.
		propertyTypeAdapter = new SimpleCursorAdapter(
				getActivity(), R.layout.item_spinner, null,
				new String[]{ "description" },
				new int[]{ android.R.id.text1}, 0
		);
		propertyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		minBedroomsAdapter = new ArrayAdapter<BedroomCount>(getActivity(), R.layout.item_spinner, android.R.id.text1, new ArrayList<>(Arrays.asList(BedroomCount.values())));
		minBedroomsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		maxBedroomsAdapter = new ArrayAdapter<BedroomCount>(getActivity(), R.layout.item_spinner, android.R.id.text1, new ArrayList<>(Arrays.asList(BedroomCount.values())));
		maxBedroomsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Loader id 100 is the only one the callbacks below handle; its result reaches
		// onCursorLoaded.
		getLoaderManager().initLoader(100, null, this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.tool_clear) {

			resetFilters();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps only the map bounds of the current criteria, shows defaults in the views, then reads
	 * them back and switches to page 1 with the cleared message queued.
	 */
	public void resetFilters() {

		pendingMessageId = R.string.message_filters_cleared;

		SearchCriteria newCriteria = new SearchCriteria();

		if (criteria != null) newCriteria.setBounds(criteria.getBounds());

		setCriteria(newCriteria);
		notifyListener(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.page_search, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Filter toggles

		soldToggle = rootView.findViewById(R.id.toggle_sold);
		// This toggle is a TextView because selectLastSaleMonths writes the chosen month count into it.
		lastSaleToggle = (TextView) rootView.findViewById(R.id.toggle_last_sale);
		forSaleToggle = rootView.findViewById(R.id.toggle_for_sale);

		// Room count - shown only if Last Sale is visible

		lastSalePanel = rootView.findViewById(R.id.layout_last_sale);
		lastSaleIcon = (ImageView) rootView.findViewById(R.id.image_last_sale);

		// Spinners

		rvMinSpinner = (Spinner) rootView.findViewById(R.id.spinner_type_1);
		rvMinSpinner.setAdapter(rvMinAdapter);

		rvMaxSpinner = (Spinner) rootView.findViewById(R.id.spinner_type_2);
		rvMaxSpinner.setAdapter(rvMaxAdapter);

		minPriceSpinner = (Spinner) rootView.findViewById(R.id.spinner_price_1);
		minPriceSpinner.setAdapter(minPriceAdapter);

		maxPriceSpinner = (Spinner) rootView.findViewById(R.id.spinner_price_2);
		maxPriceSpinner.setAdapter(maxPriceAdapter);

		propertyTypeSpinner = (Spinner) rootView.findViewById(R.id.spinner_property_type);
		propertyTypeSpinner.setAdapter(propertyTypeAdapter);

		// The floor area spinners use the spinner_bedrooms ids, land area uses spinner_bathrooms
		// and bedrooms uses spinner_sort.
		minFloorAreaSpinner = (Spinner) rootView.findViewById(R.id.spinner_bedrooms_1);
		minFloorAreaSpinner.setAdapter(minFloorAreaAdapter);

		maxFloorAreaSpinner = (Spinner) rootView.findViewById(R.id.spinner_bedrooms_2);
		maxFloorAreaSpinner.setAdapter(maxFloorAreaAdapter);

		minLandAreaSpinner = (Spinner) rootView.findViewById(R.id.spinner_bathrooms_1);
		minLandAreaSpinner.setAdapter(minLandAreaAdapter);

		maxLandAreaSpinner = (Spinner) rootView.findViewById(R.id.spinner_bathrooms_2);
		maxLandAreaSpinner.setAdapter(maxLandAreaAdapter);

		minBedroomsSpinner = (Spinner) rootView.findViewById(R.id.spinner_sort_1);
		minBedroomsSpinner.setAdapter(minBedroomsAdapter);

		maxBedroomsSpinner = (Spinner) rootView.findViewById(R.id.spinner_sort_2);
		maxBedroomsSpinner.setAdapter(maxBedroomsAdapter);

		rootView.findViewById(R.id.button_show_results).setOnClickListener(this);

		// Click listeners

		attachClickListeners(rootView, lastSaleIds, new LastSaleClickListener(this));

		FilterFlagClickListener clickListener = new FilterFlagClickListener(this);
		attachClickListeners(rootView, toggleIds, clickListener);

		// Bundle

		Bundle args = getArguments();
		if (args != null) {

			// Only stored here: the views keep their adapter defaults until onCursorLoaded calls
			// setCriteria, and a missing argument becomes a default SearchCriteria there.
			criteria = args.getParcelable(criteriaKey);

			boolean hideSearchType = args.getBoolean(hideTypeKey, false);
			// Hiding removes both the search type block and the show results button, so the
			// notifyListener(0) path in onClick cannot be reached.
			if (hideSearchType) {
				rootView.findViewById(R.id.layout_type).setVisibility(View.GONE);
				rootView.findViewById(R.id.button_show_results).setVisibility(View.GONE);
			}
		}

		// Spinners now exist, bind various events.

		rvMinSpinner.setOnItemSelectedListener(new SpinnerSelectionListener<NumericOption>(rvMaxSpinner, PriceSteps.priceSteps));
		// Only minimum spinners get listeners, each trimming its paired maximum's adapter. Minimum
		// adapters are therefore never trimmed, so the position a minimum reports always indexes
		// into the full options array passed here.
		minPriceSpinner.setOnItemSelectedListener(new SpinnerSelectionListener<PriceRange>(maxPriceSpinner, PriceRange.values()));
		minFloorAreaSpinner.setOnItemSelectedListener(new SpinnerSelectionListener<Integer>(maxFloorAreaSpinner, PriceSteps.floorAreaSteps));
		minLandAreaSpinner.setOnItemSelectedListener(new SpinnerSelectionListener<Integer>(maxLandAreaSpinner, PriceSteps.landAreaSteps));

		minBedroomsSpinner.setOnItemSelectedListener(new SpinnerSelectionListener<BedroomCount>(maxBedroomsSpinner, BedroomCount.values()));
	}

	/**
	 * Ids with no view in the layout are skipped rather than failing.
	 */
	private static void attachClickListeners(View rootView, int[] ids, View.OnClickListener listener) {

		for (int id : ids) {
			View toggle = rootView.findViewById(id);
			if (toggle != null) toggle.setOnClickListener(listener);
		}
	}

	// button -------------------------

	void selectLastSaleMonths(int id) {

		// Activates only the button with a matching id. An id not in lastSaleIds deactivates
		// every button and leaves lastSaleMonths unchanged.
		for (int i = 0; i < lastSaleIds.length; i++) {

			int buttonId = lastSaleIds[i];
			View view = rootView.findViewById(buttonId);
			if (view != null) view.setActivated(id == buttonId);

			if (buttonId == id) {
				// Index 0, 1 and 2 give 3, 6 and 12 months.
				int count = (int) (3 * Math.pow(2, i));
				lastSaleMonths = count;
				lastSaleToggle.setText(getString(R.string.text_last_sale_months, count));
			}
		}

		// Only exactly 6 months picks house_6; 3, 12 and the initial 0 all show house_3.
		lastSaleIcon.setImageResource(lastSaleMonths == 6 ? R.drawable.house_6 : R.drawable.house_3);
	}

	/**
	 * Each toggle flips its own bit with XOR, so a second click clears it; any other view id
	 * changes no bit but still refreshes the panel.
	 */
	void onFilterFlagClicked(View v) {

		switch (v.getId()) {
			case R.id.toggle_sold:
				filterFlags ^= 1;
				soldToggle.setActivated(hasFlag(filterFlags, 1));
				break;
			case R.id.toggle_last_sale:
				filterFlags ^= 2;
				lastSaleToggle.setActivated(hasFlag(filterFlags, 2));
				break;
			case R.id.toggle_for_sale:
				filterFlags ^= 4;
				forSaleToggle.setActivated(hasFlag(filterFlags, 4));
				break;
		}

		// The last sale panel follows bit 2 after every click.
		lastSalePanel.setVisibility(hasFlag(filterFlags, 2) ? View.VISIBLE : View.GONE);

		// At least one listing type must stay selected
		if (filterFlags == 0) {
			// Passing soldToggle sets bit 1 again: with only sold selected, a click on it gives 0,
			// and this call turns it back to 1 and reactivates it, so the recursion stops after
			// one level.
			onFilterFlagClicked(soldToggle);
		}
	}

	/**
	 * True only when every bit of flag is set; for the single-bit values used here that means the
	 * bit is on.
	 */
	private static boolean hasFlag(int flags, int flag) {
		return (flags & flag) == flag;
	}

	// cursor loader -------------------------

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Any id other than 100 returns null.
		Loader<Cursor> loader = null;
		switch (id) {
			case 100:
				loader = new CursorLoader(getActivity(),
						PropertyContracts.PropertyTypeContract.CONTENT_URI,
						null, null, null, null);

				break;
		}
		return loader;
	}

	/**
	 * The cursor must be installed before setCriteria, because selectLocation searches the
	 * adapter's rows for the stored property type id. setCriteria also writes to views, so this
	 * relies on onViewCreated having run.
	 */
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case 100:
				setLocationCursor(cursor);
				setCriteria(criteria);
				break;
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		switch (loader.getId()) {
			case 100:
				// Drops the merged cursor so the adapter no longer reads from the loader's data.
				propertyTypeAdapter.swapCursor(null);
				break;
		}
	}

	/**
	 * Places a one-row 'All' cursor in front of the provider cursor, so 'All' is always spinner
	 * position 0.
	 */
	private void setLocationCursor(Cursor mainCursor) {

		// Prepare the 'All' option

		MatrixCursor virtualCursor = new MatrixCursor(mainCursor.getColumnNames(), 1);
		// addRow needs exactly one value per column, so this expects the property type cursor to
		// have two columns; the 0 in the first becomes the id of 'All' when that column is the _id
		// the adapter reads.
		virtualCursor.addRow(new Object[]{ 0, "All" });

		// Merge the cursors

		MergeCursor mergeCursor = new MergeCursor(new Cursor[]{ virtualCursor, mainCursor });
		propertyTypeAdapter.swapCursor(mergeCursor);
	}

	/**
	 * Returns the stored criteria without reading the views, creating an empty one first if none
	 * exists.
	 */
	public SearchCriteria getCriteria() { return buildCriteria(false); }

	/**
	 * With readValues false it only makes sure criteria is non-null. With true it copies every
	 * toggle and spinner into criteria, so the views must exist and each spinner must have a
	 * selected item.
	 */
	public SearchCriteria buildCriteria(boolean readValues) {

		if (criteria == null) criteria = new SearchCriteria();

		if (readValues) {

			NumericOption rvMin = (NumericOption) rvMinSpinner.getSelectedItem();
			NumericOption rvMax = (NumericOption) rvMaxSpinner.getSelectedItem();

			PriceRange priceMin = (PriceRange) minPriceSpinner.getSelectedItem();
			PriceRange priceMax = (PriceRange) maxPriceSpinner.getSelectedItem();

			int minPrice = priceMin.getValue();
			// The maximum price comes from getValueFor with the minimum's item, not from the
			// maximum item alone.
			int maxPrice = priceMax.getValueFor(priceMin);

			Integer floorAreaMin = (Integer) minFloorAreaSpinner.getSelectedItem();
			Integer floorAreaMax = (Integer) maxFloorAreaSpinner.getSelectedItem();

			Integer landAreaMin = (Integer) minLandAreaSpinner.getSelectedItem();
			Integer landAreaMax = (Integer) maxLandAreaSpinner.getSelectedItem();

			// Bedrooms take the lower bound of the minimum item and the upper bound of the maximum
			// item.
			int bedroomsMin = ((BedroomCount) minBedroomsSpinner.getSelectedItem()).getMinBedrooms();
			int bedroomsMax = ((BedroomCount) maxBedroomsSpinner.getSelectedItem()).getMaxBedrooms();

			// Uses the adapter's row id at the selected position, so choosing 'All' yields the id
			// given to that row in setLocationCursor.
			long propertyTypeId = propertyTypeAdapter.getItemId(propertyTypeSpinner.getSelectedItemPosition());

			criteria.setListingTypes(filterFlags)
					.setLastSaleMonths(lastSaleMonths)
					.setRvFrom(rvMin.getValue())
					.setRvTo(rvMax.getValue())
					.setPricingFrom(minPrice)
					.setPricingTo(maxPrice)
					.setBedroomsFrom(bedroomsMin)
					.setBedroomsTo(bedroomsMax)
					.setPropertyTypeId(propertyTypeId)
					.setLandAreaRangeFrom(landAreaMin.intValue())
					.setLandAreaRangeTo(landAreaMax.intValue())
					.setFloorAreaRangeFrom(floorAreaMin)
					.setFloorAreaRangeTo(floorAreaMax.intValue())
			;
		}

		return criteria;
	}

	@SuppressWarnings("unchecked")
	void setCriteria(SearchCriteria values) {

		// A null argument is replaced by a default SearchCriteria, which becomes the stored
		// criteria.
		if (values == null) values = new SearchCriteria();
		criteria = values;

		int valuationMin = values.getRvFrom();
		int valuationMax = values.getRvTo();

		int priceMin = values.getPricingFrom();
		int priceMax = values.getPricingTo();

		int bedroomsMin = values.getBedroomsFrom();
		int bedroomsMax = values.getBedroomsTo();

		long propertyType = values.getPropertyTypeId();

		int floorAreaMin = values.getFloorAreaRangeFrom();
		int floorAreaMax = values.getFloorAreaRangeTo();

		int landAreaMin = values.getLandAreaRangeFrom();
		int landAreaMax = values.getLandAreaRangeTo();

		// Copied so later toggle clicks XOR against the restored bits.
		filterFlags = values.getListingTypes();

		soldToggle.setActivated(values.hasListingType(1));
		lastSaleToggle.setActivated(values.hasListingType(2));
		forSaleToggle.setActivated(values.hasListingType(4));

		lastSalePanel.setVisibility(values.hasListingType(2) ? View.VISIBLE : View.GONE);

		int months = values.getLastSaleMonths();

		// Months are 3 * 2^index, so find the matching toggle
		int roomIndex = 0;
		while (roomIndex < lastSaleIds.length - 1 && (3 << roomIndex) < months) roomIndex++;
		// Worked values: 6 stops at index 1, since 3 < 6 but 6 is not below 6; 0 stays at index 0
		// (3 months); 7 or 100 stop at index 2 (12 months), so other values round up and are
		// capped at 12.
		selectLastSaleMonths(lastSaleIds[roomIndex]);

		// Each maximum is set before its minimum: the minimum's listener trims the maximum's list
		// and keeps the chosen item, even when it runs at once.
		rvMaxSpinner.setSelection(PriceSteps.indexOfPrice(valuationMax));
		rvMinSpinner.setSelection(PriceSteps.indexOfPrice(valuationMin));

		maxPriceSpinner.setSelection(PriceRange.indexOf(priceMax));
		minPriceSpinner.setSelection(PriceRange.indexOf(priceMin));

		selectLocation(propertyType);

		maxFloorAreaSpinner.setSelection(PriceSteps.indexOfValue(PriceSteps.floorAreaSteps, floorAreaMax));
		minFloorAreaSpinner.setSelection(PriceSteps.indexOfValue(PriceSteps.floorAreaSteps, floorAreaMin));

		maxLandAreaSpinner.setSelection(PriceSteps.indexOfValue(PriceSteps.landAreaSteps, landAreaMax));
		minLandAreaSpinner.setSelection(PriceSteps.indexOfValue(PriceSteps.landAreaSteps, landAreaMin));

		// The bedroom spinners are set by raw position, unlike the others, which are looked up by
		// value.
		maxBedroomsSpinner.setSelection(bedroomsMax);
		minBedroomsSpinner.setSelection(bedroomsMin);
	}

	/**
	 * Linear search by row id; if no row matches, the spinner keeps its current selection.
	 */
	private void selectLocation(long itemId) {

		for (int i = 0; i < propertyTypeAdapter.getCount(); i++) {
			if (propertyTypeAdapter.getItemId(i) == itemId) {
				propertyTypeSpinner.setSelection(i);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_show_results:

				// Queues the filtered-map message, then reads the views into criteria and asks the
				// listener for page 0.
				pendingMessageId = R.string.message_filtered_map_displayed;
				notifyListener(0);

				break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// An activity that is not an IndexListener leaves the current listener in place.
		if (activity instanceof IndexListener) {
			listener = (IndexListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Back to the no-op listener, so a detached fragment never calls into the old activity.
		this.listener = noOpListener;
	}

	/**
	 * Reading the views first means a listener reacting to the page change sees the current
	 * choices through getCriteria.
	 */
	private void notifyListener(int index) {
		buildCriteria(true);
		listener.selectPage(index);
	}

	/**
	 * Trims the paired maximum spinner's options whenever its minimum spinner changes, keeping
	 * options[0] plus every option after the chosen minimum.
	 */
	@SuppressWarnings("unchecked")
	class SpinnerSelectionListener<T> implements AdapterView.OnItemSelectedListener {

		private final Spinner spinner;
		private final T[] options;

		private ArrayAdapter<T> adapter;

		/**
		 * Throws IllegalArgumentException unless the target's adapter is an ArrayAdapter, the
		 * adapter it later clears and refills.
		 */
		private SpinnerSelectionListener(Spinner target, T[] options) {

			this.spinner = target;
			this.options = options;

			if (!(target.getAdapter() instanceof ArrayAdapter)) {
				throw new IllegalArgumentException("The spinner needs to implement 'ArrayAdapter'");
			}

			//noinspection unchecked
			adapter = (ArrayAdapter<T>) target.getAdapter();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			int index = parent.getSelectedItemPosition();
			Object current = spinner.getSelectedItem();

			// e.g. if the user selects (10-50), they won't want the next option to be 40

			T[] newOptions = Arrays.copyOfRange(options, index + 1, options.length);
			// Example with options [A, B, C, D, E] and the minimum at index 2: copyOfRange(3, 5)
			// gives [D, E] and the list becomes [A, D, E]; index 0 keeps all five, and the last
			// index leaves only [A].
			List<T> optionsList = new ArrayList<T>(Arrays.asList(newOptions));
			optionsList.add(0, options[0]);

			adapter.clear();
			adapter.addAll(optionsList);

			// The previous maximum stays selected when it survives the trim; otherwise, including
			// when nothing was selected, position 0, the first option, is chosen.
			int replacementIndex = 0;
			for (int i = 0; i < optionsList.size(); i++) {
				if (optionsList.get(i).equals(current)) {
					replacementIndex = i;
					break;
				}
			}

			spinner.setSelection(replacementIndex);
		}
	}

	/**
	 * Shows the queued message at most once, then clears it back to -1.
	 */
	public void showPendingMessage() {

		if (this.pendingMessageId != -1) {
			UiUtils.showToast(getActivity(), this.pendingMessageId);
			this.pendingMessageId = -1;
		}
	}
}
