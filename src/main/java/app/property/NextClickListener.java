/*
 * Forwards a click on a card's next button to the holder's listener, with the position captured at
 * bind time.
 */
package app.property;

import android.view.View;

class NextClickListener implements View.OnClickListener {

    final SuburbCardHolder owner;
    final int position;

    NextClickListener(SuburbCardHolder owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onNext(position);
    }
}
