/*
 * Screen that shows the contact text as HTML with tappable links and no options menu.
 */
package app.property;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class ContactUsActivity extends BaseActivity {
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.contact_us);
    TextView textView = (TextView) findViewById(R.id.contact_info);
    textView.setText(Html.fromHtml(getString(R.string.contact_info)));
    textView.setLinkTextColor(getResources().getColor(R.color.blue1));
    textView.setMovementMethod(new LinkMovementMethod());
    // A null bundle means a fresh start, so rotations and restores don't count the screen again.
    if (bundle == null) {
      Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.CONTACT_US);
    }
  }

  @Override
  protected boolean hasMenu() {
    return false;
  }
}
