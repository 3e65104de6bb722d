/*
 * Debounce step for map reloads: SearchMapActivity posts one per bounds change, and a run restarts
 * the overview loader (id 102) only when no move came in the last second.
 */
package app.property;

import android.os.SystemClock;

class ReloadRunnable implements Runnable {
        final SearchMapActivity activity;

        ReloadRunnable(SearchMapActivity searchMapActivity) {
            activity = searchMapActivity;
        }

        @Override
        public void run() {
            // Reload only once the map has not moved for a second.
            if (SystemClock.elapsedRealtime() - activity.lastMapMoveTime >= 1000) {
                activity.getLoaderManager().restartLoader(102, null,
                        activity.overviewLoaderCallbacks);
            }
        }
    }
