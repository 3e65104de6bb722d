/*
 * Builds the request body that Gson serializes for a store purchase of one property: the property
 * id under PurchaseParams and, under PaymentDetails, a fixed payment method id with the receipt
 * data. Every field is final and set only by the constructor, which creates the nested objects, so
 * a request cannot change once built.
 */
package app.property;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the structure of a JSON object containing a Google Play purchase.
 */
public class PurchaseRequest {

    @SerializedName(value = "PurchaseParams")
    private final PurchaseParams purchaseParams;

    @SerializedName(value = "PaymentDetails")
    private final PaymentDetails paymentDetails;

    /**
     * json and signature are stored unchanged as the receipt's PurchaseData and Signature strings.
     */
    public PurchaseRequest(long propertyId, String json, String signature) {
        purchaseParams = new PurchaseParams(propertyId);

        ReceiptData receiptData = new ReceiptData(json, signature);
        paymentDetails = new PaymentDetails(receiptData);
    }

    static class PurchaseParams {

        @SerializedName(value = "QPID")
        private final long qpid;

        private PurchaseParams(long propertyId) {
            qpid = propertyId;
        }
    }

    static class PaymentDetails {

        @SerializedName(value = "GoogleAppStoreReceipt")
        private final ReceiptData googleReceipt;

        @SerializedName(value = "PaymentMethodId")
        private final String paymentMethodId;

        private PaymentDetails(ReceiptData receiptData) {
            // Every request carries this same payment method id.
            paymentMethodId = "Google_App_Store";
            googleReceipt = receiptData;
        }
    }

    static class ReceiptData {

        /**
         * The JSON-encoded Google purchase data.
         */
        @SerializedName(value = "PurchaseData")
        private final String purchaseData;

        /**
         * The signature generated on the JSON-encoded Google purchase data.
         */
        @SerializedName(value = "Signature")
        private final String signature;

        private ReceiptData(String purchaseData, String signature) {
            this.purchaseData = purchaseData;
            this.signature = signature;
        }
    }

}
