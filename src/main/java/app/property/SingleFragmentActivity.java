package app.property;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A screen that hosts one fragment, made by createFragment, as its content. The fragment's
 * arguments are the intent's extras (and its data Uri under "_uri"). After recreation the
 * restored fragment is kept and no new one is made.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    private Fragment fragment;

    protected abstract Fragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = createFragment();
            fragment.setArguments(intentToBundle(getIntent()));
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public Fragment getFragment() {
        return fragment;
    }
}
