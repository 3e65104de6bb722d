/*
 * Forwards a click on a card's previous button to the holder's listener, with the position
 * captured at bind time.
 */
package app.property;

import android.view.View;

class PreviousClickListener implements View.OnClickListener {

    final SuburbCardHolder owner;
    final int position;

    PreviousClickListener(SuburbCardHolder owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onPrevious(position);
    }
}
