package app.property;

import android.view.View;
import android.widget.CheckBox;

class SelectionClickListener implements View.OnClickListener {
  final PropertyTypeFilterFragment group;

  SelectionClickListener(PropertyTypeFilterFragment group) {
    this.group = group;
  }

  @Override
  public void onClick(View view) {
    // The two tag boxes act as an exclusive pair. Clicking the first always selects it and clears
    // the second.
    if (view.getId() == R.id.feature_bottom_left) {
      group.tagBox2.setChecked(false);
      group.tagBox.setChecked(true);
    } else if (view.getId() == R.id.feature_bottom_right) {
      // A checkbox has already toggled itself when onClick runs, so the first tag box ends up as
      // the opposite of the second.
      if (!group.tagBox2.isChecked()) {
        group.tagBox.setChecked(true);
      } else {
        group.tagBox.setChecked(false);
      }
    } else if (view.getId() == R.id.type_all) {
      for (CheckBox checkBox : group.typeBoxes) {
        checkBox.setChecked(false);
      }
      group.allBox.setChecked(true);
    } else if (!((CheckBox) view).isChecked()) {
      boolean unchecked = true;
      for (CheckBox checkBox : group.typeBoxes) {
        unchecked &= !checkBox.isChecked();
      }
      group.allBox.setChecked(unchecked);
    } else {
      if (group.allBox.isChecked()) {
        group.allBox.setChecked(false);
      }
    }
    // The filter's tags are cleared and rebuilt on every click, so they always match the checked
    // type boxes.
    group.filter.setRequireInZone(group.tagBox2.isChecked());
    group.filter.clearCategories();
    for (CheckBox checkBox : group.typeBoxes) {
      if (checkBox.isChecked()) {
        group.filter.addCategory((SchoolMarker.SchoolCategory) checkBox.getTag());
      }
    }
  }
}
