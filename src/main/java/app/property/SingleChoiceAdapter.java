/*
 * Shows an array of choice items as single-choice list rows and checks only the row at the
 * selected index; each row's text comes from the item's label resource.
 */
package app.property;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

public class SingleChoiceAdapter<T extends SingleChoiceAdapter.ChoiceItem> extends ArrayAdapter<T> {
  /**
   * Starts at 0, so the first row is checked until setSelectedIndex is called; an index outside
   * the list leaves every row unchecked.
   */
  private int selectedIndex;

  public SingleChoiceAdapter(Context context, T[] items) {
    super(context, android.R.layout.simple_list_item_single_choice, items);
  }

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    notifyDataSetChanged();
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    T item = getItem(position);
    View view = super.getView(position, convertView, parent);
    TextView text = (TextView) view.findViewById(android.R.id.text1);

    // Replaces the text ArrayAdapter set from the item's toString with the item's label resource.
    text.setText(item.getLabelResId());

    // Rows whose view isn't Checkable show no check mark.
    if (view instanceof Checkable) {
      ((Checkable) view).setChecked(position == selectedIndex);
    }

    return view;
  }

  public interface ChoiceItem {
    int getLabelResId();
  }
}
