/*
 * Opens a screen with the details of a property title. createIntent puts an address and a Title
 * into the launch intent under the fragment's extra keys. onCreate writes the address into the
 * action bar, and createFragment supplies the list fragment that shows the title.
 */
package app.property;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CertificateDetailsActivity extends SingleFragmentActivity {

    public static Intent createIntent(final Context context, final String address, final Title title) {
        final Intent intent = new Intent(context, CertificateDetailsActivity.class);
        intent.putExtra(CertificateDetailsFragment.EXTRA_ADDRESS, address);
        intent.putExtra(CertificateDetailsFragment.EXTRA_CERTIFICATE, title);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = this.getIntent().getExtras();
        // The address extra is optional; without it the action bar keeps its default title.
        if (extras != null && extras.containsKey(CertificateDetailsFragment.EXTRA_ADDRESS)) {
            this.showAddress(extras.getString(CertificateDetailsFragment.EXTRA_ADDRESS));
        }
    }

    void showAddress(final String address) {
        ActionBarTitles.writeLines(this.getActionBar(), address);
    }

    @Override
    protected Fragment createFragment() {
        return new CertificateDetailsFragment();
    }
}
