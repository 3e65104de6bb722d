/*
 * Placeholder callbacks that SortedListFragment holds before attach, after detach, or when the
 * host lacks MapModelCallbacks: getModels and getSummaryText return null, and selections are
 * ignored.
 */
package app.property;

import nz.co.qv.app.infrastructure.models.ContextualMapModel;

final class NoOpMapModelCallbacks implements SortedListFragment.MapModelCallbacks {
        @Override
        public ContextualMapModel[] getModels(SearchMapActivity.ListMode mode) {
            return null;
        }

        @Override
        public void onModelSelected(ContextualMapModel model) {
        }

        @Override
        public String getSummaryText(SearchMapActivity.ListMode mode, boolean schoolsOnly) {
            return null;
        }
    }
