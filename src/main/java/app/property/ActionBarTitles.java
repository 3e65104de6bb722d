/*
 * Puts a text into an action bar, splitting it at the first CRLF into title and subtitle; with no
 * CRLF, the first comma-space is turned into a CRLF before splitting.
 */
package app.property;

import android.app.ActionBar;
import android.text.TextUtils;

public class ActionBarTitles {

    public static void writeLines(ActionBar actionBar, String string) {
        if (actionBar != null && !TextUtils.isEmpty(string)) {
            int i = string.indexOf("\r\n");
            if (i < 0) {
                // Example: "1 High St, Town" gives title "1 High St" and subtitle "Town"; a
                // comma-space at index 0 is not split, so the whole text becomes the title.
                if (string.indexOf(", ") > 0) {
                    writeLines(actionBar, string.replaceFirst(", ", "\r\n"));
                } else {
                    actionBar.setTitle(string);
                }
            } else {
                actionBar.setTitle(string.substring(0, i));
                actionBar.setSubtitle(string.substring(i + 2));//i + 2 skips the "\r\n" separator
            }
        }
    }
}
