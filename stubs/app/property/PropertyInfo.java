/*
 * Stand-in for the in-app billing service's product details (price of one product), as the
 * billing stand-in BillingService answers them.
 */
package app.property;

import java.util.Locale;

public class PropertyInfo {
    private final double price;
    private final String currency;

    public PropertyInfo(double price, String currency) {
        this.price = price;
        this.currency = currency;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPriceText() {
        return String.format(Locale.US, "%s %.2f", currency, price);
    }
}
