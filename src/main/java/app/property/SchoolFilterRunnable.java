/*
 * Applies the active school filter to the owner's school models and refreshes the owner's lists.
 * It reads allSchoolModels and the filter from the owner's search tabs, then writes the visible
 * set and the count of shown in-zone schools back onto the owner. The visible set goes to
 * updateLists in SCHOOLS mode. The overview loader is restarted on every run, even when no schools
 * are loaded yet.
 */
package app.property;

import java.util.ArrayList;
import java.util.List;

import nz.co.qv.app.infrastructure.models.ContextualMapModel;

class SchoolFilterRunnable implements Runnable {

    /**
     * The owner's overview loader callbacks are restarted under this id.
     */
    private static final int OVERVIEW_LOADER_ID = 102;

    final SearchMapActivity owner;

    SchoolFilterRunnable(SearchMapActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (null != owner.allSchoolModels) {
            SchoolFilter filter = owner.searchTabs.getSchoolFilter();
            if (filter.isActive()) {
                // Matches are kept in their original order.
                List<ContextualMapModel> temp = new ArrayList<ContextualMapModel>();
                for (ContextualMapModel model : owner.allSchoolModels) {
                    if (filter.matches(model.getSearchResult())) {
                        temp.add(model);
                    }
                }
                owner.visibleSchoolModels = temp.toArray(new ContextualMapModel[temp.size()]);
            } else {
                // With an inactive filter every school is shown.
                owner.visibleSchoolModels = owner.allSchoolModels;
            }
            // The count restarts on each run and ends up equal to the number of shown schools in
            // zone.
            owner.highlightedCount = 0;
            for (ContextualMapModel model : owner.visibleSchoolModels) {
                if (model.getSearchResult().isInZone()) {
                    owner.highlightedCount++;
                }
            }
            owner.updateLists(owner.visibleSchoolModels, SearchMapActivity.ListMode.SCHOOLS);
        }
        // This runs outside the null check, so overviews reload even before any schools exist.
        owner.getLoaderManager().restartLoader(OVERVIEW_LOADER_ID, null, owner.overviewLoaderCallbacks);
    }

}
