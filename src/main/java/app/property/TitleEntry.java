/*
 * Gson model of one entry in a title group, holding a title description, a legal description, or
 * neither, under JSON keys that contain spaces.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

public class TitleEntry implements Comparable<TitleEntry> {

    @SerializedName(value = "Title Description")
    private TitleDescription titleDescription;

    @SerializedName(value = "Legal Description")
    private LegalDescription legalDescription;

    public enum DescriptionType {
        UNKNOWN,
        TITLE,
        LEGAL
    }

    @Override
    public int compareTo(TitleEntry another) {
        return compareEntries(another);
    }

    public TitleDescription getTitleDescription() {
        return titleDescription;
    }

    public LegalDescription getLegalDescription() {
        return legalDescription;
    }

    /**
     * The title description wins when both are set, so Title.fromGroup then ignores the legal
     * part; when neither is set the type is UNKNOWN, which fromGroup skips.
     */
    public DescriptionType getType() {
        DescriptionType type = DescriptionType.UNKNOWN;
        if (titleDescription != null) {
            type = DescriptionType.TITLE;
        } else if (legalDescription != null) {
            type = DescriptionType.LEGAL;
        }
        return type;
    }

    public int compareEntries(TitleEntry another) {
        return 0;
    }
}
