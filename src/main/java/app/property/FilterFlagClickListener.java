/*
 * Passes every clicked view to its SearchFragment's onFilterFlagClicked, which flips the matching
 * listing type bit.
 */
package app.property;

import android.view.View;

class FilterFlagClickListener implements View.OnClickListener {

	final SearchFragment fragment;

	FilterFlagClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onFilterFlagClicked(v);
	}
}
