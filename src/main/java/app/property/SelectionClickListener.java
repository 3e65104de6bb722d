package app.property;

import android.view.View;
import android.widget.CheckBox;

class SelectionClickListener implements View.OnClickListener {
  final SchoolFilterFragment group;

  SelectionClickListener(SchoolFilterFragment group) {
    this.group = group;
  }

  @Override
  public void onClick(View view) {
    // The two zone boxes act as an exclusive pair. Clicking the first always selects it and clears
    // the second.
    if (view.getId() == R.id.feature_bottom_left) {
      group.inZoneBox.setChecked(false);
      group.anyZoneBox.setChecked(true);
    } else if (view.getId() == R.id.feature_bottom_right) {
      // A checkbox has already toggled itself when onClick runs, so the any-zone box ends up as
      // the opposite of the second.
      if (!group.inZoneBox.isChecked()) {
        group.anyZoneBox.setChecked(true);
      } else {
        group.anyZoneBox.setChecked(false);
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
    group.filter.setRequireInZone(group.inZoneBox.isChecked());
    group.filter.clearCategories();
    for (CheckBox checkBox : group.typeBoxes) {
      if (checkBox.isChecked()) {
        group.filter.addCategory((SchoolMarker.SchoolCategory) checkBox.getTag());
      }
    }
  }
}
