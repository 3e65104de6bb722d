/*
 * Hosts a PropertyOverviewFragment and fades the action bar and status bar in as a fraction
 * arrives through setFraction. The action bar starts with an empty title and a fully transparent
 * background. setSummary writes the title lines, and setFraction repaints the title, the subtitle,
 * the background alpha and the status bar colour from that one fraction. showSection starts a
 * detail activity with request code 4001, and the result codes coming back hand updated details or
 * a deferred section to the fragment. An analytics screen event is tracked once per fresh start,
 * chosen by the short-layout extra.
 */
package nz.co.qv.app.ui.property;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.Window;

import nz.co.qv.app.R;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

import android.app.ActionBar;
import app.property.Analytics;
import app.property.ActionBarTitles;
import android.support.v4.graphics.ColorUtils;
import app.property.ValueListener;
import app.property.PropertyDetailActivity;
import app.property.PropertyDetails;
import app.property.PropertyOverviewFragment;
import app.property.ValuationSection;
import app.property.SingleFragmentActivity;
import app.property.UiUtils;

public class PropertyDetailsActivity extends SingleFragmentActivity implements
        ValueListener, PropertyOverviewFragment.SectionListener {

    /**
     * onActivityResult forwards results to this instance, which onCreate sets from getFragment().
     */
    private PropertyOverviewFragment detailsFragment;
    /**
     * Created once in onCreate and installed as the action bar background. After that only its
     * alpha changes, so setFraction must not run before onCreate.
     */
    private ColorDrawable actionBarBackground;

    /**
     * Packs the extras that the fragment reads: the recently-sold flag under extraShortLayout, the
     * overview as a Parcelable, and its qpid. item must be non-null because getQpid is called on
     * it.
     */
    public static Intent createIntent(Context context, PropertyOverview item, boolean isRecentlySold) {
        Intent intent = new Intent(context, PropertyDetailsActivity.class);

        intent.putExtra(PropertyOverviewFragment.extraShortLayout, isRecentlySold);
        intent.putExtra(PropertyOverviewFragment.extraOverview, (Parcelable) item);
        intent.putExtra(PropertyOverviewFragment.extraPropertyId, item.getQpid());

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature can only be requested before the content view is set, so this call
        // precedes super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        actionBarBackground = new ColorDrawable(getResources().getColor(R.color.property_actionbar));
        // Alpha 0 keeps the bar fully transparent until setFraction raises it.
        actionBarBackground.setAlpha(0);

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setTitle("");
            bar.setBackgroundDrawable(actionBarBackground);
        }

        // The cast relies on createFragment returning a PropertyOverviewFragment.
        detailsFragment = (PropertyOverviewFragment) getFragment();

        // Analytics are skipped on recreation from saved state, so a restored screen is not
        // tracked twice.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                Analytics.AnalyticsEvent event;
                // A missing extra defaults to false, which selects the regular overview event.
                if (intent.getBooleanExtra(PropertyOverviewFragment.extraShortLayout, false)) {
                    event = Analytics.AnalyticsEvent.RECENTLY_SOLD_PROPERTY_OVERVIEW;
                } else {
                    event = Analytics.AnalyticsEvent.PROPERTY_OVERVIEW;
                }

                Analytics.INSTANCE.trackScreen(event);
            }
        }

    }

    @Override
    protected Fragment createFragment() {
        return new PropertyOverviewFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSummary(String summary) {
        ActionBarTitles.writeLines(getActionBar(), summary);
    }

    @Override
    public void setFraction(float fraction) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            // The current title and subtitle are read back, so their text stays the same and only
            // their colour alpha changes.
            CharSequence titleCs = bar.getTitle();
            CharSequence subTitleCs = bar.getSubtitle();
            bar.setTitle(applyFadedText(titleCs, fraction));
            bar.setSubtitle(applyFadedText(subTitleCs, fraction));

            // The fraction is expected in 0..1 because it scales 255. For example, 0.5 gives
            // round(127.5) = 128, a half-opaque background; 0 is transparent and 1 is opaque.
            actionBarBackground.setAlpha(Math.round(255 * fraction));
        }

        // The status bar is updated even when there is no action bar.
        updateStatusBarColor(fraction);

    }

    private void updateStatusBarColor(float fraction) {
        // setStatusBarColor exists only from Lollipop (API 21), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fraction == 0) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
            int base = getResources().getColor(R.color.property_statusbar);
            // The alpha is truncated here, unlike the rounding used for the action bar: 0.5 gives
            // (int) 127.5 = 127. Compositing over black moves the bar from black at 0 to the full
            // property_statusbar colour at 1.
            int alphaBase = ColorUtils.setAlphaComponent(base, (int) (255 * fraction));
            int statusColor = ColorUtils.compositeColors(alphaBase, Color.BLACK);

            getWindow().setStatusBarColor(statusColor);
        }
    }

    /**
     * Null or empty text gives a fresh empty string. An existing Spannable is changed in place and
     * its old foreground spans are removed first, so repeated calls do not stack colours. Plain
     * text is copied into a new SpannableString.
     */
    private Spannable applyFadedText(CharSequence text, float fraction) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }

        Spannable cs;
        if (text instanceof Spannable) {
            cs = (Spannable) text;
            ForegroundColorSpan[] spans = cs.getSpans(0, text.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                cs.removeSpan(span);
            }
        } else {
            cs = new SpannableString(text);
        }

        int color = UiUtils.withAlpha(Color.WHITE, fraction);
        // The span covers the whole text. Exclusive bounds mean text inserted later at either end
        // is not coloured.
        cs.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return cs;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4001 is the request code used in showSection. data is cast without a null check, so both
        // handled result codes expect it to carry the extras.
        if (requestCode == 4001) {
            if (resultCode == 14) {
                ValuationSection product = (ValuationSection) data
                        .getSerializableExtra(PropertyDetailActivity.EXTRA_PRODUCT);
                PropertyDetails details = (PropertyDetails) data
                        .getSerializableExtra(PropertyDetailActivity.EXTRA_PROPERTY_DETAILS);
                // The fragment receives the new details before it is told that the section
                // changed.
                detailsFragment.setDetails(details);
                detailsFragment.onSectionChanged(product);
            } else if (resultCode == 13) {
                ValuationSection product = (ValuationSection) data
                        .getSerializableExtra(PropertyDetailActivity.EXTRA_PRODUCT);
                detailsFragment.onDeferredSection(product);
            }
        } else {
            // Other request codes get the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showSection(ValuationSection section, PropertyDetails details, boolean showAd) {
        Intent intent = PropertyDetailActivity.createIntent(this, section, details, showAd);
        startActivityForResult(intent, 4001);
        // 0 and 0 turn off both the enter and the exit transition animations.
        overridePendingTransition(0,0);
    }
}
