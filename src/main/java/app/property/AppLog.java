/*
 * Builds log tags and writes to Android Log. prefixTag prepends "acme_" and trims the tag to fit
 * the 23-character limit, methodTag builds a string such as "example.acme.app.Class:method", and
 * debug writes only when Log.isLoggable allows the tag at DEBUG.
 */
package app.property;

import android.util.Log;

public final class AppLog {

    private static final int prefixLength = "acme_".length();

    /**
     * Returns a prefixed tag to distinguish application logs.
     * If the prefixed tag is longer than the max length of tags (23), this will return a trimmed tag.
     */
    public static String prefixTag(final String tag) {
        // prefixLength is 5, so tags longer than 18 characters are cut to 17. A 20-character tag
        // becomes a 22-character result, while an 18-character tag is kept whole and gives exactly
        // 23.
        if (tag.length() > 23 - prefixLength) {
            return "acme_" + tag.substring(0, 23 - prefixLength - 1);
        } else {
            return "acme_" + tag;
        }
    }

    public static String classTag(final Class clazz) {
        return prefixTag(clazz.getSimpleName());
    }

    private static String formatTag(final String prefix, final String method) {
        return String.format("%s.%s:%s", "example.acme.app", prefix, method);
    }

    public static String methodTag(final Class clazz, final String method) {
        return formatTag(clazz.getSimpleName(), method);
    }

    public static void debug(final String tag, final String message) {
        // By default a tag is loggable from INFO up, so these messages appear only after the tag's
        // level is lowered to DEBUG.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void warn(final String tag, final String message) {
        Log.w(tag, message);
    }

    public static void error(final String tag, final String message) {
        Log.e(tag, message);
    }

    public static void errorWithCause(final String tag, final String message, final Throwable e) {
        Log.e(tag, message, e);
    }
}
