package app.property;

import android.graphics.drawable.Drawable;

import app.TitleBar;

/**
 * The title bar with its subtitle and background, as the detail screens change them.
 */
public class ActionBar extends TitleBar {

    public ActionBar(android.app.ActionBar bar) {
        super(bar);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public CharSequence getTitle() {
        return bar.getTitle();
    }

    public void setSubtitle(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    public CharSequence getSubtitle() {
        return bar.getSubtitle();
    }

    public void setBackgroundDrawable(Drawable background) {
        bar.setBackgroundDrawable(background);
    }
}
