/*
 * Formats dollar amounts for display through one lazily built DecimalFormat shared by every call;
 * the pattern adds a literal dollar sign, groups thousands with commas and drops cents, so
 * 1234567.6 becomes "$1,234,568".
 */
package app.property;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public enum CurrencyFormatter {

    INSTANCE;

    private static DecimalFormat formatter;

    private static DecimalFormat getCurrencyFormat() {
        if (formatter == null) {
            formatter = new DecimalFormat("'$'#,##0");
            // The separators are fixed here so the output does not follow the device locale.
            DecimalFormatSymbols extra = new DecimalFormatSymbols();
            extra.setDecimalSeparator('.');
            extra.setGroupingSeparator(',');
            formatter.setDecimalFormatSymbols(extra);
        }
        return formatter;
    }

    /**
     * A missing value (null) is shown as "-", as the overview shows other missing figures.
     */
    public String formatCurrency(Double number) {
        return number == null ? "-" : getCurrencyFormat().format(number);
    }
}
