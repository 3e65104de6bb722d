/*
 * Moves a target view down in step with the list as it scrolls down and back up as it scrolls up,
 * limited to the header height. translation holds the negative of the offset and stays in
 * -headerHeight..0. When scrolling stops, a partly moved view is animated fully back or fully out.
 * For example, with a height of 200, an offset of 60 snaps to 0 and an offset of 120 snaps to 200.
 */
package app.property;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AbsListView;

public class ScrollTranslator implements AbsListView.OnScrollListener {
	private final View target;
	private int headerHeight;
	private int lastScrollY = 0;
	private int translation = 0;
	private boolean autoSnap = true;

	public ScrollTranslator(View target) {
		this.target = target;
		// This is 0 if the target has not been laid out yet, which pins translation at 0 until
		// setHeaderHeight supplies a real height.
		this.headerHeight = target.getHeight();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==SCROLL_STATE_IDLE && autoSnap) {
			int halfHeight = headerHeight/2;

			if(-translation>0 && -translation<halfHeight) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), 0);
				anim.setDuration(100);
				anim.start();

				translation = 0;
			} else if(-translation<headerHeight && -translation>=halfHeight) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), headerHeight);
				anim.setDuration(100);
				anim.start();

				translation = -headerHeight;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int scroll = computeScrollY(view);
		// The delta is negative while the list scrolls down, which increases the offset.
		int delta = lastScrollY-scroll;

		if(delta!=0) {
			if(delta<0)
				translation = Math.max(translation+delta, -headerHeight);
			else
				translation = Math.min(Math.max(translation+delta, -headerHeight), 0);

			target.setTranslationY(-translation);

		}

		lastScrollY = scroll;
	}

	/**
	 * Assumes every row is as tall as the first visible one. At position 3 with 100-pixel rows and
	 * a top of -40, the result is 340.
	 */
	private static int computeScrollY(AbsListView list) {
		View child = list.getChildAt(0);
		if(child==null) return 0;
		else return -child.getTop() + list.getFirstVisiblePosition()*child.getHeight();
	}

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}
}
