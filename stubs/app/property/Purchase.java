/*
 * Stand-in for the in-app billing service's purchase: the store's purchase data (JSON) and its
 * signature, as the billing stand-in BillingService hands them out.
 */
package app.property;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String receiptData;
    private final String signature;
    private final String productId;

    public Purchase(String receiptData, String signature) throws JSONException {
        this.receiptData = receiptData;
        this.signature = signature;
        productId = new JSONObject(receiptData).getString("productId");
    }

    public String getReceiptData() {
        return receiptData;
    }

    public String getSignature() {
        return signature;
    }

    public String getProductId() {
        return productId;
    }
}
