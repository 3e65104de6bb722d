/*
 * A listener that ignores every selected type. UpdateTypeListFragment swaps it in on detach.
 */
package app.property;

import nz.co.qv.app.ui.property.update.UpdateDetailActivity.UpdateType;

final class EmptyTypeListener implements UpdateTypeListFragment.OnTypeSelectedListener {
	@Override
	public void onTypeSelected(UpdateType type) { }
}
