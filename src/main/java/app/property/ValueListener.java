/*
 * Declares two setters: a float fraction and a summary string.
 */
package app.property;

public interface ValueListener {
    void setFraction(float fraction);

    void setSummary(String summary);
}
