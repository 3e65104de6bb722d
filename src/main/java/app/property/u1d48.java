package app.property;

import android.graphics.drawable.Drawable;

/**
 * The action bar that BaseActivity2.getSupportActionBar returns, under the short names its
 * callers use.
 */
public class u1d48 extends ActionBar {

    public u1d48(android.app.ActionBar bar) {
        super(bar);
    }

    /** Shows the bar. */
    public void ˊ() {
        bar.show();
    }

    /** Shows the home button as "up" (BaseActivity's menu toggle). */
    public void ˊ(boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public void ˊ(Drawable background) {
        setBackgroundDrawable(background);
    }

    public void ˊ(float elevation) {
        bar.setElevation(elevation);
    }

    /** Shows or hides the title. */
    public void ˋ(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }
}
