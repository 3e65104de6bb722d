/*
 * Single-method contract: consumeBack returns a boolean telling the caller whether the back press
 * was taken.
 */
package app.property;

public interface BackInterceptor {
    boolean consumeBack();
}
