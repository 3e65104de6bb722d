/*
 * Builds a summary text from rental, for-sale and recently-sold counts, and keeps the overviews
 * passed with them for later reading through getOverviews. Each nonzero count adds one
 * plural-formatted line, and the lines are joined by newlines.
 */
package app.property;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class OverviewSummaryHolder {

    private final Context context;
    private final TextView summaryText;

    private PropertyOverview[] overviews;

    public OverviewSummaryHolder(View rootView) {
        context = rootView.getContext();
        summaryText = (TextView) rootView.findViewById(R.id.summary_counts);
    }

    /**
     * Example: counts 0, 3 and 1 give the for-sale line, a newline, then the recently-sold line;
     * all zeros give empty text. Without a context nothing changes, not even the stored overviews.
     */
    public void setCounts(int rentals, int forSale, int recentlySold, PropertyOverview... overviews) {
        if (context != null) {
            Resources resources = context.getResources();
            StringBuilder summary = new StringBuilder();
            if (rentals > 0) {
                summary.append(resources.getQuantityString(R.plurals.summary_for_rent, rentals, rentals));
            }
            if (forSale > 0) {
                appendSeparator(summary);
                summary.append(resources.getQuantityString(R.plurals.summary_for_sale, forSale, forSale));
            }
            if (recentlySold > 0) {
                appendSeparator(summary);
                summary.append(resources.getQuantityString(R.plurals.summary_recently_sold, recentlySold, recentlySold));
            }
            summaryText.setText(summary);
            this.overviews = overviews;
        }
    }

    private void appendSeparator(StringBuilder summaryText) {
        // Adds a newline only after earlier text, so the summary never starts with one.
        if (summaryText.length() > 0) {
            summaryText.append("\n");
        }
    }

    public PropertyOverview[] getOverviews() {
        return overviews;
    }
}
