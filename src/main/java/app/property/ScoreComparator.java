package app.property;

import java.util.Comparator;

/**
 * The ScoreComparator orders locality statistics by value,
 * used by the SortTask of the SuburbStatsFragment
 */
class ScoreComparator implements Comparator<LocalityStatistic> {
  final SuburbStatsFragment.SortTask sortTask;

  ScoreComparator(SuburbStatsFragment.SortTask sortTask) {
    this.sortTask = sortTask;
  }

  /**
   * Compares two statistics.
   *
   * @param lhs The left value of the comparison
   * @param rhs The right value of the comparison
   * @return the result of compareScores
   * @see ScoreComparator#compareScores
   */
  @Override
  public int compare(LocalityStatistic lhs, LocalityStatistic rhs) {
    return compareScores(lhs, rhs);
  }

  /**
   * Compares two LocalityStatistic values so that higher values
   * come first.
   *
   * @param suburb1 the first statistic to compare.
   * @param suburb2 the second statistic to compare.
   *
   * @return the value of suburb 2 minus the value of suburb 1
   *
   * @see LocalityStatistic
   */
  public int compareScores(LocalityStatistic suburb1, LocalityStatistic suburb2) {
    // Subtracting in reverse sorts highest first: values 30 and 50 give 50 - 30 = 20, so 50 comes
    // first. Collections.sort is stable, so equal values keep their order.
    return suburb2.getSuburbValue() - suburb1.getSuburbValue();
  }
}
