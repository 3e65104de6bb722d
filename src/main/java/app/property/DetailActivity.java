/*
 * Opens an item's detail screen hosting ItemDetailFragment, with the rating summary carried in the
 * intent.
 */
package app.property;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class DetailActivity extends SingleFragmentActivity {

  public static Intent createIntent(Context context, RatingSummary summary) {
    Intent intent = new Intent(context, DetailActivity.class);
    intent.putExtra(ItemDetailFragment.EXTRA_SUMMARY, summary);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is added, so this precedes super.onCreate.
    requestWindowFeature(Window.FEATURE_ACTION_BAR);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected Fragment createFragment() {
    return new ItemDetailFragment();
  }
}
