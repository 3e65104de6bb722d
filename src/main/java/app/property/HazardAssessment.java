/*
 * Holds one hazard assessment parsed by Gson from JSON: the feature it concerns, the rating given,
 * the rating level and description as text, the creation date and a hazard name. The nested
 * HazardRatingAdapter builds the HazardRating from a two-member object. The getters convert or
 * filter the raw text on each call, so the stored fields keep exactly what the JSON held.
 */
package app.property;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class HazardAssessment implements Serializable, Comparable {

    /**
     * The Hazard feature with which this rating is associated.
     */
    @SerializedName(value = "FeatureId")
    private HazardFeature feature;

    /**
     * The rating given to the hazard in question.
     */
    @SerializedName(value = "HazardRatingId")
    @JsonAdapter(HazardRatingAdapter.class)
    private HazardRating rating;

    /**
     * Kept as text; getRatingLevelValue parses it on every call.
     */
    @SerializedName(value = "RatingLevel")
    private String ratingLevel;

    @SerializedName(value = "HazardAssessmentDescription")
    private String assessmentDescription;

    /**
     * The date on which this assessment was produced.
     */
    @SerializedName(value = "CreatedOn")
    private Date createdOn;

    /**
     * Parsed from JSON, but no getter in this class exposes it.
     */
    @SerializedName(value = "HazardName")
    private String hazardName;

    /**
     * Delegates to compareWith, which returns 0 for any argument, so every pair of assessments
     * compares as equal; the cast throws ClassCastException for other types.
     */
    @Override
    public int compareTo(Object another) {
        return compareWith((HazardAssessment) another);
    }

    public HazardFeature getFeature() {
        return feature;
    }

    public HazardRating getRating() {
        return rating;
    }

    /**
     * Returns null for text that FavouriteUtils rejects. Text it accepts but that is not an integer
     * makes parseInt throw NumberFormatException.
     */
    public Integer getRatingLevelValue() {
        return FavouriteUtils.isValidString(ratingLevel) ? Integer.parseInt(ratingLevel) : null;
    }

    /**
     * Text that FavouriteUtils rejects is returned as null, never as is.
     */
    public String getAssessmentDescription() {
        return FavouriteUtils.isValidString(assessmentDescription) ? assessmentDescription : null;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public int compareWith(HazardAssessment another) {
        return 0;
    }

    public static class HazardFeature implements Serializable {

        @SerializedName(value = "FeatureId")
        private int featureId;

        @SerializedName(value = "Description")
        private String description;

        public int getFeatureId() {
            return featureId;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class HazardRating implements Serializable {

        @SerializedName(value = "HazardRatingId")
        private int hazardRatingId;

        @SerializedName(value = "Description")
        private String description;

        public String getDescription() {
            return description;
        }

        public int getHazardRatingId() {
            return hazardRatingId;
        }
    }

    /**
     * Reads the rating by position, not by name: the first member's value becomes the id and the
     * second's the description, whatever their names, so the JSON must list the id first.
     */
    class HazardRatingAdapter extends TypeAdapter<HazardRating> {

        @Override
        public HazardRating read(JsonReader reader) throws IOException {

            HazardRating hazardRating = null;

            try {

                reader.beginObject();
                reader.nextName();
                int id = reader.nextInt();
                reader.nextName();
                String desc = reader.nextString();
                reader.endObject();
                // The rating is created only after endObject succeeds, so an exception at any
                // earlier step leaves the result null.
                hazardRating = new HazardRating();

                hazardRating.hazardRatingId = id;
                hazardRating.description = desc;

            } catch (Exception e) {
                // A value that is not an object, such as a string or number, makes beginObject
                // throw; nextString then consumes that token so the reader moves past it, and null
                // is returned.
                reader.nextString();
            }

            // return the object
            return hazardRating;
        }

        @Override
        public void write(JsonWriter writer, HazardRating value) {
        }

    }
}
