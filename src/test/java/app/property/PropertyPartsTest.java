/*
 * Unit checks of three helpers: the mortgage repayment, the base rate read from an XML feed, and
 * the hazard summary that ItemDetailFragment lists with one colour per hazard level. The hazard
 * test builds assessments as JSON, turns them into a summary, and reads the adapter rows of the
 * fragment hosted in a plain activity.
 */
package app.property;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertyPartsTest {

    /**
     * 396.15 is the annuity payment on 320,000 with r = 0.05 / 52 and n = 1,560: 320,000 ×
     * 0.00096154 / (1 − 1.00096154^−1560) ≈ 307.69 / 0.77671 ≈ 396.15.
     */
    @Test
    public void weeklyRepaymentOfThirtyYearsAtFivePercent() {
        // The overview's call: 5% a year over 52 periods a year for 30 years.
        assertEquals(396.15, MortgageCalculator.calculateRepayment(0.05, 52.0, 30, 320000), 0.01);
        // A zero rate must give exactly 0, since the delta is 0.
        assertEquals(0, MortgageCalculator.calculateRepayment(0, 52.0, 30, 320000), 0);
    }

    @Test
    public void baseRateIsReadPastOtherElementsOfTheFeed() {
        // Only the text inside the nested ratevalue is returned; the header element before it is
        // passed over.
        assertEquals("6.95", XmlUtils.parseBaseRate("<productdata><header><date>2026-12-01</date></header>"
                + "<section code=\"HL\"><subsection code=\"HFRNZ\"><baserate code=\"HFRNZ1I\">"
                + "<ratevalue>6.95</ratevalue></baserate></subsection></section></productdata>"));
    }

    private static String assessment(int feature, int ratingId, int level) {
        // Each assessment carries feature description F<n>, rating description R<n> and summary
        // S<n>, so every row's text can be traced back to its input.
        return "{\"FeatureId\":{\"FeatureId\":" + feature + ",\"Description\":\"F" + feature + "\"},"
                + "\"HazardRatingId\":{\"HazardRatingId\":" + ratingId + ",\"Description\":\"R" + ratingId + "\"},"
                + "\"RatingLevel\":\"" + level + "\",\"HazardAssessmentDescription\":\"S" + feature + "\"}";
    }

    @Test
    public void hazardDetailsListSectionsWithEntriesColouredByLevel() {
        Analytics.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        // Ground movement rating 48 maps to level 4, earthquake 4 to level 0, fire 53 to level 2;
        // the unmapped rating 99 keeps the level the server sent.
        HazardCollection hazards = ParserFactory.createGson().fromJson("{\"Available\":["
                + assessment(1, 48, 1) + "," + assessment(21, 4, 3) + "," + assessment(6, 53, 0) + ","
                + assessment(2, 99, 3) + "]}", HazardCollection.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ItemDetailFragment fragment = new ItemDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ItemDetailFragment.EXTRA_SUMMARY, HazardCollection.buildSummary(host, hazards.getAvailableList()));
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its list view exists on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListAdapter adapter = fragment.getListView().getAdapter();
        String[] texts = {"Natural disasters", "Ground movement", "Unstable slope", "Earthquake", "Earthquake",
                "Sea level", "Fire", "Fire"};
        // A 0 skips the colour check; these are the four section heads at 0, 3, 5 and 6, and Sea
        // level has no entry under it.
        int[] colours = {0, R.color.ldsPurpleBrightest, R.color.ldsOrangeBrightest, 0, R.color.ldsRedBrightest,
                0, 0, R.color.ldsOrangeBrightest};
        assertEquals(texts.length, adapter.getCount());
        for (int i = 0; i < texts.length; i++) {
            android.view.View row = adapter.getView(i, null, fragment.getListView());
            // Section heads are bare TextViews, while entry rows hold a label view inside them.
            TextView label = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.label);
            assertEquals(texts[i], label.getText().toString());
            if (colours[i] != 0) {
                assertEquals(host.getResources().getColor(colours[i]), label.getCurrentTextColor());
            }
        }
        TextView value = (TextView) adapter.getView(1, null, fragment.getListView()).findViewById(R.id.value);
        // An entry's value is its rating description, a newline, then its assessment summary.
        assertEquals("R48\nS1", value.getText().toString());
    }
}
