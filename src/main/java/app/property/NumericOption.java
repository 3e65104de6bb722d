/*
 * Pairs an int value with a label, "Any" for 0 and otherwise the value formatted as currency;
 * equality compares only the value.
 */
package app.property;

public class NumericOption {

    private final String label;

    private final int value;

    public NumericOption(int value) {
        this.label = value == 0 ? "Any" : CurrencyFormatter.INSTANCE.formatCurrency(Double.valueOf(value));
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof NumericOption) {
            return ((NumericOption)o).getValue() == value;
        }
        // Any other object falls back to Object.equals.
        return super.equals(o);
    }
}
