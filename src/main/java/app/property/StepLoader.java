package app.property;

import android.content.Context;

/**
 * Loads one part of the property details, picked by mode.
 */
public class StepLoader extends PropertyLoader2 {

    private final int mode;

    @Override
    protected Object doInBackground() {
        return runMode();
    }

    public StepLoader(Context c, ApiClient a, PropertyDetails d, int m) {
        super(c, a, d);
        setStage(1);
        mode = m;
    }

    /**
     * Modes 0 to 4 choose the part. Any other mode loads nothing but still completes stage 1. Only
     * mode 2 moves to stage 2, before both of its loads. An interrupt returns details marked
     * pending and without a result.
     */
    protected PropertyDetails runMode() {
        int stage = 1;
        final PropertyDetails result = newDetails();
        try {
            switch (mode) {
                case 0:
                    loadBasic();
                    break;
                case 1:
                    loadSummary();
                    break;
                case 2:
                    stage = 2;
                    setStage(stage);
                    loadSaleHistory();
                    loadValuation();
                    break;
                case 3:
                    loadAttachments();
                    break;
                case 4:
                    loadHazards();
                    break;
            }

            completeStage(stage);
            result.setResult(buildResult());
        } catch (InterruptedException e) {
            result.setPending(true);
        }

        return result;
    }
}
