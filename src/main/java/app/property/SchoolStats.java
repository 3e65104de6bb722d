/*
 * Serializable school statistics built only through fromStatistics, which picks counts out of
 * StatisticEntry items by description id. Id 3 sets total students and id 11 sets enrolled. Id 6
 * sets the male count from its value and the female count from its count, and a repeated id
 * overwrites the earlier value.
 */
package app.property;

import java.io.Serializable;

public class SchoolStats implements Serializable {

  private int totalStudents;
  private int enrolled;
  private int maleCount;
  private int femaleCount;

  private SchoolStats() {
  }

  public int getTotalStudents() {
    return totalStudents;
  }

  public int getEnrolled() {
    return enrolled;
  }

  public int getMaleCount() {
    return maleCount;
  }

  public int getFemaleCount() {
    return femaleCount;
  }

  public static SchoolStats fromStatistics(StatisticEntry[] statistics) {

    SchoolStats school = new SchoolStats();

    for (StatisticEntry stat : statistics) {

      switch (stat.getStatisticDescriptionId()) {

        case 3:
          school.totalStudents = parseCount(stat.getValue());
          break;

        case 11:
          school.enrolled = parseCount(stat.getValue());
          break;

        case 6:
          // TODO: add these as constants
          school.maleCount = parseCount(stat.getValue());
          school.femaleCount = parseCount(stat.getCount());
          break;

        default:
          break;
      }
    }

    return school;
  }

  /**
   * Integer.parseInt throws NumberFormatException on null or non-numeric text, and that propagates
   * out of fromStatistics.
   */
  private static int parseCount(String value) {
    // TODO: catch errors
    return Integer.parseInt(value);
  }
}
