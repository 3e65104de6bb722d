/*
 * Turns hazard ratings into display levels, labels and colours, and groups the resulting entries
 * into titled sections. Static tables, filled once when the class loads, map each feature id to a
 * table from rating id to level and to a label resource. Each RatingEntry resolves its level in
 * its constructor. addSection keeps the sections in the order added and tracks the latest entry
 * date.
 */
package app.property;

import android.content.res.Resources;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RatingSummary implements Serializable {

    /**
     * The five feature ids of the first summary section; the static tables and
     * HazardCollection.buildSummary index by them.
     */
    public static final int featureIds[] = new int[]{1, 2, 3, 4, 5};

    /**
     * Keyed by feature ids 1 to 5, 6, 21 and 22; a rating id missing from a feature's table leaves
     * the level that came from the API.
     */
    private static final SparseArray<Map<Integer, Integer>> ratingMaps;

    private static final SparseArray<Integer> labelResIds;

    static {
        ratingMaps = new SparseArray<Map<Integer, Integer>>();
        labelResIds = new SparseArray<Integer>();

        // For each feature id: hazard rating id -> display level, plus the label resource.
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(1, 0);
        map.put(6, 1);
        map.put(27, 2);
        map.put(48, 4);
        ratingMaps.put(featureIds[0], map);
        labelResIds.put(featureIds[0], R.string.hazard_ground_movement_label);

        map = new HashMap<Integer, Integer>();
        map.put(49, 1);
        map.put(28, 1);
        map.put(7, 1);
        map.put(66, 2);
        map.put(81, 5);
        ratingMaps.put(featureIds[1], map);
        labelResIds.put(featureIds[1], R.string.hazard_unstable_slope_label);

        map = new HashMap<Integer, Integer>();
        map.put(50, 1);
        map.put(8, 1);
        map.put(29, 1);
        map.put(67, 2);
        map.put(82, 2);
        ratingMaps.put(featureIds[2], map);
        labelResIds.put(featureIds[2], R.string.hazard_instability_label);

        map = new HashMap<Integer, Integer>();
        map.put(2, 0);
        map.put(9, 1);
        map.put(30, 1);
        map.put(51, 2);
        map.put(68, 4);
        map.put(83, 5);
        ratingMaps.put(featureIds[3], map);
        labelResIds.put(featureIds[3], R.string.hazard_rock_fall_label);

        map = new HashMap<Integer, Integer>();
        map.put(10, 1);
        map.put(90, 1);
        map.put(31, 1);
        map.put(84, 1);
        map.put(69, 1);
        map.put(52, 1);
        map.put(92, 4);
        ratingMaps.put(featureIds[4], map);
        labelResIds.put(featureIds[4], R.string.hazard_flood_label);

        map = new HashMap<Integer, Integer>();
        map.put(3, 0);
        map.put(11, 1);
        map.put(32, 1);
        map.put(53, 2);
        map.put(70, 4);
        map.put(85, 5);
        ratingMaps.put(6, map);
        labelResIds.put(6, R.string.hazard_fire_label);

        map = new HashMap<Integer, Integer>();
        map.put(4, 0);
        map.put(46, 1);
        map.put(25, 1);
        map.put(64, 3);
        map.put(79, 3);
        map.put(88, 3);
        ratingMaps.put(21, map);
        labelResIds.put(21, R.string.hazard_earthquake_label);

        map = new HashMap<Integer, Integer>();
        map.put(5, 0);
        map.put(26, 0);
        map.put(47, 0);
        map.put(89, 3);
        map.put(80, 3);
        map.put(65, 3);
        ratingMaps.put(22, map);
        labelResIds.put(22, R.string.hazard_storm_surge_label);
    }

    private final List<RatingSection> sections;

    /**
     * Stays null until an added section contains an entry with a date.
     */
    private Date latestDate;

    public RatingSummary() {
        sections = new ArrayList<RatingSection>();
    }

    /**
     * latestDate ends as the greatest non-null entry date across all sections added; entries
     * without a date are skipped.
     */
    public void addSection(RatingSection section) {
        sections.add(section);
        for (RatingEntry entry : section.getEntries()) {
            if (entry.date != null) {
                if (latestDate == null) {
                    latestDate = entry.date;
                } else {
                    if (entry.date.compareTo(latestDate) > 0) {
                        latestDate = entry.date;
                    }
                }
            }
        }
    }

    public List<RatingSection> getSections() {
        return sections;
    }

    public static class RatingSection implements Serializable {

        private final List<RatingEntry> entries;

        private final int count;

        private final String title;

        public RatingSection(String title, int count) {
            this.count = count;
            this.entries = new ArrayList<RatingEntry>();
            this.title = title;
        }

        /**
         * Null entries, which buildEntry returns for missing features, are ignored, so a section
         * may end up empty.
         */
        public void addEntry(RatingEntry entry) {
            if (entry != null) {
                entries.add(entry);
            }
        }

        public String getTitle() {
            return title;
        }

        public List<RatingEntry> getEntries() {
            return entries;
        }
    }

    public static class RatingEntry implements Serializable {

        private final int featureId;
        private final String fallbackText;
        private final String description;
        private final String summary;
        private final Date date;
        private int level;
        private final int valueId;

        /**
         * The level starts as apiLevel; a rating id of 0 or less forces 0, and otherwise a mapped
         * level overrides it. Feature 1 with rating 48 gives 4, feature 21 with rating 64 gives 3,
         * and feature 1 with the unmapped rating 999 keeps apiLevel, say 2.
         */
        public RatingEntry(int featureId, String label, int apiLevel, String description, String summary, Date date, int ratingId) {
            this.featureId = featureId;
            this.fallbackText = label;
            this.description = description;
            this.summary = summary;
            this.valueId = ratingId;
            this.level = apiLevel;
            this.date = date;

            if (ratingId <= 0) {
                this.level = 0;
            } else {
                // SparseArray.get returns null for a feature with no table, such as an id outside
                // the eight listed, and the level then stays as given.
                Map<Integer, Integer> ratingMap = ratingMaps.get(featureId);
                if (ratingMap != null) {
                    Integer mapping = ratingMap.get(ratingId);
                    if (mapping != null) {
                        this.level = mapping;
                    }
                }
            }
        }

        /**
         * Uses the label resource when the feature has one in labelResIds, otherwise the text
         * passed as label, which buildSummary fills with the feature description.
         */
        public String getLabel(Resources resources) {
            Integer labelResId = labelResIds.get(featureId);
            if (labelResId != null) {
                return resources.getString(labelResId);
            }
            return fallbackText;
        }

        public int getLevel() {
            return level;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Levels 0 and 1 give the red resource, 2 and 3 orange, and any other level, such as 4, 5
         * or a negative value from the API, purple.
         */
        public int getColorRes() {
            int color;
            switch (level) {
                case 0:
                case 1:
                    color = R.color.ldsRedBrightest;
                    break;
                case 2:
                case 3:
                    color = R.color.ldsOrangeBrightest;
                    break;
                default:
                    color = R.color.ldsPurpleBrightest;
                    break;
            }
            return color;
        }

        public String getSummary() {
            return summary;
        }
    }
}
