package app.property;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * The SuburbActivity displays suburb details.
 */
public class SuburbActivity extends SingleFragmentActivity implements
    ToggleFragment.ToggleListener {
  private static final String suburbNameKey = FieldNames.of(SuburbActivity.class,
      "EXTRA_SUBURB_NAME");

  /**
   * The id and location use SuburbFragment's keys; the name uses this activity's own key and is
   * read back in onCreate.
   */
  public static Intent createIntent(Context context, long suburbId,
      String suburbName, LatLng propertyLocation) {
    Intent intent = new Intent(context, SuburbActivity.class);
    intent.putExtra(SuburbFragment.EXTRA_SUBURB_ID, suburbId);
    intent.putExtra(suburbNameKey, suburbName);
    intent.putExtra(SuburbFragment.EXTRA_PROPERTY_LOCATION, propertyLocation);
    return intent;
  }

  /**
   * Sets the title of the activity to the suburb name passed
   * in the intent extras
   *
   * @param savedInstanceState this is the reference to the saved state
   * of the current view
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      setTitle(extras.getString(suburbNameKey));
    }
  }

  @Override
  protected Fragment createFragment() {
    return new SuburbFragment();
  }

  @Override
  public void onToggled() {
    // Clicks reach the activity as ToggleListener and are forwarded only if the hosted fragment
    // listens too; otherwise they are dropped.
    Fragment childFragment = getFragment();
    if (childFragment instanceof ToggleFragment.ToggleListener) {
      ((ToggleFragment.ToggleListener) childFragment).onToggled();
    }
  }
}
