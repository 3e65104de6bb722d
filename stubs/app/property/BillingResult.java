/*
 * Stand-in for the in-app billing service's result type (response code and message), used by
 * the billing stand-in BillingService.
 */
package app.property;

public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
