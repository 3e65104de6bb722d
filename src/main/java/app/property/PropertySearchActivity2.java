/*
 * Runs an address search with a saved-history list. Text of three or more characters is debounced
 * and then loaded as location suggestions into the shared results list. Shorter text switches the
 * list back to the ten most recent stored queries. Tapping a history row refills the search box.
 * Tapping a suggestion records the query and either fetches a property directly or geocodes the
 * area in the background. A property fetched by id is returned to the caller as the activity
 * result. The showingHistory and isLoading flags decide what a tap means.
 */
package app.property;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.util.Date;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class PropertySearchActivity2 extends BaseActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * These keys are the class name with the suffix appended directly, with no separator, for
     * example ending in "PropertySearchActivity2action-address".
     */
    public static final String ACTION_SHOW_PROPERTY_DETAILS = PropertySearchActivity2.class.getName() + "action-show-property-details";
    public static final String ACTION_ADDRESS = PropertySearchActivity2.class.getName() + "action-address";
    public static final String EXTRA_PROPERTY_ID = PropertySearchActivity2.class.getName() + "extra-property-id";
    public static final String EXTRA_ADDRESS = PropertySearchActivity2.class.getName() + "extra-address";
    static final String TAG = PropertySearchActivity2.class.getName();
    /**
     * Column 0 is the _id that CursorAdapter needs. Column 1 holds the query text that onItemClick
     * reads.
     */
    static final String[] SUGGESTION_COLUMNS = {"_id", "query"};

    private final LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new SearchCursorLoaderCallbacks(this);
    private final LoaderManager.LoaderCallbacks<LocationArea[]> resultCallbacks = new ResultsLoaderCallbacks(this);
    final ResultVisibilityListener suggestionListener = new ResultVisibilityListener(this);

    private boolean isLoading;
    String currentQuery;
    Handler handler;
    private SearchView searchView;
    private EditText searchEditText;
    /**
     * The time of the last qualifying keystroke. QueryRunnable compares against it to debounce.
     */
    private long lastQueryTime;
    ListView resultsList;
    ArrayAdapter<LocationArea> suggestionAdapter;
    /**
     * True while the list shows stored queries, so a tap refills the search box. False while it
     * shows suggestions, so a tap opens or geocodes a location.
     */
    private boolean showingHistory;
    private View historyHeader;
    View emptyHeader;
    private RequestSender searchLoader;
    SimpleCursorAdapter historyAdapter;
    View emptyPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fwork_activity_property_search);
        setTitle("");
        handler = new Handler();
        suggestionAdapter = new ArrayAdapter<>(this, R.layout.fwork_list_item_single, android.R.id.text1);
        suggestionAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        resultsList = (ListView) findViewById(R.id.fwork_search_results);
        emptyPanel = findViewById(R.id.fwork_empty_view);
        emptyPanel.setVisibility(View.GONE);
        emptyPanel.findViewById(R.id.fwork_alert_button).setOnClickListener(this);
        // The adapter registers a content observer, so the history list refreshes when stored
        // queries change.
        historyAdapter = new SimpleCursorAdapter(this, R.layout.fwork_list_item_single, null, new String[]{"query"},
                new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        LayoutInflater inflater = LayoutInflater.from(this);
        historyHeader = inflater.inflate(R.layout.fwork_item_search_history_header, resultsList, false);
        emptyHeader = inflater.inflate(R.layout.fwork_item_search_empty, resultsList, false);
        // The header cannot be selected but still takes list position 0.
        resultsList.addHeaderView(historyHeader, null, false);
        resultsList.setAdapter(historyAdapter);
        resultsList.setOnItemClickListener(this);
        showingHistory = true;
        searchLoader = new RequestSender(this);
        // Tracked only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.SEARCH_PROPERTY);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setSwipeEnabled(false);
        // Loader 10033 loads the stored history into historyAdapter through
        // SearchCursorLoaderCallbacks.
        getLoaderManager().restartLoader(10033, null, cursorCallbacks);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fwork_menu_property_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconified(false);
        searchMenuItem.expandActionView();
        searchView.requestFocusFromTouch();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchView, 0);
        // The framework's search plate and text field are found by resource name. If the plate is
        // not found, searchEditText stays null.
        int searchPlateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null) {
            int searchTextId = searchPlate.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            searchEditText = (EditText) searchPlate.findViewById(searchTextId);
        }
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Each keystroke of three or more characters posts a check one second later. When typing
        // "abc" then "abcd" quickly, the check from "abc" sees a newer lastQueryTime and skips.
        // Only the check a full second after the last keystroke runs the query.
        if (!TextUtils.isEmpty(newText) && newText.length() > 2) {
            showingHistory = false;
            currentQuery = newText;
            lastQueryTime = SystemClock.elapsedRealtime();
            handler.postDelayed(new QueryRunnable(), 1000);
        } else {
            // Below three characters the list returns to history. The empty header is removed
            // first. If no header is left, suggestions are detached and the history header is put
            // back. The empty header is re-added only when there is no stored history.
            synchronized (this) {
                currentQuery = null;
                suggestionAdapter.clear();
                resultsList.removeHeaderView(emptyHeader);
                if (resultsList.getHeaderViewsCount() == 0) {
                    clearResultsAdapter();
                    resultsList.addHeaderView(historyHeader, null, false);
                }
                if (historyAdapter.getCount() == 0) {
                    resultsList.addHeaderView(emptyHeader, null, false);
                }
                resultsList.setAdapter(historyAdapter);
                showingHistory = true;
            }
        }
        return true;
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the last query of three or more characters on a background thread when the screen
        // is destroyed.
        new HistoryWriterThread().start();
    }

    @Override
    public void finish() {
        super.finish();
        // Releases the history cursor when the activity finishes.
        historyAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
        // Taps are ignored while a property fetch started by openPropertyById is in progress.
        if (isLoading) {
            return;
        }
        if (showingHistory) {
            if (searchView.isIconified()) {
                searchView.setIconified(false);
            }
            Cursor item = (Cursor) adapter.getItemAtPosition(position);
            // Column 1 is the query text. Setting it in the search box fires onQueryTextChange,
            // which starts a new search for that text.
            String query = item.getString(1);
            searchEditText.setText(query);
            searchEditText.setSelection(query.length());
        } else {
            // Picking a suggestion records the current query in the history.
            new HistoryWriterThread().start();
            if (!suggestionAdapter.isEmpty()) {
                final LocationArea location = suggestionAdapter.getItem(position);
                // Area type 4 is fetched directly by its first reference id, and an empty id array
                // does nothing. Every other type is geocoded on a new thread while the refresh
                // indicator shows.
                if (location.getAreaType() == 4) {
                    long[] ids = location.getRefIds();
                    if (ids.length > 0) {
                        openPropertyById(ids[0]);
                    }
                } else {
                    setRefreshing(true);
                    new Thread(new GeocodeTask(this, location)).start();
                }
            }
        }
    }

    void showToast(int resId) {
        // When called off the main thread, the toast is posted to the handler, which was created
        // on the main thread in onCreate.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new ErrorMessageTask(this, resId));
        } else {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fwork_alert_button:
                UiUtils.crossFade(resultsList, emptyPanel, true);
                // The retry re-runs the query at once. QueryRunnable still skips it if a keystroke
                // came in the last second.
                handler.post(new QueryRunnable());
                break;
        }
    }

    final void clearResultsAdapter() {
        // Detaching the adapter leaves the list empty until a loader fills it again.
        if (resultsList.getAdapter() != null) {
            resultsList.setAdapter(null);
        }
    }

    private void openPropertyById(long propertyId) {
        try {
            // isLoading stays true until SearchResultCallback clears it in onResponse or onError.
            isLoading = true;
            setRefreshing(true);
            HttpConfig.HttpMethod method = HttpConfig.HttpMethod.GET;
            HttpRequest request;
            // The request is built by o.fi, resolved at runtime; its own exception is rethrown unwrapped
            try {
                request = (HttpRequest) ClassResolver.resolve("o.fi").getMethod("\u02ca", HttpConfig.HttpMethod.class)
                        .invoke(null, method);
            } catch (Throwable e) {
                throw e.getCause();
            }
            searchLoader.sendWithSerializer(ApiUrls.forSaleSearchUrl(propertyId), request, new SearchResultCallback(),
                    PropertyOverview[].class, ParserFactory.createGson());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Reads currentQuery when it runs, not when it is started. A stored query only has its date
     * refreshed. A new query is inserted as a new row.
     */
    class HistoryWriterThread extends Thread {
        @Override
        public void run() {
            if (currentQuery == null || currentQuery.length() <= 2) return;
            long rowId = -1;
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(PropertyContracts.SearchHistoricContract.CONTENT_URI, new String[]{BaseColumns._ID},
                    "query = ?", new String[]{currentQuery}, null);
            try {
                if (cursor.moveToNext()) {
                    rowId = cursor.getLong(0);
                    ContentValues values = new ContentValues();
                    Date currentTime = new Date();
                    values.put("date", PropertyContracts.formatDate(currentTime));
                    contentResolver.update(PropertyContracts.SearchHistoricContract.CONTENT_URI, values, BaseColumns._ID + " = ?",
                            new String[]{String.valueOf(rowId)});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("query", currentQuery);
                    contentResolver.insert(PropertyContracts.SearchHistoricContract.CONTENT_URI, values);
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    class QueryRunnable implements Runnable {
        @Override
        public void run() {
            // The query runs only if at least 1000 ms have passed since the last qualifying
            // keystroke.
            if (SystemClock.elapsedRealtime() - lastQueryTime >= 1000) {

                // Locks on the activity, the same lock the history branch of onQueryTextChange
                // uses, so the two do not change the list's headers and adapter at the same time.
                synchronized (PropertySearchActivity2.this) {
                    if (resultsList.getHeaderViewsCount() > 0) {
                        resultsList.removeHeaderView(historyHeader);
                        resultsList.removeHeaderView(emptyHeader);
                    }
                    clearResultsAdapter();
                    Log.d(TAG, "running query");
                    setRefreshing(true);
                    // Loader 10022 loads location suggestions through ResultsLoaderCallbacks.
                    getLoaderManager().restartLoader(10022, null, resultCallbacks);
                }
            }
        }
    }

    class SearchResultCallback implements ResponseListener<PropertyOverview[]> {

        @Override
        public void onResponse(PropertyOverview[] result, NetResponse response) {
            isLoading = false;
            setRefreshing(false);
            // Only the first result is returned to the caller. An empty or null result just clears
            // loading and keeps the search open.
            if (result != null && result.length > 0) {
                Intent data = new Intent(ACTION_SHOW_PROPERTY_DETAILS);
                data.putExtra(EXTRA_PROPERTY_ID, (Parcelable) result[0]);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

        @Override
        public void onError(Result<PropertyOverview[]> error) {
            setRefreshing(false);
            isLoading = false;
            Toast.makeText(PropertySearchActivity2.this, R.string.fwork_msg_network_error, Toast.LENGTH_SHORT).show();
        }
    }
}
