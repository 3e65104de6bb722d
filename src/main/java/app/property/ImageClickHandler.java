/*
 * Passes a click on any view it is set on to the pager adapter's tap listener.
 */
package app.property;

import android.view.View;

class ImageClickHandler implements View.OnClickListener {
    final ImagePagerAdapter adapter;

    ImageClickHandler(ImagePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onTap();
    }
}
