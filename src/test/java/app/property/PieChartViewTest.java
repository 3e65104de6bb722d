/*
 * Checks PieChartView's arcs through a Canvas that only records them. The recorded values are each
 * slice's start and sweep from the top, the merged tail past maxPies, and the colours. It also
 * checks that SuburbStatsFragment fills its two tables from statistics already held. With ten
 * categories against eight chart colours, the last arc merges the remaining categories in the
 * chart_8 colour.
 */
package app.property;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The donut's shares: each slice's sweep, the merged tail, and more categories than colours. */
@RunWith(RobolectricTestRunner.class)
public class PieChartViewTest {

    /** Records the arcs a chart draws: start, sweep and colour of each. */
    static class ArcCanvas extends Canvas {
        /**
         * The two lists share draw order, so arcs.get(i) and colors.get(i) belong to the same arc.
         */
        final List<float[]> arcs = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        @Override
        public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
            // Only the start and the sweep are kept. The oval and useCenter are not checked.
            arcs.add(new float[] {start, sweep});
            colors.add(paint.getColor());
        }

        /**
         * Ovals are dropped so that only arcs are counted.
         */
        @Override
        public void drawOval(RectF oval, Paint paint) {
        }
    }

    private static ArcCanvas draw(PieChartView chart) {
        ArcCanvas canvas = new ArcCanvas();
        // onDraw is called directly with no layout pass.
        chart.onDraw(canvas);
        return canvas;
    }

    @Test
    public void slicesSweepTheirShareClockwiseFromTheTop() {
        // Each slice's first argument is its paint colour, as the colour check below shows.
        PieChartView chart = new PieChartView(Robolectric.buildActivity(Activity.class).get());
        chart.addSlice(new PieChartView.Slice(1, 30, "a"));
        chart.addSlice(new PieChartView.Slice(2, 50, "b"));
        chart.addSlice(new PieChartView.Slice(3, 20, "c"));
        ArcCanvas canvas = draw(chart);
        assertEquals(3, canvas.arcs.size());
        // The values total 100, and drawing starts at -90, the top. 30 of 100 is a sweep of 108.
        // The next slice starts at -90 + 108 = 18 with a sweep of 180, and the third starts at 198
        // with a sweep of 72.
        float[][] expected = {{-90, 108}, {18, 180}, {198, 72}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], canvas.arcs.get(i)[0], 0.01f);
            assertEquals(expected[i][1], canvas.arcs.get(i)[1], 0.01f);
            assertEquals(i + 1, (int) canvas.colors.get(i));
        }

        // Past maxPies the rest is one arc in the colour of slice maxPies - 1.
        chart.addSlice(new PieChartView.Slice(4, 100, "d"));
        // The total is now 200. The first slice keeps 30, and the other three, 50 + 20 + 100 =
        // 170, become one arc of 360 × 170 / 200 = 306 degrees.
        chart.setMaxPies(2);
        canvas = draw(chart);
        assertEquals(2, canvas.arcs.size());
        assertEquals(360f * 170 / 200, canvas.arcs.get(1)[1], 0.01f);
        assertEquals(2, (int) canvas.colors.get(1));
    }

    @Test
    public void moreCategoriesThanColoursShareTheLastColour() throws Exception {
        // Ten categories, sorted as the fragment's sort leaves them, against eight colours.
        StringBuilder json = new StringBuilder("{\"Available\":[");
        // Categories c0 to c9 get the values 19 down to 10, which total 145.
        for (int i = 0; i < 10; i++) {
            json.append(i == 0 ? "" : ",").append("{\"Category\":\"c").append(i)
                    .append("\",\"SuburbValue\":").append(19 - i).append('}');
        }
        LocalityStatistics stats = ParserFactory.createGson()
                .fromJson(json.append("]}").toString(), LocalityStatistics.class);

        SuburbStatsFragment fragment = SuburbStatsFragment.newInstance(1, StatType.ETHNICITY);
        // Statistics already held are drawn when the view is created, with no request.
        java.lang.reflect.Field held = SuburbStatsFragment.class.getDeclaredField("statistics");
        held.setAccessible(true);
        held.set(fragment, stats.getAvailable());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, so getView() is ready on the next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View view = fragment.getView();
        assertEquals(10, ((ViewGroup) view.findViewById(R.id.left_table)).getChildCount());
        ViewGroup right = view.findViewById(R.id.right_table);
        // The right table holds c0 to c3 and then a fifth row for Other.
        assertEquals(5, right.getChildCount());
        // Rows 5 to 10 (15 + 14 + ... + 10) are summed into Other.
        assertEquals("75%", ((TextView) right.getChildAt(4).findViewById(R.id.value)).getText().toString());

        fragment.updateIcon(true);
        ArcCanvas canvas = draw((PieChartView) view.findViewById(R.id.pie_chart));
        // There are only eight arcs for ten categories. The eighth merges the last three, 12 + 11
        // + 10 = 33 of 145, which is about 81.93 degrees, drawn in chart_8.
        assertEquals(8, canvas.arcs.size());
        int last = activity.getResources().getColor(R.color.chart_8);
        assertEquals(last, (int) canvas.colors.get(7));
        assertEquals(360f * (12 + 11 + 10) / 145, canvas.arcs.get(7)[1], 0.01f);
    }
}
