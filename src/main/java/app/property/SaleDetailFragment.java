/*
 * Screen for reporting sale details of a property. It collects asking, auction and last-sale
 * prices, a conditional or unconditional status toggle, comments and a confirmation toggle, and
 * shows the auction date from the host's HomeDetail. On the submit menu action the fields become a
 * templated plain-text message that goes to the host with no attachments. As on the other update
 * screens, onAttach casts the Activity to UpdateHost and sets the title, which lets onCreate read
 * the HomeDetail. onDestroy replaces the host with UpdateHost.EMPTY.
 */
package app.property;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import nz.co.qv.app.ui.property.update.UpdateDetailActivity.HomeDetail;

public class SaleDetailFragment extends Fragment implements View.OnClickListener {
	private UpdateHost host;
	private EditText askingPriceText;
	private EditText auctionPriceText;
	private EditText lastSalePriceText;
	private EditText commentsText;
	private ToggleTextView confirmCheckbox;
	private ToggleTextView statusToggle;
	private HomeDetail homeDetail;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// onAttach has already set host by this point, so the HomeDetail is available for
		// onViewCreated and the submit handler.
		homeDetail = host.getHomeDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sale_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
	    askingPriceText = (EditText) view.findViewById(R.id.asking_price);
	    auctionPriceText = (EditText) view.findViewById(R.id.auction_price);
	    statusToggle = (ToggleTextView) view.findViewById(R.id.status);
	    lastSalePriceText = (EditText) view.findViewById(R.id.last_sale_price);
	    commentsText = (EditText) view.findViewById(R.id.comments);
	    confirmCheckbox = (ToggleTextView) view.findViewById(R.id.checkbox);
	    final TextView date = (TextView) view.findViewById(R.id.auction_date);
	    final long timestamp = homeDetail.getTimestamp();
	    // A timestamp of -1 means no auction date, so the label_not_set string is shown. Any other
	    // value is formatted as milliseconds through DateFormats.FULL.
	    final String text = timestamp != -1 ? DateFormats.FULL.formatMillis(timestamp) : getString(R.string.label_not_set);
	    date.setText(text);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
	        String comments = commentsText.getText().toString();
	        String asking = askingPriceText.getText().toString();
	        String auction = auctionPriceText.getText().toString();
	        String last = lastSalePriceText.getText().toString();
	        final StringBuilder sb = new StringBuilder();
	        sb.append(getString(R.string.template_home_details, homeDetail.getAddress())).append("\n");
	        // Each price line is added only when its field is non-empty. With only an asking price
	        // of 500000 entered, the message holds the address line, the asking-price line, then
	        // the status note.
	        if (!TextUtils.isEmpty(asking)) {
		        sb.append(getString(R.string.template_asking_price, asking)).append("\n");
	        }
	        if (!TextUtils.isEmpty(auction)) {
		        sb.append(getString(R.string.template_auction_price, auction)).append("\n");
	        }
	        if (!TextUtils.isEmpty(last)) {
		        sb.append(getString(R.string.template_last_sale_price, last)).append("\n");
	        }
		    // The status line is always present: a checked toggle picks the conditional note, an
		    // unchecked one the unconditional note.
		    final int value = statusToggle.isChecked() ? R.string.template_conditional_note : R.string.template_unconditional_note;
		    sb.append(getString(value)).append("\n");
		    sb.append(getString(R.string.template_comments, comments)).append("\n");
		    // The confirmation paragraph is preceded by a blank line, so it stands apart from the
		    // comments.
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
		Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.UPDATE_SALE_DETAILS);
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
	    // The cast throws ClassCastException if the Activity does not implement UpdateHost.
	    host = (UpdateHost) activity;
	    host.setTitle(R.string.update_action_bar_title_sale);
    }

	@Override public void onDestroy() {
        super.onDestroy();
        host = UpdateHost.EMPTY;
    }

	@Override
	public void onClick(View v) {
		// Flips the status toggle only for a view whose ID is R.id.status. Any other ID is
		// ignored.
		switch (v.getId()) {
			case R.id.status: statusToggle.toggle(); break;
		}
	}
}
