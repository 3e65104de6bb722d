/*
 * On each click, enables the walkthrough's start button when its terms checkbox is checked and
 * disables it otherwise.
 */
package app.property;

import android.view.View;

class TermsCheckListener implements View.OnClickListener {

	final WalkthroughActivity walkthrough;

	TermsCheckListener(WalkthroughActivity walkthrough) {

		this.walkthrough = walkthrough;
	}

	@Override
	public void onClick(View v) {
		walkthrough.startButton.setEnabled(walkthrough.termsCheckBox.isChecked());
	}
}
