/*
 * Shows a white list whose first row is an HTML heading with tappable links and whose other rows
 * are choices with a chevron, and reports a tapped choice to the host activity. The host is
 * captured as the listener on attach and replaced by a no-op on detach. A click looks up the
 * heading text in the adapter and the description from a second string array at the same position.
 */
package app.property;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ChoiceListFragment extends ListFragment implements AdapterView.OnItemClickListener {

  public interface ChoiceListener {
    void onItemSelected(String heading, String description);
  }

  /**
   * Shared no-op listener used after detach, so late clicks reach nothing instead of the departed
   * activity.
   */
  private static final ChoiceListener EMPTY_LISTENER = new NoOpChoiceListener();

  private ChoiceAdapter adapter;
  private String[] descriptions;
  private ChoiceListener listener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adapter = new ChoiceAdapter(getActivity());
    descriptions = getResources().getStringArray(R.array.rating_descriptions);
  }

  @Override
  public void onViewCreated(View root, Bundle savedInstanceState) {
    super.onViewCreated(root, savedInstanceState);

    setListAdapter(adapter);

    ListView listView = getListView();
    listView.setBackgroundColor(Color.WHITE);
    listView.setSelector(android.R.color.transparent);
    listView.setOnItemClickListener(this);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement ChoiceListener, otherwise this cast throws
    // ClassCastException.
    listener = (ChoiceListener) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = EMPTY_LISTENER;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Row 0 is the heading and selects nothing. descriptions needs at least as many entries as
    // choices, since both are read at one position: a tap on row 2 pairs choices[2] with
    // descriptions[2].
    if (position > 0) {
      String heading = adapter.getItem(position);
      String description = descriptions[position];
      listener.onItemSelected(heading, description);
    }
  }

  static class ChoiceAdapter extends ArrayAdapter<String> {

    public ChoiceAdapter(Context context) {
      super(
          context, R.layout.home_address_title, android.R.id.text1,
          context.getResources().getStringArray(R.array.choices));
    }

    @Override
    public int getViewTypeCount() {
      // Two view types keep recycled heading rows, which have link handling and no chevron, apart
      // from choice rows.
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = super.getView(position, convertView, parent);
      TextView heading = (TextView) view.findViewById(android.R.id.text1);
      if (getItemViewType(position) == 0) {
        heading.setText(Html.fromHtml(getItem(position)));
        heading.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        heading.setMovementMethod(new LinkMovementMethod());
        heading.setLinkTextColor(getContext().getResources().getColor(R.color.blue1));
        view.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
      } else {
        heading.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron, 0);
        UiUtils.setSelectableBackground(getContext(), view);
      }
      return view;
    }

  }
}
