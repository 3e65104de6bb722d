/*
 * Bedroom-count choices for a filter, each holding a number and the label that toString shows.
 * Both the minimum and maximum bounds come from resolveBedrooms; for example TWO gives 2 for each.
 */
package app.property;

public enum BedroomCount {
    ANY(0, "Any"),
    ONE(1, "1"),
    TWO(2, "2"),
    THREE(3, "3"),
    FOUR(4, "4"),
    FIVE(5, "5"),
    /**
     * The -1 stored here is never returned, because resolveBedrooms replaces it before any getter
     * sees it.
     */
    FIVE_PLUS(-1, "5+");

    private final int count;
    private final String label;

    private BedroomCount(int count, String label) {
        this.count = count;
        this.label = label;
    }

    public int getMaxBedrooms() {
        return resolveBedrooms(true);
    }

    public int getMinBedrooms() {
        return resolveBedrooms(false);
    }

    /**
     * FIVE_PLUS gives a minimum of 6 and a maximum of 0 (no upper bound). ANY gives 0 for both.
     */
    private int resolveBedrooms(boolean upperBound) {
        int count = this.count;
        if (this == FIVE_PLUS) {
            count = upperBound ? 0 : 6;
        }
        return count;
    }

    @Override
    public String toString() {
        return label;
    }
}
