/*
 * Gson-mapped school record whose fields come from the JSON keys named in @SerializedName.
 * latitude and longitude have no key and are filled lazily from the Point string. Each coordinate
 * getter parses Point while its value is still 0 and Point is present, and one parse sets both
 * coordinates.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SchoolDetail {

  @SerializedName(value = "SchoolDetailId")
  private int schoolDetailId;

  @SerializedName(value = "Address2")
  private String address2;

  @SerializedName(value = "Address3")
  private String address3;

  @SerializedName(value = "Address4")
  private String address4;

  @SerializedName(value = "Authority")
  private String authority;

  @SerializedName(value = "Decile")
  private int decile;

  @SerializedName(value = "Description")
  private String description;

  @SerializedName(value = "FormattedSchoolAddress")
  private String formattedSchoolAddress;

  @SerializedName(value = "PlaceID")
  private int placeId;

  @SerializedName(value = "PlaceMatch")
  private String placeMatch;

  // Not mapped from JSON. 0 means not yet parsed, so a stored coordinate of exactly 0, or a Point
  // that fails to match, causes a reparse on every getter call.
  private double latitude;
  private double longitude;

  @SerializedName(value = "Point")
  private String point;

  @SerializedName(value = "PostCode")
  private String postCode;

  @SerializedName(value = "SchoolId")
  private int schoolId;

  @SerializedName(value = "SchoolType")
  private String schoolType;

  @SerializedName(value = "StreetAddress")
  private String streetAddress;


  public int getSchoolDetailId() {
    return schoolDetailId;
  }

  public String getAddress2() {
    return address2;
  }

  public String getAddress3() {
    return address3;
  }

  public String getAddress4() {
    return address4;
  }

  public String getAuthority() {
    return authority;
  }

  public int getDecile() {
    return decile;
  }

  public String getDescription() {
    return description;
  }

  public String getFormattedSchoolAddress() {
    return formattedSchoolAddress;
  }

  public int getPlaceId() {
    return placeId;
  }

  public String getPlaceMatch() {
    return placeMatch;
  }

  public double getLatitude() {
    if (latitude == 0d && point != null) {
      parsePoint();
    }
    return latitude;
  }

  public double getLongitude() {
    if (longitude == 0d && point != null) {
      parsePoint();
    }
    return longitude;
  }

  public String getPostCode() {
    return postCode;
  }

  public String getSchoolType() {
    return schoolType;
  }

  public String getStreetAddress() {
    return streetAddress;
  }

  private void parsePoint() {
    if (point != null) {
      // e.g. POINT (longitude latitude)
      Pattern pattern = Pattern.compile(".*\\((.*)\\s(.*)\\)");
      Matcher matcher = pattern.matcher(point);
      if (matcher.find()) {
        if (matcher.groupCount() == 2) {
          // parseDouble throws NumberFormatException when a group is not a number, and that
          // propagates out of the getter.
          longitude = Double.parseDouble(matcher.group(1));
          latitude = Double.parseDouble(matcher.group(2));
        }
      }
    }
  }
}
