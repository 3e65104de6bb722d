/*
 * Shows any layout resource as a title-free dialog that closes on an outside touch or on a tap on
 * the layout's first child. newInstance stores the layout id in the fragment arguments. onCreate
 * reads the id back and fails fast when it is absent, and onCreateView inflates it, so instances
 * must come from newInstance rather than the bare constructor.
 */
package app.property;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class LayoutDialogFragment extends DialogFragment {

  private static final String ARG_LAYOUT_ID = FieldNames.of(LayoutDialogFragment.class, "ARG_LAYOUT_ID");

  public static LayoutDialogFragment newInstance(int layoutId) {

    Bundle args = new Bundle();
    args.putInt(ARG_LAYOUT_ID, layoutId);

    LayoutDialogFragment fragment = new LayoutDialogFragment();
    fragment.setArguments(args);

    return fragment;
  }

  private int layoutId;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // use a dialog theme
    Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstance) {

    super.onCreate(savedInstance);

    // get arguments
    Bundle args = getArguments();

    // Arguments survive fragment recreation, so the id is read from them on every create rather
    // than kept only in the field.
    if (args != null && args.containsKey(ARG_LAYOUT_ID)) {
      layoutId = args.getInt(ARG_LAYOUT_ID);
    } else {
      throw new IllegalArgumentException("Layout ResId is missing");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(layoutId, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (view instanceof ViewGroup) {
      // Only the root's first child gets the dismiss listener; a root that is not a ViewGroup, or
      // that has no children, gets none.
      View panel = ((ViewGroup) view).getChildAt(0);
      if (panel != null) {
        panel.setOnClickListener(new DismissClickListener(this));
      }
    }
  }
}
