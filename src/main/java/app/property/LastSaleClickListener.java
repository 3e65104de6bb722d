package app.property;

import android.view.View;

/**
 * Forwards a last sale period button click to the fragment by view id.
 */
class LastSaleClickListener implements View.OnClickListener {

	final SearchFragment fragment;

	LastSaleClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.selectLastSaleMonths(v.getId());
	}
}
