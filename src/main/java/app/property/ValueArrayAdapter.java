package app.property;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Spinner adapter for area steps: 0 reads "Any", any other value is shown in square metres. The
 * items are copied into an ArrayList, so the adapter can be cleared and refilled.
 */
public class ValueArrayAdapter<T> extends ArrayAdapter<T> {

    private final int textViewId;

    public ValueArrayAdapter(Context context, int resource, int textViewId, T[] items) {
        super(context, resource, textViewId, new ArrayList<T>(Arrays.asList(items)));
        this.textViewId = textViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(position, super.getDropDownView(position, convertView, parent));
    }

    private View label(int position, View view) {
        TextView text = (TextView) view.findViewById(textViewId);
        String value = String.valueOf(getItem(position));
        text.setText("0".equals(value) ? getContext().getString(R.string.option_any)
                : getContext().getString(R.string.option_area, value));
        return view;
    }
}
