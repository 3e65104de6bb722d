/*
 * Groups hazard assessments into the Available and NotPurchased lists read from JSON, and turns a
 * list of assessments into a RatingSummary for display. buildSummary indexes the assessments by
 * feature id, then fills four sections in a fixed order: features 1 to 5 from
 * RatingSummary.featureIds, then 21, 22 and 6. Each section gets its entries through buildEntry,
 * which yields null for a missing feature, so that section simply has no entry for it.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.List;

public class HazardCollection extends ItemList<HazardAssessment> implements Serializable {

    @SerializedName(value = "Available")
    private List<HazardAssessment> available;

    @SerializedName(value = "NotPurchased")
    private List<HazardAssessment> notPurchased;

    @Override
    public List<HazardAssessment> getAvailableList() {
        return available;
    }

    @Override
    public List<HazardAssessment> getNotPurchasedList() {
        return notPurchased;
    }

    /**
     * Returns true regardless of contents, so PropertyDetails.hasHazards treats any non-null
     * collection as having items.
     */
    @Override
    public boolean hasAnyItems() {
        return true;
    }

    /**
     * True when the account holds assessments, i.e. the Available list has any.
     */
    public boolean hasItems() {
        return hasLastItem();
    }

    /**
     * True when no held assessment has a rating level above 0 (no known risk).
     */
    public boolean isClear() {
        // A null Available list counts as clear, and levels that are null or 0 are ignored: levels
        // 0, null, 0 give true, while any level of 1 or more gives false.
        if (available != null) {
            for (HazardAssessment assessment : available) {
                Integer level = assessment.getRatingLevelValue();
                if (level != null && level > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A null list gives an empty summary with no sections; context supplies the section titles.
     */
    public static RatingSummary buildSummary(Context context, List<HazardAssessment> assessments) {

        final RatingSummary ratingSummary = new RatingSummary();
        if (assessments != null) {

            // If two assessments share a feature id, the later one replaces the earlier; every
            // assessment must have a non-null feature.
            final SparseArray<HazardAssessment> map = new SparseArray<HazardAssessment>();
            for (HazardAssessment assessment : assessments) {
                HazardAssessment.HazardFeature feature = assessment.getFeature();
                map.put(feature.getFeatureId(), assessment);
            }

            RatingSummary.RatingSection section = new RatingSummary.RatingSection(
                    context.getString(R.string.hazard_natural_disaster_section), RatingSummary.featureIds.length);
            for (int h = 0; h < RatingSummary.featureIds.length; h++) {
                int featureId = RatingSummary.featureIds[h];
                section.addEntry(buildEntry(featureId, map.get(featureId)));
            }
            ratingSummary.addSection(section);

            section = new RatingSummary.RatingSection(
                    context.getString(R.string.hazard_earthquake_section), 1);
            section.addEntry(buildEntry(21, map.get(21)));
            ratingSummary.addSection(section);

            section = new RatingSummary.RatingSection(
                    context.getString(R.string.hazard_sea_level_section), 1);
            section.addEntry(buildEntry(22, map.get(22)));
            ratingSummary.addSection(section);

            section = new RatingSummary.RatingSection(
                    context.getString(R.string.hazard_fire_section), 1);
            section.addEntry(buildEntry(6, map.get(6)));
            ratingSummary.addSection(section);

        }
        return ratingSummary;
    }

    private static RatingSummary.RatingEntry buildEntry(int featureId, HazardAssessment assessment) {
        // Needs a non-null feature and rating and a rating level that parses, because the Integer
        // level is unboxed into the entry's int parameter and a null would throw.
        if (assessment != null) {
            return new RatingSummary.RatingEntry(featureId,
                    assessment.getFeature().getDescription(),
                    assessment.getRatingLevelValue(),
                    assessment.getRating().getDescription(),
                    assessment.getAssessmentDescription(),
                    assessment.getCreatedOn(),
                    assessment.getRating().getHazardRatingId());
        }
        return null;
    }
}
