/*
 * Sends a tap on a menu row to the owning activity's selectMenuItem with that row's id.
 */
package app.property;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final BaseActivity activity;
    final int itemId;

    ItemClickListener(BaseActivity activity, int itemId) {
        this.activity=activity;
        this.itemId=itemId;
    }

    @Override
    public void onClick(View v) {
        activity.selectMenuItem(itemId);
    }
}
