/*
 * setViewPager makes this view the pager's page change listener and reads the pager's current
 * page. From then on the scroll and selection callbacks update currentPage and pageOffset, redraw,
 * and forward each event to the listener kept by setOnPageChangeListener. onDraw reads those two
 * fields to place the filled circle among the outline circles. Only currentPage is kept in the
 * saved state; pageOffset starts again at zero.
 */
package nz.co.qv.app.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import app.property.SavedStateCreator;
import app.property.ViewPagerHost;
import nz.co.qv.app.R;

/**
 * Draws one circle per page of a ViewPager and fills the current page's circle, following the
 * pager as it scrolls. The pager's page changes are passed on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPagerHost {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getResources().getDimension(R.dimen.indicator_radius);
        pagePaint.setColor(getResources().getColor(R.color.indicator_page));
        fillPaint.setColor(getResources().getColor(R.color.indicator_fill));
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This takes over the pager's single listener slot and drops any listener set on the pager
        // before, so other code has to register through this view to still get page events.
        view.setOnPageChangeListener(this);
        currentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter the count is 0 and nothing is drawn.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        float step = radius * 3;
        // Centres the row: with width 200, radius 10 and 3 pages, step is 30 and left is (200 -
        // 60) / 2 = 70, giving centres 70, 100 and 130 around the middle at 100.
        float left = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int page = 0; page < count; page++) {
            canvas.drawCircle(left + step * page, y, radius, pagePaint);
        }
        if (count > 0) {
            // The fill moves with the scroll: at position 1 with offset 0.5 in that example it
            // sits at 70 + 30 * 1.5 = 115, halfway between the second and third circles.
            canvas.drawCircle(left + step * (currentPage + pageOffset), y, radius, fillPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Clearing the offset snaps the fill onto the selected circle until the next scroll
        // callback sets it again.
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentPage = currentPage;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the SavedState written by onSaveInstanceState; any other Parcelable
        // throws ClassCastException.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        currentPage = saved.currentPage;
        invalidate();
    }

    /** The current page, kept when the view's state is saved. */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        int currentPage;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the order writeToParcel writes: the parent's state first, then currentPage.
         */
        public SavedState(Parcel source) {
            super(source);
            currentPage = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }
}
