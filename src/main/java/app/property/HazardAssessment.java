package app.property;

import java.io.Serializable;
import java.util.Date;

public class HazardAssessment implements Serializable, Comparable {

    /**
     * The Hazard feature with which this rating is associated.
     */
    @JsonKey(name = "FeatureId")
    private HazardFeature feature;

    /**
     * The rating given to the hazard in question.
     */
    @JsonKey(name = "HazardRatingId")
    @AdaptedBy(adapter = HazardRatingAdapter.class)
    private HazardRating rating;

    @JsonKey(name = "RatingLevel")
    private String ratingLevel;

    @JsonKey(name = "HazardAssessmentDescription")
    private String assessmentDescription;

    /**
     * The date on which this assessment was produced.
     */
    @JsonKey(name = "CreatedOn")
    private Date createdOn;

    @JsonKey(name = "HazardName")
    private String hazardName;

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
     * Returns null for text that StringUtils rejects. Text it accepts but that is not an integer
     * makes parseInt throw NumberFormatException.
     */
    public Integer getRatingLevelValue() {
        return StringUtils.isValidString(ratingLevel) ? Integer.parseInt(ratingLevel) : null;
    }

    /**
     * Text that StringUtils rejects is returned as null, never as is.
     */
    public String getAssessmentDescription() {
        return StringUtils.isValidString(assessmentDescription) ? assessmentDescription : null;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public int compareWith(HazardAssessment another) {
        return 0;
    }

    public static class HazardFeature implements Serializable {

        @JsonKey(name = "FeatureId")
        private int featureId;

        @JsonKey(name = "Description")
        private String description;

        public int getFeatureId() {
            return featureId;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class HazardRating implements Serializable {

        @JsonKey(name = "HazardRatingId")
        private int hazardRatingId;

        @JsonKey(name = "Description")
        private String description;

        public String getDescription() {
            return description;
        }

        public int getHazardRatingId() {
            return hazardRatingId;
        }
    }

    /**
     * Reads the HazardRatingId value as an object of two fields, an int id and then a description
     * string.
     */
    class HazardRatingAdapter extends ValueAdapter<HazardRating> {

        @Override
        public HazardRating readRating(JsonInput reader) {

            HazardRating hazardRating = null;

            try {

                // Field names are read and discarded, so the id must come before the description
                // in the JSON.
                reader.beginObject();
                reader.nextName();
                int id = reader.nextInt();
                reader.nextName();
                String desc = reader.nextString();
                // The rating is returned only once both fields and the closing brace are read. Any
                // exception before that returns null.
                hazardRating = new HazardRating();
                reader.endObject();

                hazardRating.hazardRatingId = id;
                hazardRating.description = desc;

            } catch (Exception e) {
                // On failure the reader is advanced with nextString, and null is returned.
                reader.nextString();
            }

            // return the object
            return hazardRating;
        }

        @Override
        public void writeRating(JsonOutput writer, HazardRating value) {
        }

    }
}
