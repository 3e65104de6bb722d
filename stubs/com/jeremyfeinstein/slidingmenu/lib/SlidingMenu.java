/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves: a small working replacement with the members the app calls. It takes over the
 * activity's window content ("above"), keeps the menu layout behind it, and moves the content
 * aside while the menu is open. The menu opens and closes through toggle/showContent only (no
 * swipe, as TOUCHMODE_NONE asks); a tap on the moved content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    /** Slide style: the whole window content slides, action bar included. */
    public static final int SLIDING_WINDOW = 0;

    /** Touch mode: no swipe opens the menu. */
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    /** Changes how the content is drawn for the menu's open fraction (0 closed, 1 open). */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);

        /** Draws over the content after it is drawn, untransformed. */
        void drawOverContent(Canvas canvas);
    }

    private final FrameLayout behind;
    private final Above above;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;
    private CanvasTransformer transformer;
    private int behindOffset;
    private boolean open;

    /** SLIDING_WINDOW, the only slide style used, moves the whole window content. */
    public SlidingMenu(Activity activity, int slideStyle) {
        super(activity);
        behind = new FrameLayout(activity);
        behind.setVisibility(View.INVISIBLE);
        above = new Above(activity);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        above.addView(content);
        // Like the library in window mode: the content keeps the window's background and sits
        // below the status bar strip, which the above canvas transformer paints.
        android.content.res.TypedArray window = activity.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowBackground});
        above.setBackground(window.getDrawable(0));
        window.recycle();
        above.setPadding(0, getStatusBarHeight(activity), 0, 0);
        decor.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The height of the system status bar, 0 if the system names none. */
    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    /** How much of the content stays in view while the menu is open. */
    public void setBehindOffsetRes(int dimenRes) {
        behindOffset = getResources().getDimensionPixelSize(dimenRes);
    }

    // The menu jumps open and shut with no slide in between, so the fade and the shadow, which
    // only show during a slide, and the swipe modes have nothing to act on here.
    public void setFadeDegree(float degree) {
    }

    public void setShadowDrawable(Drawable drawable) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setAboveCanvasTransformer(CanvasTransformer t) {
        transformer = t;
        above.invalidate();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void toggle() {
        if (open) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        if (open) {
            return;
        }
        open = true;
        behind.setVisibility(View.VISIBLE);
        above.setTranslationX(Math.max(getWidth() - behindOffset, 0));
        above.invalidate();
        if (openListener != null) {
            openListener.onOpen();
        }
    }

    public void showContent() {
        if (!open) {
            return;
        }
        open = false;
        above.setTranslationX(0);
        behind.setVisibility(View.INVISIBLE);
        above.invalidate();
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /** Holds the window content; draws it through the transformer and closes the menu on a tap. */
    private class Above extends FrameLayout {
        Above(Context context) {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (transformer == null) {
                super.dispatchDraw(canvas);
                return;
            }
            int saved = canvas.save();
            transformer.transformCanvas(canvas, open ? 1f : 0f);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saved);
            transformer.drawOverContent(canvas);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return open;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!open) {
                return super.onTouchEvent(ev);
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
    }
}
