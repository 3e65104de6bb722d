/*
 * Shows a Title as a list without dividers. onCreate reads the Title from the fragment arguments
 * with getSerializable and wraps it in a CertificateAdapter, and onViewCreated binds that adapter
 * to the list. onActivityCreated records a screen view, and the static block fills in the two keys
 * that callers use to build those arguments.
 */
package app.property;

import android.app.ListFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class CertificateDetailsFragment extends ListFragment {

    public static final String EXTRA_ADDRESS;
    public static final String EXTRA_CERTIFICATE;

    private CertificateAdapter adapter;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = this.getArguments();
        // Without arguments no adapter is built, so the list is later given a null adapter.
        if (args != null) {
            final Title title = (Title) args.getSerializable(EXTRA_CERTIFICATE);
            this.adapter = new CertificateAdapter(this.getActivity(), title);
        }
    }

    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = this.getListView();
        // A transparent drawable and a height of zero remove the separators between rows.
        listView.setDivider(new ColorDrawable(0));
        listView.setDividerHeight(0);
        this.setListAdapter(this.adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.CERTIFICATE_TITLE_DETAILS);
    }

    static {
        EXTRA_ADDRESS = FieldNames.of(CertificateDetailsFragment.class, "EXTRA_ADDRESS");
        EXTRA_CERTIFICATE = FieldNames.of(CertificateDetailsFragment.class, "EXTRA_CERTIFICATE");
    }
}
