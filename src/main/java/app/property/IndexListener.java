/*
 * Receives a page index; SearchTabsFragment sends 0 after apply and 1 after reset.
 */
package app.property;

public interface IndexListener {
    void selectPage(int page);
}
