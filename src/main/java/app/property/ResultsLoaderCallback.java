package app.property;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

/**
 * The ResultsLoaderCallback class details the callbacks
 * performed on a schools result from either creation, destruction
 * or a method that executes onLoadFinished
 */
class ResultsLoaderCallback implements LoaderManager.LoaderCallbacks<SchoolMarker[]> {
  final SearchMapActivity host;

  /**
   * Defines a default constructor that takes the hosting activity
   *
   * @param host The activity the loader results are delivered to
   */
  ResultsLoaderCallback(SearchMapActivity host) {
    this.host = host;
  }

  /**
   * During onLoadFinished, the data from the Loader is handed on
   * as school markers
   *
   * @param loader This is the reference for the loader
   * @param schools This is the reference for the loaded markers
   */
  @Override
  public void onLoadFinished(Loader<SchoolMarker[]> loader,
      SchoolMarker[] schools) {
    onResultsLoaded(loader, schools);
  }

  /**
   * Creates a loader for the schools of the host's property and location
   *
   * @param id This is the reference for the id of the loader
   * @param args This is the reference for the bundle of the loader
   */
  @Override
  public Loader<SchoolMarker[]> onCreateLoader(int id, Bundle args) {
    // The loader reads the host's propertyId and location when it is created, so both must be set
    // before the loader starts.
    return new SchoolListLoader(host, host.propertyId, host.location);
  }

  /**
   * Passes the loaded markers to the host and destroys the Loader.
   *
   * @param loader This is the reference for the loader
   * @param schools This is the reference for the loaded markers
   */
  public void onResultsLoaded(Loader<SchoolMarker[]> loader,
      SchoolMarker[] schools) {
    // The markers are passed on unchanged, so the host receives null if the loader delivered none.
    host.onSchoolsLoaded(schools);
    // Loader id 101 is destroyed once its markers are handed on, so a later start of that id
    // builds a new loader through onCreateLoader instead of delivering the old result again.
    host.getLoaderManager().destroyLoader(101);
  }

  /**
   * To be called during a onLoaderReset event when the Loader's data has been reset.
   * However, it is currently an empty method
   */
  @Override
  public void onLoaderReset(Loader<SchoolMarker[]> loader) {
  }
}
