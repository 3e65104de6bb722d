/*
 * A no-op UpdateHost: setTitle and submitUpdate do nothing, and getHomeDetail returns null.
 * UpdateHost.EMPTY holds one.
 */
package app.property;

import java.util.List;

import nz.co.qv.app.ui.property.update.UpdateDetailActivity;

final class EmptyHost implements UpdateHost {
	@Override
	public void setTitle(int resId) { }

	@Override
	public UpdateDetailActivity.HomeDetail getHomeDetail() {
		return null;
	}

	@Override
	public void submitUpdate(String body, List<NameValuePair> attachments) { }
}
