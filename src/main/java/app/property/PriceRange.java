/*
 * Price filter steps, each pairing a numeric code with the label that toString shows; the codes
 * rise with the price but differ from the ordinals.
 */
package app.property;

public enum PriceRange {
    R_ANY(0, "Any"),
    R_200K(2, "$200,000"),
    R_400K(3, "$400,000"),
    R_600K(4, "$600,000"),
    R_800K(5, "$800,000"),
    R_1M(6, "$1,000,000"),
    R_1_2M(7, "$1,200,000"),
    R_1_4M(8, "$1,400,000"),
    R_1_6M(9, "$1,600,000"),
    R_1_8M(10, "$1,800,000"),
    R_2M(11, "$2,000,000"),
    R_2_5M(12, "$2,500,000"),
    R_3M(13, "$3,000,000"),
    R_3_5M(14, "$3,500,000"),
    R_4M(15, "$4,000,000"),
    R_4_5M(16, "$4,500,000"),
    R_5_PLUS(17, "$5,000,000+");

    private final int value;
    private final String label;

    private PriceRange(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        int val = value;
        if (val == R_ANY.value) {
            val = getValueFor(null);
        }
        return val;
    }

    /**
     * Any against a chosen bound becomes the top code: R_ANY.getValueFor(R_400K) gives 17, while
     * R_ANY.getValueFor(R_ANY) and R_ANY.getValueFor(null) both keep 0, and R_1M gives 6 whatever
     * the argument.
     */
    public int getValueFor(PriceRange range) {
        int val = value;
        if (val == R_ANY.value) {
            if (range != null && range != R_ANY) {
                val = R_5_PLUS.value;
            }
        }
        return val;
    }

    /**
     * Returns the ordinal of the step whose code matches, or -1 when none does: indexOf(2) gives 1
     * and indexOf(1) gives -1.
     */
    public static int indexOf(int value) {
        int index = -1;
        PriceRange[] ranges = PriceRange.values();
        for (int i = 0; i < ranges.length; i++) {
            if (value == ranges[i].value) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public String toString() {
        return label;
    }
}
