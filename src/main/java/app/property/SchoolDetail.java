package app.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SchoolDetail {

  @JsonField(name = "SchoolDetailId")
  private int schoolDetailId;

  @JsonField(name = "Address2")
  private String address2;

  @JsonField(name = "Address3")
  private String address3;

  @JsonField(name = "Address4")
  private String address4;

  @JsonField(name = "Authority")
  private String authority;

  @JsonField(name = "Decile")
  private int decile;

  @JsonField(name = "Description")
  private String description;

  @JsonField(name = "FormattedSchoolAddress")
  private String formattedSchoolAddress;

  @JsonField(name = "PlaceID")
  private int placeId;

  @JsonField(name = "PlaceMatch")
  private String placeMatch;

  private double latitude;
  private double longitude;

  @JsonField(name = "Point")
  private String point;

  @JsonField(name = "PostCode")
  private String postCode;

  @JsonField(name = "SchoolId")
  private int schoolId;

  @JsonField(name = "SchoolType")
  private String schoolType;

  @JsonField(name = "StreetAddress")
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

  // Latitude and longitude are not JSON fields. They are parsed lazily from point on first read. A
  // stored 0 counts as "not parsed yet", so a real zero coordinate is parsed again on every call.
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
      // Greedy groups split on the last whitespace inside the parentheses, so "POINT (174.7
      // -36.8)" gives longitude 174.7 and latitude -36.8. A non-numeric part makes parseDouble
      // throw NumberFormatException.
      Matcher matcher = pattern.matcher(point);
      if (matcher.find()) {
        if (matcher.groupCount() == 2) {
          longitude = Double.parseDouble(matcher.group(1));
          latitude = Double.parseDouble(matcher.group(2));
        }
      }
    }
  }
}
