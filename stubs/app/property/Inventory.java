/*
 * Stand-in for the in-app billing service's inventory: product details and owned purchases by
 * product id, as the billing stand-in BillingService answers a query.
 */
package app.property;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, PropertyInfo> details = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public PropertyInfo getPropertyInfo(String sku) {
        return details.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
