/*
 * Lists a set of properties passed in the intent, such as the members of a tapped map cluster. The
 * action bar shows the first property's address. As a PropertyMapListener it ignores zoom and page
 * requests and opens a chosen property in the details screen.
 */
package app.property;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.ui.property.PropertyDetailsActivity;

public class PropertyOverviewActivity extends SingleFragmentActivity implements PropertyMapListener {
    private boolean shortVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(PropertyListFragment.ARG_PROPERTIES)) {
            ArrayList<PropertyOverview> properties = (ArrayList<PropertyOverview>) extras.getSerializable(PropertyListFragment.ARG_PROPERTIES);
            // A missing or empty list leaves the title unset.
            if (properties != null && properties.size() > 0) {
                showAddress(new PropertyDetails(properties.get(0)).getAddress());
            }
            // Only the key's presence matters, not its value. The flag is passed on to every
            // details screen this activity opens.
            shortVersion = extras.containsKey("extra-short-version");
        }
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected Fragment createFragment() {
        return new PropertyListFragment();
    }

    void showAddress(String title) {
        ActionBarTitles.writeLines(getActionBar(), title);
    }

    @Override
    public void zoomToBounds(LatLngBounds bounds) {
    }

    @Override
    public void selectPage(int page) {
    }

    @Override
    public void showOverview(View transitionView, PropertyOverview property) {
        Intent intent = PropertyDetailsActivity.createIntent(this, property, shortVersion);
        // The tapped view is used for a transition named "property_summary".
        getLauncher().launch(intent, transitionView, "property_summary");
    }
}
