package app.property;

import android.view.ViewTreeObserver;

/**
 * The ChartLayoutListener expands the pie chart once the
 * view tree has first been laid out
 */
class ChartLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final SuburbStatsFragment fragment;

  ChartLayoutListener(SuburbStatsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onGlobalLayout() {
    // Removed straight away: expandChart sets the chart's layout params, which asks for another
    // layout pass, so staying registered would lay the tree out again on every frame.
    ViewTreeObserver observer = fragment.getView().getViewTreeObserver();
    if (observer.isAlive()) {
      observer.removeGlobalOnLayoutListener(this);
    }
    fragment.expandChart();
  }
}
