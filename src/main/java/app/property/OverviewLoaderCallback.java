package app.property;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import java.util.List;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.infrastructure.models.SearchCriteria;

/**
 * The OverviewLoaderCallback class details the callbacks
 * performed on an overview result from either creation, destruction
 * or a method that executes onLoadFinished
 */
class OverviewLoaderCallback implements LoaderManager.LoaderCallbacks<List<PropertyOverview>> {
  final SearchMapActivity host;

  /**
   * Defines a default constructor that takes the hosting activity
   *
   * @param host The activity the loader results are delivered to
   */
  OverviewLoaderCallback(SearchMapActivity host) {
    this.host = host;
  }

  /**
   * During onLoadFinished, the data from the Loader is handed on
   * as a list of property overviews
   *
   * @param loader This is the reference for the loader
   * @param data This is the reference for the loaded overviews
   */
  @Override
  public void onLoadFinished(Loader<List<PropertyOverview>> loader,
      List<PropertyOverview> data) {
    onOverviewLoaded(loader, data);
  }

  /**
   * Creates a loader for properties matching the search tab criteria,
   * restricted to listing type 2 and sales of the last 6 months
   *
   * @param id This is the reference for the id of the loader
   * @param args This is the reference for the bundle of the loader
   */
  @Override
  public Loader<List<PropertyOverview>> onCreateLoader(int id, Bundle args) {
    try {
      // The loading state is switched on before the loader exists; only onOverviewLoaded and
      // onLoaderReset switch it off again.
      host.setLoadingState(true);
      SearchCriteria criteria = host.searchTabs.getSearchCriteria();
      // These limits are written onto the object getSearchCriteria returns, overriding any listing type
      // or sale period it carried.
      criteria.setListingTypes(2);
      criteria.setLastSaleMonths(6);

      // The API client is obtained reflectively through o.fi.
      Object instance = ClassResolver.resolve("o.fi").getField("\u02ca").get(null);
      ApiClient apiClient;
      try {
        apiClient = (ApiClient) ClassResolver.resolve("o.fi").getMethod("\u02ce", null).invoke(instance, null);
      } catch (Throwable e) {
        // Failures inside an invoked method arrive wrapped; the cause is thrown on so callers see
        // the original exception.
        throw e.getCause();
      }

      return new PropertyLoader(host, criteria, apiClient,
          host.mapCallbacks);
    } catch (Throwable thrown) {
      // Checked exceptions leave this method without being declared or wrapped.
      throw rethrow(thrown);
    }
  }

  /**
   * Stops the loading state and passes the loaded properties to the host.
   * Without data the recent sold models are cleared and the recent sold
   * list is updated.
   *
   * @param loader This is the reference for the loader
   * @param data This is the reference for the loaded overviews
   */
  public void onOverviewLoaded(Loader<List<PropertyOverview>> loader, List<PropertyOverview> data) {
    host.setLoadingState(false);
    // Null data means no result: the recent sold models are cleared and the list shown empty
    // rather than keeping earlier results.
    if (data != null) {
      // The array is sized to the list, so toArray fills it without allocating another.
      host.onPropertiesLoaded(data.toArray(new PropertyOverview[data.size()]));
    } else {
      host.recentSoldModels = null;
      host.updateLists(null, SearchMapActivity.ListMode.RECENT_SOLD);
    }
  }

  /**
   * To be called during a onLoaderReset event when the Loader's data has been reset.
   */
  @Override
  public void onLoaderReset(Loader<List<PropertyOverview>> loader) {
    host.setLoadingState(false);
  }

  /**
   * Rethrows any throwable without having to declare it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable passes through unchanged; the
    // return type only lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
