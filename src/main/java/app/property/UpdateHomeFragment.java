/*
 * Screen for updating home attributes. Its ListView has a header with the address and the move-in,
 * occupied, login-access and comments fields, rows of image attachments from AttachmentAdapter,
 * and a footer with the confirmation toggle. Attaching runs two activity requests in turn: request
 * 1 picks an image, and its URI goes to ImageCaptionActivity as request 2, whose returned list
 * replaces the adapter's list. The list survives recreation in the saved Bundle under
 * extra_attachments_info, and the attach button hides once five attachments exist. Submit builds a
 * templated message and passes it to the host together with the attachments.
 */
package app.property;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nz.co.qv.app.ui.property.update.UpdateDetailActivity;

public class UpdateHomeFragment extends Fragment implements View.OnClickListener, AttachmentAdapter.AttachmentAdapterListener {
	private UpdateHost host;

	private EditText moveInDateText;
	private EditText occupiedDateText;
	private EditText loginAccessText;
	private EditText commentsText;

	private ToggleTextView confirmCheckbox;

	private ListView attachmentList;
	private AttachmentAdapter attachmentAdapter;

    private UpdateDetailActivity.HomeDetail homeDetail;

	private Button attachButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This screen reads the HomeDetail here, when the view is built, rather than in onCreate.
        homeDetail = host.getHomeDetail();
	    final ListView list = attachmentList = (ListView) view.findViewById(R.id.list);
	    // Inflated with no parent because ListView adds the header and footer itself.
	    final View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_home_details, null);
	    final View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_home_details, null);

	    // Header and footer go in before setAdapter, which ListView requires before API 19.
	    list.addHeaderView(header);
	    list.addFooterView(footer);

	    attachmentAdapter = new AttachmentAdapter(attachmentList, this);
	    list.setAdapter(attachmentAdapter);

	    // The text fields live inside the header view, so they are found from header and not from
	    // the fragment's root view.
	    moveInDateText = (EditText) header.findViewById(R.id.first);
	    occupiedDateText = (EditText) header.findViewById(R.id.second);
	    loginAccessText = (EditText) header.findViewById(R.id.third);
	    commentsText = (EditText) header.findViewById(R.id.comments);

	    confirmCheckbox = (ToggleTextView) footer.findViewById(R.id.checkbox);

	    final TextView address = (TextView) header.findViewById(R.id.address);
	    address.setText(homeDetail.getAddress());

	    attachButton = (Button) view.findViewById(R.id.button_attach_file);
	    attachButton.setOnClickListener(this);

	    // After recreation the attachment list comes back from the key written in
	    // onSaveInstanceState, and the button visibility is recomputed from its size.
	    if (savedInstanceState != null) {
		    attachmentAdapter.setAttachments((ArrayList<NameValuePair>) savedInstanceState.getSerializable("extra_attachments_info"));
		    updateAttachButton(attachmentAdapter.getAttachments());
	    }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
	        String moveInDate = moveInDateText.getText().toString();
	        String occupiedDate = occupiedDateText.getText().toString();
	        String loginAccess = loginAccessText.getText().toString();
	        String comments = commentsText.getText().toString();
	        final StringBuilder sb = new StringBuilder();
	        sb.append(getString(R.string.template_home_details, homeDetail.getAddress())).append("\n");
	        // Every detail line, comments included, appears only when its field is non-empty.
	        if (!TextUtils.isEmpty(moveInDate)) {
		        sb.append(getString(R.string.template_move_in_date, moveInDate)).append("\n");
	        }
	        if (!TextUtils.isEmpty(occupiedDate)) {
		        sb.append(getString(R.string.template_occupied_date, occupiedDate)).append("\n");
	        }
	        if (!TextUtils.isEmpty(loginAccess)) {
		        sb.append(getString(R.string.template_login_access, loginAccess)).append("\n");
	        }
	        if (!TextUtils.isEmpty(comments)) {
		        sb.append(getString(R.string.template_comments, comments)).append("\n");
	        }
			// Each attachment adds one line: the name NetUtils.imageFileName gives its index, a
			// colon, then its caption. Two attachments produce the heading plus two such lines.
			final ArrayList<NameValuePair> list = attachmentAdapter.getAttachments();
			if (list != null && list.size() > 0) {
				sb.append("Attachments Comment:").append("\n");
				for (int i = 0, size = list.size(); i < size; i ++) {
					sb.append(NetUtils.imageFileName(i, false)).append(":").append(list.get(i).getValue());
					sb.append("\n");
				}
			}

		    if (confirmCheckbox.isChecked()) {
			    sb.append("\n").append(getString(R.string.template_confval_messagebody)).append("\n");
		    }
		    sb.append(getString(R.string.template_validtext));

	        // Unlike the other update screens, this one passes the adapter's attachment list along
	        // with the text.
	        host.submitUpdate(sb.toString(), list);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.UPDATE_HOME_ATTRIBUTES);
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
	    host = (UpdateHost) activity;
	    host.setTitle(R.string.nav_update_home);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        host = UpdateHost.EMPTY;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_attach_file: {
				final Intent intent = new Intent();
				intent.setType("image/*");
				final PackageManager pm = getActivity().getPackageManager();

				// Below API 19 the picker uses ACTION_GET_CONTENT; from API 19 it uses
				// ACTION_OPEN_DOCUMENT.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					intent.setAction(Intent.ACTION_GET_CONTENT);
				} else {
					intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				}

				// A chooser is shown only when more than one activity can handle the intent.
				// Either way the result returns under request code 1.
				if (pm.queryIntentActivities(intent, 0).size() > 1) {
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
				} else {
					startActivityForResult(intent, 1);
				}
				break;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that onViewCreated reads back.
		outState.putSerializable("extra_attachments_info", attachmentAdapter.getAttachments());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picked image goes straight to the caption screen as request 2, with an empty caption
		// and the full current list. A result without a URI is dropped.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			if (data.getData() != null) {
				Uri imageUri = data.getData();
				startActivityForResult(ImageCaptionActivity.createIntent(getActivity(), imageUri.toString(), "", attachmentAdapter.getAttachments()), 2);
			}
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				final ArrayList<NameValuePair> list = (ArrayList<NameValuePair>) data.getExtras().get("extra_attachments_info");
				attachmentAdapter.setAttachments(list);
				updateAttachButton(list);
			}
		}
	}

	private void updateAttachButton(ArrayList<NameValuePair> attachments) {
		// Four attachments keep the button visible, and five or more hide it.
		if (attachments.size() >= 5) {
			attachButton.setVisibility(View.GONE);
		} else {
			attachButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttachmentOpen(int position) {
		// Each attachment stores its file path as the name and its caption as the value.
		final String filePath = attachmentAdapter.getAttachments().get(position).getName();
		final String caption = attachmentAdapter.getAttachments().get(position).getValue();
		// The caption screen gets a copy of the list without the entry. Whatever request 2 returns
		// replaces the adapter's list; a cancelled edit leaves the adapter's list as it was.
		final ArrayList<NameValuePair> others = new ArrayList<NameValuePair>(attachmentAdapter.getAttachments());
		others.remove(position);
		startActivityForResult(ImageCaptionActivity.createIntent(getActivity(), filePath, caption, others), 2);
	}

	@Override
	public void onAttachmentRemove(int position) {
		// After removal the button reappears if the count has dropped below five.
		attachmentAdapter.removeAttachment(position);
		updateAttachButton(attachmentAdapter.getAttachments());
	}
}
