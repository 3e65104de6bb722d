package app.property;

import android.view.View;

/**
 * Ties each menu row to its item id for selectMenuItem.
 */
class ItemClickListener implements View.OnClickListener {

    final BaseActivity activity;
    final int position;

    ItemClickListener(BaseActivity activity, int position) {
        this.activity=activity;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        activity.selectMenuItem(position);
    }
}
