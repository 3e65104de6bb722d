/*
 * Gson-mapped statistic entry whose JSON keys come from the @SerializedName annotations. Only the
 * id, value and count have getters, and value and count stay strings for SchoolStats to parse.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class StatisticEntry {

  @SerializedName(value = "StatisticDescriptionId")
  private int statisticDescriptionId;

  @SerializedName(value = "StatisticDescription")
  private String description;

  @SerializedName(value = "StatisticValue")
  private String value;

  @SerializedName(value = "StatisticCount")
  private String count;

  @SerializedName(value = "StatisticGrouping")
  private String grouping;


  public int getStatisticDescriptionId() {
    return statisticDescriptionId;
  }

  public String getValue() {
    return value;
  }

  public String getCount() {
    return count;
  }
}
