package app.property;

import android.view.View;

/**
 * Forwards a room count button click to the fragment by view id.
 */
class RoomCountClickListener implements View.OnClickListener {

	final SearchFragment fragment;

	RoomCountClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.selectRoomCount(v.getId());
	}
}
