// Stand-in for the bundled map clustering utility's icon generator: draws a content view with a
// line of text centred over it into a bitmap for a marker icon.
package app.property;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {
    private final FrameLayout container;
    private final TextView textView;

    public IconGenerator(Context context) {
        container = new FrameLayout(context);
        textView = new TextView(context);
        container.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @SuppressWarnings("deprecation")
    public void setTextAppearance(int resId) {
        textView.setTextAppearance(container.getContext(), resId);
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    /** The view goes under the text; the previous content view, if any, is taken out. */
    public void setContentView(View contentView) {
        if (container.getChildCount() > 1) {
            container.removeViewAt(0);
        }
        if (contentView != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            container.addView(contentView, 0);
        }
    }

    public Bitmap makeIcon(String text) {
        textView.setText(text);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }
}
