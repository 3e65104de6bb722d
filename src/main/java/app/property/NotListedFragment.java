/*
 * Screen for reporting a property as not listed. It shows the address from the host's HomeDetail
 * and collects a free-text note and a confirmation toggle. On the submit menu action it builds a
 * plain-text message from string templates and hands it to the host without attachments. The host
 * is the attached Activity, cast to UpdateHost in onAttach, which Android runs before onCreate, so
 * onCreate can already read the HomeDetail. onDestroy swaps in UpdateHost.EMPTY.
 */
package app.property;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import nz.co.qv.app.ui.property.update.UpdateDetailActivity.HomeDetail;

public class NotListedFragment extends Fragment {
	private UpdateHost host;
	private EditText noteField;

	private ToggleTextView confirmCheckbox;
    private HomeDetail homeDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read once here and used later by onViewCreated for the address label and by the submit
        // handler for the first message line.
        homeDetail = host.getHomeDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_not_listed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
	    noteField = (EditText) view.findViewById(R.id.comments);
	    confirmCheckbox = (ToggleTextView) view.findViewById(R.id.checkbox);
	    final TextView address = (TextView) view.findViewById(R.id.address);
	    address.setText(homeDetail.getAddress());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
	        final String comments = noteField.getText().toString();
	        final StringBuilder sb = new StringBuilder();
	        // Lines go in this order: address, comments, an optional confirmation paragraph set
	        // off by a blank line, then the closing valid-text line. The comments line is added
	        // even when the note is empty.
	        sb.append(getString(R.string.template_home_details, homeDetail.getAddress())).append("\n");
		    sb.append(getString(R.string.template_comments, comments)).append("\n");
		    if (confirmCheckbox.isChecked()) {
			    sb.append("\n").append(getString(R.string.template_confval_messagebody)).append("\n");
		    }
		    sb.append(getString(R.string.template_validtext));

	        // The attachment list is null because this screen sends text only.
	        host.submitUpdate(sb.toString(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.MY_UPDATE_NOT_LISTED);
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
	    // The cast throws ClassCastException if the Activity does not implement UpdateHost.
	    host = (UpdateHost) activity;
	    host.setTitle(R.string.update_action_bar_title_manual);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        host = UpdateHost.EMPTY;
    }
}
