package app.property;

import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * The SuburbStatsFragment displays suburb statistics.
 * It asks the API for the statistics of the given type
 * and displays the data in a pie chart with a legend.
 *
 */
public class SuburbStatsFragment extends ToggleFragment {
  /**
   * newInstance writes and onCreate reads the arguments with these same keys.
   */
  private static final String suburbIdKey =
    FieldNames.of(SuburbStatsFragment.class, "EXTRA_SUBURB_ID");
  private static final String typeKey =
    FieldNames.of(SuburbStatsFragment.class, "EXTRA_TYPE");
  /**
   * chartColors and chartIcons are indexed by the same slice position and must stay the same
   * length; their eight entries bound the number of slices.
   */
  private static final int[] chartColors = new int[] {
    R.color.chart_1,
    R.color.chart_2,
    R.color.chart_3,
    R.color.chart_4,
    R.color.chart_5,
    R.color.chart_6,
    R.color.chart_7,
    R.color.chart_8
  };
  private static final int[] chartIcons = new int[] {
    R.drawable.rounded_shape_chart1,
    R.drawable.rounded_shape_chart2,
    R.drawable.rounded_shape_chart3,
    R.drawable.rounded_shape_chart4,
    R.drawable.rounded_shape_chart5,
    R.drawable.rounded_shape_chart6,
    R.drawable.rounded_shape_chart7,
    R.drawable.rounded_shape_chart8
  };

  private TextView titleView;
  private PieChartView pieChart;
  private TableLayout leftTable;
  private TableLayout rightTable;
  private int fullChartSize;
  private View chartContainer;
  private int chartTop;
  private View chartBody;
  private View legend;
  private View legendContainer;
  private boolean expanded;

  private StatType statType;
  /**
   * -1 marks no suburb; only ids above zero lead to a request in onViewCreated.
   */
  private long suburbId = -1;
  private List<LocalityStatistic> statistics;

  /**
   * Creates a new instance of the SuburbStatsFragment given a suburb ID
   * and a statistics type
   *
   * @param suburbId The ID of the suburb
   * @param statType The type of statistics to display
   * @return A SuburbStatsFragment of the indicate suburb and statistics
   * type
   * @see StatType
   */
  public static SuburbStatsFragment newInstance(long suburbId, StatType statType) {
    Bundle args = new Bundle();
    args.putLong(suburbIdKey, suburbId);
    args.putSerializable(typeKey, statType);

    SuburbStatsFragment f = new SuburbStatsFragment();
    // Values passed as arguments are restored when the system recreates the fragment, unlike plain
    // fields.
    f.setArguments(args);
    return f;
  }

  /**
   * Initializes fullChartSize to the pixel dimensions representing the size
   * of a PieChartView, also sets
   * the statType to indicate the statistics type to view, and the suburbId
   * to indicate the suburb to view
   * from the Fragment's current arguments
   *
   * @param savedInstanceState Unused
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fullChartSize = getResources().getDimensionPixelSize(R.dimen.pie_chart_size);
    Bundle args = getArguments();
    if (args != null) {
      // Without a stored id the -1 default is kept.
      suburbId = args.getLong(suburbIdKey, suburbId);
      // Without arguments statType stays null and no statistics are requested.
      statType = (StatType) args.getSerializable(typeKey);
    }
  }

  /**
   * Returns the inflated view for the SuburbStatsFragment
   *
   * @param inflater The inflater to inflate from
   * @param container The container to inflate from
   * @param savedInstanceState Unused
   * @return The inflated View
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_stats_suburb, container, false);
  }

  /**
   * Retrieves all the different views of a SuburbStatsFragment by their id,
   * then requests the statistics or shows the ones already loaded
   *
   * @param view The View containing the Fragment as a whole
   * @param savedInstanceState The saved state of the view
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    try {
      super.onViewCreated(view, savedInstanceState);
      rightTable = (TableLayout) view.findViewById(R.id.right_table);
      chartBody = view.findViewById(R.id.chart_body);
      legend = view.findViewById(R.id.legend);
      // The legend and chart stay hidden until populateChart has data to show.
      legend.setVisibility(View.GONE);
      leftTable = (TableLayout) view.findViewById(R.id.left_table);
      pieChart = (PieChartView) view.findViewById(R.id.pie_chart);
      titleView = (TextView) view.findViewById(R.id.focus_region_text);

      chartContainer = view.findViewById(R.id.chart_container);
      chartContainer.setVisibility(View.INVISIBLE);

      legendContainer = view.findViewById(R.id.legend_container);

      if (statType != null && suburbId > 0) {
        // Statistics already held are drawn directly when the view is recreated; otherwise they
        // are fetched, and DataCallback sorts and draws them later.
        if (statistics == null) {
          /*
           * Actually get the stats from the API.
           * The API client and the GET request are obtained reflectively through o.fi.
          */
          Object instance = ClassResolver.resolve("o.fi").getField("\u02ca").get(null);
          ApiClient apiClient;
          try {
            apiClient = (ApiClient) ClassResolver.resolve("o.fi").getMethod("\u02ce", null).invoke(instance, null);
          } catch (Throwable e) {
            throw e.getCause();
          }
          RequestSender sender = new RequestSender(apiClient);
          HttpConfig.HttpMethod method = HttpConfig.HttpMethod.GET;
          HttpRequest request;
          try {
            Object[] arguments = {method};
            request = (HttpRequest) ClassResolver.resolve("o.fi").getMethod("\u02ca", HttpConfig.HttpMethod.class).invoke(null, arguments);
          } catch (Throwable e) {
            throw e.getCause();
          }
          // On failure DataCallback.onError hides the progress view and shows a message instead.
          sender.sendWithSerializer(ApiUrls.demographicsUrl(statType, suburbId),
            request, new DataCallback(), LocalityStatistics.class,
            ParserFactory.createGson());
        } else {
          populateChart();
        }
      }

      ViewTreeObserver vto = view.getViewTreeObserver();
      // A dead observer cannot accept listeners, so the check avoids an IllegalStateException.
      if (vto != null && vto.isAlive()) {
        // The listener removes itself, so expandChart runs after the first global layout pass.
        vto.addOnGlobalLayoutListener(new ChartLayoutListener(this));
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Fills the pie chart and the legends with the loaded statistics
   * once they are available
   */
  private void populateChart() {
    // The response can arrive after the fragment is detached; nothing is drawn then.
    if (getActivity() == null) {
      return;
    }
    titleView.setText(statType.getLabelResId());

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    /*
     * With more than five entries the right table lists the first four
     * and sums the rest into an 'Other' row.
     */
    boolean hasOthers = statistics.size() > 5;

    // Sums the values of the rows left out, not their count.
    int others = 0;
    for (int index = 0; index < statistics.size(); ++index) {
      // Indices past the last colour take the last one, the colour the chart merges them into.
      int color = getResources().getColor(chartColors[Math.min(index, chartColors.length - 1)]);

      LocalityStatistic statistic = statistics.get(index);
      PieChartView.Slice slice = new PieChartView.Slice(color, statistic.getSuburbValue(), statistic.getCategory());
      pieChart.addSlice(slice);
      addLegendRow(inflater, index, leftTable, slice);

      // With seven entries hasOthers holds: indices 0 to 3 get rows and the values of 4 to 6 are
      // summed into Other; with five entries all five get rows.
      if (index < (5 - (hasOthers ? 1 : 0))) {
        addLegendRow(inflater, index, rightTable, slice);
      } else {
        others += slice.getValue();
      }
    }

    // The Other row takes swatch 4, the fifth slot, and is skipped when the summed value is zero.
    if (others > 0) {
      addLegendRow(inflater, 4, rightTable, new PieChartView.Slice(0, others, "Other"));
    }

    // Centres the chart body vertically: a 600 px container and a 400 px body give chartTop 100.
    chartTop = (chartContainer.getHeight() - chartBody.getHeight()) / 2;
    chartBody.setTranslationY(chartTop);
    UiUtils.crossFade(chartContainer, legendContainer, true);
  }

  /**
   * Tells the fragment whether its UI is visible to the user.
   * @param isVisibleToUser true if the fragment's UI is
   * visible to the user (default),
   * false if it is not.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }

  /**
   * Switches the icon of the toggle button and expands or
   * collapses the chart.
   *
   * @param expanded This is a reference to the boolean to update
   * the state of the expanded attribute
   */
  @Override
  public void updateIcon(boolean expanded) {
    super.updateIcon(expanded);
    // Collapsed, the chart draws at most five pies, matching the right table's five rows;
    // expanded, it allows one per colour.
    pieChart.setMaxPies(expanded ? chartColors.length : 5);
    if (expanded) {
      this.expanded = true;
      expandChart();
    } else {
      collapseChart();
      this.expanded = false;
    }
  }

  /**
   * Collapses the view of the statistics chart.
   */
  private void collapseChart() {
    // expanded selects between animating to the collapsed layout and setting it at once.
    if (expanded) {
      chartBody.animate().translationY(chartTop).start();
      legend.animate().translationY(legend.getHeight()).start();
      rightTable.animate().translationX(0).start();
      UiUtils.crossFade(rightTable, legend, true);

      // ObjectAnimator resolves "chartSize" and "rightMarginChart" to int setters on this
      // fragment, setChartSize and setRightMarginChart.
      ObjectAnimator.ofInt(this, "chartSize", pieChart.getWidth(), fullChartSize).start();
      int startingX = (int) pieChart.getTranslationX();
      ObjectAnimator.ofInt(this, "rightMarginChart", startingX, 0).start();
    } else {
      chartBody.setTranslationY(chartTop);
      legend.setTranslationY(legend.getHeight());
      rightTable.setTranslationX(0);
      UiUtils.crossFade(rightTable, legend, false);
      setChartWidth(fullChartSize);
      setChartTranslation(0);
    }
  }

  /**
   * Expands the view of the statistics chart.
   */
  final void expandChart() {
    // With fullChartSize 200 px the expanded chart is 300 px, and in a 500 px container the left
    // margin is (500 - 300) / 2 = 100.
    int expandedChartSize = (int) (fullChartSize * 1.5f);
    int expandedLeftMargin = (chartContainer.getWidth() - expandedChartSize) / 2;
    if (expanded) {
      chartBody.animate().translationY(0).start();
      legend.setTranslationY(legend.getHeight());
      legend.animate().translationY(0).start();
      rightTable.animate().translationX(rightTable.getWidth()).start();

      UiUtils.crossFade(legend, rightTable, true);

      ObjectAnimator.ofInt(this, "chartSize", pieChart.getWidth(), expandedChartSize).start();
      int startingX = (int) pieChart.getTranslationX();
      ObjectAnimator.ofInt(this, "rightMarginChart", startingX, expandedLeftMargin).start();
    } else {
      chartBody.setTranslationY(0);
      legend.setTranslationY(0);
      rightTable.setTranslationX(rightTable.getWidth());
      UiUtils.crossFade(legend, rightTable, false);
      setChartWidth(expandedChartSize);
      setChartTranslation(expandedLeftMargin);
    }
  }

  /**
   * Sets the pie chart view to a certain width.
   *
   * @param newSize The new width of the pie chart
   */
  private void setChartWidth(int newSize) {
      ViewGroup.LayoutParams params = pieChart.getLayoutParams();
      // Changing the width alone does not relayout; setLayoutParams requests the new layout.
      params.width = newSize;
      pieChart.setLayoutParams(params);
  }

  /**
   * Sets the horizontal translation for the pie chart view
   *
   * @param translation The new translation to set the view to
   */
  private void setChartTranslation(int translation) {
    pieChart.setTranslationX(translation);
  }

  /** Animator target of "chartSize". */
  public void setChartSize(int size) {
    setChartWidth(size);
  }

  /** Animator target of "rightMarginChart". */
  public void setRightMarginChart(int margin) {
    setChartTranslation(margin);
  }

  /**
   * Adds a row to the chart's legend.
   *
   * @param inflater The inflater to inflate a view from
   * @param index Position of the slice, selects the colour swatch
   * @param container The container to add the new Legend row to
   * @param slice The slice of the pie chart that the new legend
   * row represents
   */
  private void addLegendRow(LayoutInflater inflater, int index, ViewGroup container,
      PieChartView.Slice slice) {
    View view = inflater.inflate(R.layout.legend_item, container, false);

    View colourSwatch = view.findViewById(R.id.colour_swatch);
    TextView value = (TextView) view.findViewById(R.id.value);
    TextView label = (TextView) view.findViewById(R.id.label);

    colourSwatch.setBackgroundResource(chartIcons[Math.min(index, chartIcons.length - 1)]);
    // The value is joined with "%" first, so 25 shows as "25%".
    value.setText(String.valueOf(slice.getValue() + "%"));
    label.setText(slice.getLabel());

    container.addView(view);
  }

  /**
   * Rethrows any throwable without having to declare it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * The AsyncTask of a SortTask sorts the loaded statistics
   * in the background and then fills the chart
   */
  class SortTask extends AsyncTask<Void, Void, Void> {
    private SortTask() {
    }

    /**
     * Sorts the loaded statistics in the background.
     *
     * @param params Unused
     * @see #sortStatistics
     */
    @Override
    protected Void doInBackground(Void... params) {
      return sortStatistics(params);
    }

    /**
     * Called once the sorting has finished
     *
     * @param result Unused
     * @see #onSortFinished
     */
    @Override
    protected void onPostExecute(Void result) {
      onSortFinished(result);
    }

    /**
     * Sorts the loaded statistics by value, highest first
     *
     * @param params Unused
     * @see ScoreComparator
     */
    protected Void sortStatistics(Void... params) {
      // Sorts the shared list in place on a background thread; statistics must not be read
      // elsewhere until onPostExecute runs.
      Collections.sort(statistics, new ScoreComparator(this));
      return null;
    }

    /**
     * Fills the chart with the sorted statistics
     *
     * @param param Unused
     */
    protected void onSortFinished(Void param) {
      // onPostExecute runs on the main thread, where the views may be changed.
      populateChart();
    }
  }

  /**
   * The DataCallback receives the result of the statistics request
   */
  class DataCallback implements ResponseListener<LocalityStatistics> {
    private DataCallback() {
    }

    /**
     * Stores the available statistics and sorts them in the background.
     *
     * @param serializable This is the reference for the deserialized result
     * @param response This is the reference for the response
     */
    @Override
    public void onResponse(LocalityStatistics serializable, NetResponse response) {
      if (serializable != null) {
        // Each response replaces the held list; a null body leaves the old list and draws nothing.
        statistics = serializable.getAvailable();
        // An AsyncTask runs only once, so every response gets a new task.
        new SortTask().execute();
      }
    }

    /**
     * Hides the progress view and shows that the statistics are not available, unless detached.
     *
     * @param result This is the reference for the failed result
     */
    @Override
    public void onError(Result<LocalityStatistics> result) {
      if (getActivity() != null) {
        legendContainer.setVisibility(View.GONE);
        UiUtils.showToast(getActivity(), getString(R.string.suburb_stats_error, getString(statType.getLabelResId())));
      }
    }
  }
}
