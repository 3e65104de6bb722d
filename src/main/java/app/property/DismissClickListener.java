/*
 * Dismisses the given dialog fragment whenever a click reaches the view it is attached to.
 */
package app.property;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

  final LayoutDialogFragment dialog;

  DismissClickListener(LayoutDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
