/*
 * Builds one Title from a property's title groups. Each group with available entries becomes a
 * Title, and the Titles are kept in a TreeSet ordered by issue date. The latest one is returned,
 * flagged when a group without entries follows one that had them.
 */
package app.property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class Title implements Comparable, Serializable {

    private TitleDescription titleDescription;
    private final List<LegalDescription> legalDescriptions = new ArrayList<>();
    private boolean hasGap;

    @Override
    public int compareTo(Object another) {
        return compareByDate((Title) another);
    }

    /**
     * Private, so instances come only from fromGroup.
     */
    private Title() {

    }

    public TitleDescription getTitleDescription() {
        return titleDescription;
    }

    public List<LegalDescription> getLegalDescriptions() {
        return legalDescriptions;
    }

    void setTitleDescription(TitleDescription titleDescription) {
        this.titleDescription = titleDescription;
    }

    void addLegalDescription(LegalDescription legalDescription) {
        this.legalDescriptions.add(legalDescription);
    }

    /**
     * The arguments are reversed so later issue dates sort first. Example: times 200 and 100 put
     * 200 first. A title without a description or issue date sorts last.
     */
    public int compareByDate(Title another) {
        return Long.compare(issuedTime(another), issuedTime(this));
    }

    private static long issuedTime(Title title) {
        Date issued = title.titleDescription == null ? null : title.titleDescription.getDateIssued();
        // Long.MIN_VALUE makes an undated title compare as the earliest, which the reversed
        // comparison then places last.
        return issued == null ? Long.MIN_VALUE : issued.getTime();
    }

    public static Title fromGroups(TitleGroup[] titleGroups) {
        // Titles whose issue times compare equal count as duplicates in the set, so only the first
        // one added is kept.
        SortedSet<Title> ts = new TreeSet<>();
        boolean hasData = false;
        boolean hasGap = false;
        if (titleGroups != null) {
            for (TitleGroup group : titleGroups) {
                if (group.hasLastItem()) {
                    hasData = true;
                    Title t = fromGroup(group);
                    if (t != null) {
                        ts.add(t);
                    }
                } else if (hasData) {
                    // Only an empty group that comes after data counts: groups [data, empty, data]
                    // set the gap, while [empty, data] do not.
                    hasGap = true;
                }
            }
        }
        Title title = null;
        if (!ts.isEmpty()) {
            // The first in the set is the title with the latest issue date.
            title = ts.first();
            title.hasGap = hasGap;
        }
        return title;
    }

    private static Title fromGroup(TitleGroup titleGroup) {
        Title title = null;
        if (titleGroup != null && titleGroup.getAvailableList() != null) {
            title = new Title();
            // A later TITLE entry replaces an earlier one; LEGAL entries are appended in order,
            // and UNKNOWN entries are ignored.
            for (TitleEntry entry : titleGroup.getAvailableList()) {
                if (entry.getType() == TitleEntry.DescriptionType.TITLE) {
                    title.setTitleDescription(entry.getTitleDescription());
                } else if (entry.getType() == TitleEntry.DescriptionType.LEGAL) {
                    title.addLegalDescription(entry.getLegalDescription());
                }
            }
        }
        return title;
    }

    public boolean hasGap() {
        return hasGap;
    }
}
