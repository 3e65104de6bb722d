/*
 * Hosts ValuationRequestFragment as its single fragment and answers false to hasMenu.
 */
package app.property;

import android.app.Fragment;

public class ValuationRequestActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new ValuationRequestFragment();
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }
}
