/*
 * The contract between the update fragments and their Activity. EMPTY is a shared no-op instance
 * that fragments switch to once released.
 */
package app.property;

import java.util.List;

import nz.co.qv.app.ui.property.update.UpdateDetailActivity.HomeDetail;

public interface UpdateHost {
	void setTitle(int resId);
    HomeDetail getHomeDetail();
    void submitUpdate(String body, List<NameValuePair> attachments);

    UpdateHost EMPTY = new EmptyHost();
}
