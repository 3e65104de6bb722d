package app;

/**
 * A screen's title bar: the window's platform action bar, as the screens use it.
 */
public class TitleBar {
    protected final android.app.ActionBar bar;

    public TitleBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(int resId) {
        bar.setTitle(resId);
    }
}
