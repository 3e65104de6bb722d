/*
 * Fragment showing a plain title above HTML content with tappable links. newInstance stores both
 * strings in the arguments bundle, which the framework keeps across recreation, and onViewCreated
 * reads them back into the inflated layout.
 */
package app.property;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextInfoFragment extends Fragment {
  /**
   * Keys are prefixed with the class name so they don't clash with other argument keys.
   */
  private static final String ARG_TITLE = TextInfoFragment.class.getName() + "title";
  private static final String ARG_CONTENT = TextInfoFragment.class.getName() + "content";

  public static Fragment newInstance(String title, String content) {
    Bundle args = new Bundle();
    args.putString(ARG_TITLE, title);
    args.putString(ARG_CONTENT, content);
    Fragment fragment = new TextInfoFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.text_info, container, false);
  }

  @Override
  public void onViewCreated(View root, Bundle savedInstanceState) {
    super.onViewCreated(root, savedInstanceState);
    // Assumes the fragment was made through newInstance, since getArguments returns null when no
    // arguments were set.
    Bundle args = getArguments();
    String title = args.getString(ARG_TITLE);
    String contentHtml = args.getString(ARG_CONTENT);

    TextView titleTextView = (TextView) root.findViewById(R.id.title);
    titleTextView.setText(title);

    TextView textView = (TextView) root.findViewById(R.id.text_info);
    textView.setText(Html.fromHtml(contentHtml));
    // Without a link movement method, taps on links in the content would not open them.
    textView.setMovementMethod(new LinkMovementMethod());
    textView.setLinkTextColor(getResources().getColor(R.color.blue1));
  }
}
