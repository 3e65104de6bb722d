/*
 * Collects a valuation request for a property and hands it to an email app. The address comes from
 * the fragment arguments and is shown read-only. onViewCreated binds the details, expectation,
 * alternative-address and contact-method fields. The send menu item validates the two required
 * fields, builds a mailto intent from all of them, and finishes the activity once an app accepts
 * it; onActivityCreated records a screen view.
 */
package app.property;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import nz.co.qv.app.R;

public class ValuationRequestFragment extends Fragment {

    public static final String ARG_ADDRESS;

    private String address;

    private EditText detailsText;
    private EditText expectationText;
    private Spinner contactMethodSpinner;
    private LabeledField addressField;

    private ArrayAdapter<String> contactMethodAdapter;


    public ValuationRequestFragment() {
        // Required empty public constructor
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the address stays null; the view then hides it and the email body uses
        // an empty string in its place.
        if (this.getArguments() != null) {
            this.address = this.getArguments().getString(ValuationRequestFragment.ARG_ADDRESS);
        }
        this.setHasOptionsMenu(true);

        // The spinner offers these two choices, and the selected one is written into the email
        // body.
        this.contactMethodAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.list_item_detail, new String[]{"By Phone", "By Email"});
        this.contactMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_valuation_request, container, false);
    }

    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.send_menu, menu);
    }

    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView addressView = (TextView) view.findViewById(R.id.valuationAddress);
        // An empty or missing address hides the view rather than showing a blank line.
        if (TextUtils.isEmpty(this.address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setText(this.address);
        }

        this.detailsText = (EditText) view.findViewById(R.id.valuationDetailsCtrl);
        this.expectationText = (EditText) view.findViewById(R.id.expectationCtrl);

        this.addressField = (LabeledField) view.findViewById(R.id.addressField);
        this.addressField.setFixedLabel("Address of property to be valued");

        this.contactMethodSpinner = (Spinner) view.findViewById(R.id.contactMethodCtrl);
        this.contactMethodSpinner.setAdapter(this.contactMethodAdapter);
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            // The non-short-circuit & runs both validations, so each empty field shows its own
            // error at the same time; both fields are treated as required.
            if (validateRequired(this.detailsText) & validateField(this.expectationText, false)) {
                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                // If this field is left empty, the body says "as above" instead.
                final String alternativeRecipient = this.addressField.getText().toString();
                intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.format_subject_valuation_request));
                // The body resource is formatted with the address (newlines removed), the details,
                // the expectation, the alternative address and the contact method, and then parsed
                // as HTML.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(this.getString(R.string.format_body_valuation_request,
                        address == null ? "" : address.replace("\n", ""),
                        detailsText.getText(),
                        expectationText.getText(),
                        TextUtils.isEmpty(alternativeRecipient) ? "as above" : alternativeRecipient,
                        this.contactMethodSpinner.getSelectedItem())));
                // ACTION_SENDTO with a mailto URI limits the choice to email apps; the recipient
                // comes from a string resource.
                intent.setData(Uri.parse("mailto:" + this.getString(R.string.valuation_request_email)));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                final Activity activity = this.getActivity();
                // The activity is finished only when some app can handle the intent; otherwise a
                // toast appears and the form keeps what was entered.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    UiUtils.showToast(this.getActivity(), R.string.no_email_app);
                }
                // The send item is always consumed, even when validation fails and the errors are
                // shown.
                return true;
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.FULL_MARKET_VALUATION_REQUEST);
    }

    private boolean validateRequired(final EditText field) {
        return this.validateField(field, false);
    }

    private boolean validateField(final EditText field, final boolean optionalText) {
        // A field is in error only when it is empty and not optional. For example, an empty field
        // with hint "Details" gets "Details is required", while a filled field has its error
        // cleared.
        final boolean hasError = TextUtils.isEmpty(field.getText()) && !optionalText;
        if (hasError) {
            field.setError(String.format("%s is required", field.getHint()));
        } else {
            field.setError(null);
        }
        return !hasError;
    }

    static {
        // The key under which callers pass the property address in the fragment arguments.
        ARG_ADDRESS = FieldNames.of(ValuationRequestFragment.class, "ARG_ADDRESS");
    }
}
