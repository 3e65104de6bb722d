/*
 * Loads one part of a property's details, chosen by mode, then waits for its permits and marks the
 * details pending when loading failed or was interrupted.
 */
package app.property;

import android.content.Context;

public class StepLoader extends PropertyDetailsLoader {

    private final int mode;

    @Override
    public PropertyDetails loadInBackground() {
        return runMode();
    }

    public StepLoader(Context context, ApiClient client, PropertyDetails details, int mode) {
        super(context, client, details);
        // One permit covers the single fetch made by modes 0, 1, 3 and 4.
        initPermits(1);
        this.mode = mode;
    }

    protected PropertyDetails runMode() {
        int stage = 1;
        final PropertyDetails result = getDetails();
        try {
            switch (mode) {
                case 0:
                    fetchSales();
                    break;
                case 1:
                    fetchValuation();
                    break;
                case 2:
                    // Mode 2 makes two fetches, so the permit count becomes 2 and the wait below
                    // takes both.
                    stage = 2;
                    initPermits(stage);
                    fetchHistory();
                    fetchValuation();
                    break;
                case 3:
                    fetchHazards();
                    break;
                case 4:
                    fetchTitles();
                    break;
            }

            acquirePermits(stage);
            // Pending follows the base class's failure flag.
            result.setPending(isFailed());
        } catch (InterruptedException e) {
            // An interrupted wait also leaves the details pending.
            result.setPending(true);
        }

        return result;
    }
}
