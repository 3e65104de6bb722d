/*
 * Flattens a certificate of title into a fixed list of label/value rows, built once in the
 * constructor, and binds each row to a layout with two texts. Labels come from string resources
 * and values from the title. A missing value still gets its row, shown blank.
 */
package app.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a certificate of title: its number, type, issue date, register and prior reference,
 * then each legal description. A row holds a label and a value.
 */
public class CertificateAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<NameValuePair> rows = new ArrayList<NameValuePair>();

    public CertificateAdapter(Context context, Title title) {
        this.inflater = LayoutInflater.from(context);
        // With no title the adapter stays empty and the list shows no rows.
        if (title == null) {
            return;
        }
        TitleDescription description = title.getTitleDescription();
        // Without a description the five heading rows are skipped. For example, a description and
        // two legal descriptions give 5 + 2 × 4 = 13 rows.
        if (description != null) {
            add(context, R.string.label_title_number, description.getTitleNumber());
            add(context, R.string.label_title_type, description.getTitleType());
            add(context, R.string.label_date_issued, DateFormats.FULL.formatDate(description.getDateIssued()));
            add(context, R.string.label_register_type, description.getRegisterType());
            add(context, R.string.label_prior_reference, description.getPriorTitleReference());
        }
        for (LegalDescription legal : title.getLegalDescriptions()) {
            add(context, R.string.label_legal_description, legal.getDescription());
            add(context, R.string.label_estate_type, legal.getEstateType());
            add(context, R.string.label_estate_share, legal.getEstateShare());
            Float area = legal.getTotalArea();
            // The area is formatted through the format_area string resource, and a null area
            // becomes a blank value through add.
            add(context, R.string.label_total_area, area == null ? null : context.getString(R.string.format_area, area));
        }
    }

    /**
     * Maps null to an empty string, so the label keeps its row and shows an empty value.
     */
    private void add(Context context, int labelRes, String value) {
        rows.add(new NameValuePair(context.getString(labelRes), value == null ? "" : value));
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public NameValuePair getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One layout serves every row, so any recycled view can be rebound.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_detail_row, parent, false);
        ((TextView) view.findViewById(R.id.label)).setText(rows.get(position).getName());
        ((TextView) view.findViewById(R.id.value)).setText(rows.get(position).getValue());
        return view;
    }
}
