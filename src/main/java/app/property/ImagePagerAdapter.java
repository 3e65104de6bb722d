/*
 * Builds one cropped ImageView per page and has Glide load it, either from a URL string or from a
 * drawable resource id. The adapter keeps the list it was given and reads its size and items on
 * demand. Taps on resource-image pages reach the tap listener.
 */
package app.property;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Pager adapter showing images given as URLs or drawable resource ids.
 */
public class ImagePagerAdapter extends PagerAdapter {
  private final Context context;
  private final List<Object> items;
  ImageTapListener listener;

  public interface ImageTapListener {
    void onTap();
  }

  public ImagePagerAdapter(Context applicationContext, List<Object> items, ImageTapListener listener) {
    this.context = applicationContext;
    this.items = items;
    this.listener = listener;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object instantiateItem(ViewGroup vg, int pos) {
    ImageView iv = new ImageView(context);

    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
    vg.addView(iv);

    // Items that aren't strings are cast to Integer, so an item of any other type throws a
    // ClassCastException here.
    if(items.get(pos) instanceof String) {
      Glide.with(context).load((String) items.get(pos)).into(iv);
    } else {
      Glide.with(context).load(((Integer) items.get(pos)).intValue()).into(iv);
      // Only resource-id pages get a click handler; URL pages don't report taps.
      iv.setOnClickListener(new ImageClickHandler(this));
    }

    return iv;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the view itself as the page key, so the page matches only its own
    // view.
    return view.equals(object);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
