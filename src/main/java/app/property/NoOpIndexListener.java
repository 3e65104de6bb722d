/*
 * Do-nothing IndexListener that SearchTabsFragment holds while no activity is attached.
 */
package app.property;

final class NoOpIndexListener implements IndexListener {
        @Override
        public void selectPage(int page) {

        }
    }
