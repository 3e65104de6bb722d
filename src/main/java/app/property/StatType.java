package app.property;

import java.util.Locale;

/**
 * The StatType enum details the available suburb statistics.
 * Each type carries the string resource of its label.
 */
public enum StatType {
  AGE(R.string.stats_age),
  ETHNICITY(R.string.stats_ethnicity),
  TURNOVER(R.string.stats_turnover),
  RESIDENTS(R.string.stats_residents),
  INCOME(R.string.stats_income);
  private final int labelResId;


  /**
   * The default constructor of a StatType.
   *
   * @param labelResId The resource id of the label string
   */
  StatType(int labelResId) {
    this.labelResId = labelResId;
  }

  /**
   * Returns the labelResId of the StatType
   * @return labelResId The LabelResId of the StatType
   */
  public int getLabelResId() {
    return labelResId;
  }

  /**
   * Returns the StatType name in lower case.
   * @return String format of the StatType
   */
  public String getKey() {
    return name().toLowerCase(Locale.ENGLISH);
  }
}
