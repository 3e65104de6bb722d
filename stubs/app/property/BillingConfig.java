/*
 * Stand-in for the billing build settings: test mode (the store's test product) is off.
 */
package app.property;

public class BillingConfig {
    public static final Boolean testMode = Boolean.FALSE;
}
