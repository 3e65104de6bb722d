/*
 * Draws the content beside the sliding menu shrunk toward the vertical middle of its left edge. On
 * Lollipop and later it also paints a status-bar-high strip across the top.
 */
package app.property;

import android.graphics.Canvas;
import android.os.Build;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class NavigationTransformer implements SlidingMenu.CanvasTransformer {

    final BaseActivity activity;

    NavigationTransformer(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void transformCanvas(Canvas canvas, float percentOpen) {
        // percentOpen 0 gives scale 1 and 1 gives 0.75; half open gives 0.875.
        float scale = (float) (0.75 + (1.0f - percentOpen) * 0.25);
        canvas.scale(scale, scale, 0, canvas.getHeight()/2);

    }

    @Override
    public void drawOverContent(Canvas canvas) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int statusBarHeight = SlidingMenu.getStatusBarHeight(activity);

            canvas.drawRect(0,0,canvas.getWidth(),statusBarHeight,activity.paint);

        }
    }
}
