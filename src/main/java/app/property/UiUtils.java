/*
 * Static view and context helpers: enabling activities by form factor, reading theme dimensions
 * and drawables, fading visibility, summarizing results, setting colour alpha, and showing alerts
 * and toasts. An alert called off the main thread posts an AlertRunnable, which calls showAlert
 * again on the main thread. The public visibility overloads all funnel into one private method.
 * That method checks the hidden state and attaches a RunnableAnimationListener when there is an
 * end action.
 */
package app.property;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import nz.co.qv.app.R;

public class UiUtils {
    private static final String LOG_TAG = AppLog.classTag(UiUtils.class);

    /**
     * Holds one attribute, so its value is read at index 0 of the styled array.
     */
    private static final int[] ACTION_BAR_ATTRS = {android.R.attr.actionBarSize};

    /**
     * Stops clicks and focus and clears the description. On API 16 and up, where the call first
     * exists, it also hides the view from accessibility services.
     */
    public static void makeNonInteractive(View view) {
        view.setClickable(false);
        view.setFocusable(false);
        view.setContentDescription("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Applies the activity-enabled state of some app components in PackageManager based on if
     * the device is a handset or tablet form factor.
     *
     * @param context context to apply appropriate state
     */
    public static void applyFormFactorComponents(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean isTablet = isTablet(context);
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (pkgInfo != null) {
                // Every activity in this package is enabled or disabled from its
                // TARGET_FORM_FACTOR meta-data value.
                for (ActivityInfo activityInfo : pkgInfo.activities) {
                    String targetFormFactor = null;
                    if (activityInfo.metaData != null) {
                        targetFormFactor = activityInfo.metaData.getString("nz.co.qv.app.meta.TARGET_FORM_FACTOR");
                    }
                    boolean isTabletActivity = "tablet".equals(targetFormFactor);
                    // Only a mismatch disables an activity: "handset" on a tablet, or "tablet" on
                    // a handset. A missing or other value leaves it enabled; for example, an
                    // untagged activity on a tablet stays enabled.
                    boolean enabled = !(("handset".equals(targetFormFactor) && isTablet)
                            || (isTabletActivity && !isTablet));
                    // If an activity's class cannot be loaded, the catch below ends the loop, and
                    // later activities keep their current state.
                    Class<?> evalActivityClass = Class.forName(activityInfo.name);
                    ComponentName component = new ComponentName(context, evalActivityClass);
                    // DONT_KILL_APP keeps the running process alive while component states change.
                    packageManager.setComponentEnabledSetting(component,
                            enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
            } else {
                AppLog.warn(LOG_TAG, "No package info found for our own package.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.errorWithCause(LOG_TAG, "No package info found for our own package.", e);
        } catch (ClassNotFoundException e) {
            AppLog.errorWithCause(LOG_TAG, "Activity not found within package.", e);
        }
    }

    public static int getActionBarHeight(Context context) {
        // Each missing piece gives 0 rather than an exception.
        if (context == null) return 0;
        Resources.Theme theme = context.getTheme();
        if (theme == null) return 0;
        TypedArray ta = theme.obtainStyledAttributes(ACTION_BAR_ATTRS);
        if (ta == null) return 0;
        float actionBarHeight = ta.getDimension(0, 0);
        ta.recycle();
        // The dimension is in pixels and is truncated; for example, 168.75 becomes 168.
        return (int) actionBarHeight;
    }

    /**
     * Large and extra-large screen sizes count as tablets; the mask keeps only the size bits of
     * screenLayout.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Gives the position of value between min and max, without clamping. fraction(15, 10, 30) is
     * 5/20 = 0.25, fraction(35, 10, 30) is 1.25, and fraction(15, 30, 10) is 0.75. Equal bounds
     * would divide by zero, so they throw instead.
     */
    public static float fraction(int value, int min, int max) {
        if (min == max) {
            throw new IllegalArgumentException("Max (" + max + ") cannot equal min (" + min + ")");
        }
        // Casting before dividing avoids integer division, which would give 0 for 5/20.
        return (float) (value - min) / (max - min);
    }

    /**
     * A null context gives "". Null results give the empty-search text only when forEmpty is true,
     * and "" otherwise. An empty list gives the zero-results text. Otherwise the plural string
     * uses the list size both to pick its form and as its argument, for example "3 results".
     */
    public static String getResultsSummary(Context context, List<?> results, boolean forEmpty) {
        String resultSummary = "";
        if (context != null) {
            if (results == null) {
                if (forEmpty) {
                    resultSummary = context.getString(R.string.search_empty);
                }
            } else if (results.isEmpty()) {
                resultSummary = context.getString(R.string.search_zero);
            } else {
                resultSummary = context.getResources().getQuantityString(R.plurals.search_results,
                        results.size(), results.size());
            }
        }
        return resultSummary;
    }

    public static int withAlpha(int color, float alpha) {
        // Alpha is expected from 0 to 1 and is scaled and rounded to 0–255; for example, 0.5 gives
        // 128. The colour's own alpha is dropped.
        int intAlpha = Math.round(alpha * 255);
        return Color.argb(intAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void crossFade(View viewIn, View viewOut, boolean animate) {
        Context context = viewIn.getContext();

        // viewIn ends visible and viewOut ends gone; visibility is set straight after the fades
        // start, not when they finish.
        if (animate) {
            Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            viewOut.startAnimation(fadeOut);

            Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewIn.startAnimation(fadeIn);
        } else {
            // Without animation, any running fade is cancelled so both views snap to their final
            // state.
            viewOut.clearAnimation();
            viewIn.clearAnimation();
        }

        viewOut.setVisibility(View.GONE);
        viewIn.setVisibility(View.VISIBLE);
    }

    public static void setVisibilityAnimated(View content, boolean show) {
        setVisibilityAnimated(content, show, View.GONE, null);
    }

    public static void setVisibilityAnimated(View content, boolean show, Runnable endAction) {
        setVisibilityAnimated(content, show, View.GONE, endAction);
    }

    public static void setVisibilityAnimated(View content, boolean show, int invisibleState) {
        setVisibilityAnimated(content, show, invisibleState, null);
    }

    private static void setVisibilityAnimated(View content, boolean show, int invisibleState, Runnable endAction) {
        // invisibleState must be GONE or INVISIBLE. A view with no context is left unchanged, and
        // its end action never runs.
        if (invisibleState != View.GONE && invisibleState != View.INVISIBLE)
            throw new IllegalArgumentException("Invalidate invisible state, should be gone or invisible");
        Context context = content.getContext();
        if (context == null) return;
        int visibility;
        Animation anim;
        if (show) {
            anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            visibility = View.VISIBLE;
        } else {
            anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            visibility = invisibleState;
        }
        if (endAction != null) {
            // The end action runs when the fade finishes, through RunnableAnimationListener.
            anim.setAnimationListener(new RunnableAnimationListener(endAction));
        }
        content.startAnimation(anim);
        // Visibility changes at once, while the fade is still playing.
        content.setVisibility(visibility);
    }

    /**
     * Uses the theme's selectableItemBackground. setBackground exists from API 16, so older
     * versions use setBackgroundDrawable. The styled array is recycled even if reading it fails,
     * and a null context does nothing.
     */
    public static void setSelectableBackground(Context context, View view) {
        if (context != null) {
            TypedArray ta = null;
            try {
                ta = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
                Drawable drawable = ta.getDrawable(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(drawable);
                } else {
                    view.setBackgroundDrawable(drawable);
                }
            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
        }
    }

    public static void showAlert(Context context, int messageRes) {
        // The context must not be null here, because the string is resolved before the null check
        // in the other overload.
        showAlert(context, context.getString(messageRes));
    }

    /**
     * On the main thread, shows a dialog whose OK button only dismisses it. On any other thread,
     * posts an AlertRunnable to the main looper, which calls this method again and takes the first
     * branch. A null context shows nothing.
     */
    public static void showAlert(final Context context, final String msg) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (context != null) {
                new AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new AlertRunnable(context, msg));
        }
    }

    public static void showToast(Context context, int messageRes) {
        // The context must not be null here, because getString is called before the null check.
        showToast(context, context.getString(messageRes));
    }

    /**
     * Inflates the custom toast layout, which must contain android.R.id.text1, and shows it for a
     * long duration at the bottom, raised by the keyline_small dimension.
     */
    public static void showToast(Context context, String msg) {
        if (context != null) {
            View toastLayout = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
            ((TextView) toastLayout.findViewById(android.R.id.text1)).setText(msg);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, context.getResources().getDimensionPixelSize(R.dimen.keyline_small));
            toast.setView(toastLayout);
            toast.show();
        }
    }
}
