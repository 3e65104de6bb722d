package app.property;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * The ToggleFragment details the behaviours and methods in place
 * to allow for a simple toggle of a view with a button click.
 */
public class ToggleFragment extends Fragment implements View.OnClickListener {
  /**
   * Defines a simple toggled listener, allowing the
   * activity to listen to a toggle button.
   */
  public interface ToggleListener {
    /**
     * Called when the toggle button has been clicked.
     */
    void onToggled();
  }

  /**
   * A shared listener that does nothing stands in whenever no activity listens, so notifyToggled
   * needs no null check.
   */
  private static final ToggleListener NO_OP_LISTENER = new NoOpToggleListener();
  private ToggleListener listener = NO_OP_LISTENER;
  private ImageButton toggleButton;

  /**
   * Initializes dependent views within the fragment.  This method
   * also ensures that a toggleButton, if present, listens for clicks.
   *
   * @param view this is a reference to the current view
   * @param savedInstanceState this is the reference to the saved state
   * of the current view
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    toggleButton = (ImageButton) view.findViewById(R.id.toggle_button);
    // Layouts without a toggle_button are allowed; toggleButton then stays null and no click
    // reaches notifyToggled.
    if (toggleButton != null) {
      toggleButton.setOnClickListener(this);
    }
  }

  /**
   * Called when the Fragment is attached to an activity. The activity
   * becomes the listener if it implements ToggleListener.
   *
   * @param activity The Activity that is attaching this fragment.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // An activity that does not implement ToggleListener keeps the no-op listener, so clicks are
    // ignored.
    if (activity instanceof ToggleListener) {
      listener = (ToggleListener) activity;
    }
  }

  /**
   * Called when the Fragment is detached from its activity.
   * Resets the listener to one that does nothing.
   *
   * @see #onAttach(Activity)
   */
  @Override
  public void onDetach() {
    super.onDetach();
    // Resetting drops the reference to the detached activity, so a late click cannot call into it.
    listener = NO_OP_LISTENER;
  }

  /**
   * Called when a view has been clicked.
   *
   * @param view The view that was clicked.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.toggle_button:
        notifyToggled();
        break;

      default:
        break;
    }
  }

  /**
   * Switches the icon of the toggle button.
   *
   * @param expanded This is a reference to the boolean to update
   * the state of the expanded attribute
   */
  public void updateIcon(boolean expanded) {
    // Requires a toggle_button found in onViewCreated. The right arrow marks the expanded state,
    // the left arrow the collapsed one.
    toggleButton.setImageResource(expanded
        ? R.drawable.ic_keyboard_arrow_right_white_24dp
        : R.drawable.ic_keyboard_arrow_left_white_24dp);
  }

  /**
   * Notifies the ToggleListener that the toggle button was clicked.
   */
  private void notifyToggled() {
    listener.onToggled();
  }
}
