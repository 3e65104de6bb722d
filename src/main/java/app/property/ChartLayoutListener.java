package app.property;

import android.view.ViewTreeObserver;

/**
 * The ChartLayoutListener expands the pie chart whenever the
 * view tree has been laid out
 */
class ChartLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final SuburbStatsFragment fragment;

  ChartLayoutListener(SuburbStatsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onGlobalLayout() {
    // Runs on every layout pass, so the chart returns to its expanded layout whenever the tree is
    // laid out again.
    fragment.expandChart();
  }
}
