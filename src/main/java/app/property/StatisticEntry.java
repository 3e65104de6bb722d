package app.property;

/**
 * One statistic row from JSON. Value and count stay text until SchoolStats parses them to int.
 */
@SuppressWarnings("unused")
public class StatisticEntry {

  @JsonField(name = "StatisticDescriptionId")
  private int statisticDescriptionId;

  @JsonField(name = "StatisticDescription")
  private String description;

  @JsonField(name = "StatisticValue")
  private String value;

  @JsonField(name = "StatisticCount")
  private String count;

  @JsonField(name = "StatisticGrouping")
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
