/*
 * A square view that draws slices clockwise from 12 o'clock, each with an angle proportional to
 * its share of the running total. It then draws a soft shadow ring and clears a central hole,
 * turning the pie into a ring. setMaxPies limits how many slices are drawn on their own; the
 * remaining values are merged into one last slice.
 */
package app.property;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieChartView extends View {
	private final List<Slice> slices = new ArrayList<Slice>();
	/**
	 * The sum of every value passed to addSlice, which drawSlice divides by.
	 */
	private int totalValue = 0;
	/**
	 * Slices whose 1-based index is below this number are drawn separately.
	 */
	private int maxPies = Integer.MAX_VALUE;

	private final Paint paint;
	private final RectF pieBounds = new RectF();
	private final RectF shadowBounds = new RectF();
	private final RectF innerBounds = new RectF();

	/**
	 * The shadow band is 8dp wide.
	 */
	private final float shadowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	private RadialGradient shadowGradient;

	private final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The software layer lets the CLEAR drawing in onDraw erase pixels of this view's own
		// layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		// Sample data for the layout editor, with a total that matches the three values.
		if (isInEditMode()) {
			slices.add(new Slice(Color.RED, 30, "Red"));
			slices.add(new Slice(Color.GREEN, 50, "Green"));
			slices.add(new Slice(Color.BLUE, 20, "Blue"));

			totalValue = 100;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		// The height is forced to equal the width, so the view is always square.
		setMeasuredDimension(measuredWidth, measuredWidth);

		// The diameter equals the width, so left and top come out as 0.
		int diameter = Math.min(measuredWidth, measuredWidth);
		float left = (measuredWidth - diameter) / 2f;
		float top = (measuredWidth - diameter) / 2f;

		pieBounds.set(left, top, left + diameter, top + diameter);
		// The hole is the middle half of the pie: for a width of 400, the pie spans 0..400 and the
		// hole spans 100..300.
		innerBounds.set(pieBounds.left + diameter*0.25f, pieBounds.top + diameter*0.25f, pieBounds.right - diameter*0.25f, pieBounds.bottom - diameter*0.25f);
		shadowBounds.set(innerBounds.left - shadowWidth, innerBounds.top - shadowWidth, innerBounds.right + shadowWidth, innerBounds.bottom + shadowWidth);

		// With a width of 400 and density 2, shadowWidth is 16, shadowBounds spans 84..316 and the
		// radius is 116. va0 is then 100/116, about 0.86, so the gradient fades from translucent
		// black at the hole's edge to clear at the outer edge.
		float radius = shadowBounds.width()/2f;
		float va0 = (radius - shadowWidth)/radius;
		shadowGradient = new RadialGradient(measuredWidth/2f, measuredWidth/2f, radius, new int[] { 0x7c000000, 0x00000000 }, new float[] { va0, 1f }, Shader.TileMode.CLAMP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float startAngle = -90;
		// With maxPies 3 and five slices, slices 1 and 2 are drawn separately and the values of
		// slices 3 to 5 are summed.
		int index = 1;
		int finalValue = 0;

		for(Slice s : slices) {
			if(index<maxPies)
				startAngle = drawSlice(canvas, startAngle, s.getColor(), s.getValue());
			else
				finalValue += s.getValue();
			index++;
		}

		if(finalValue>0) {
			// The merged slice takes the color of the first slice that was merged.
			drawSlice(canvas, startAngle, slices.get(maxPies-1).getColor(), finalValue);
		}

		// The shadow is painted over the slices, then the hole is cleared, so only the band
		// outside the hole keeps its shadow.
		paint.setShader(shadowGradient);
		canvas.drawOval(shadowBounds, paint);
		paint.setShader(null);

		paint.setXfermode(clearMode);
		canvas.drawOval(innerBounds, paint);
		paint.setXfermode(null);
	}

	private float drawSlice(Canvas canvas, float startAngle, int color, int val) {
		paint.setColor(color);
		// A value of 30 out of a total of 100 sweeps 108 degrees.
		float sweepAngle = 360f*val/totalValue;
		canvas.drawArc(pieBounds, startAngle, sweepAngle, true, paint);
		return startAngle+sweepAngle;
	}

	public void addSlice(Slice slice) {
		slices.add(slice);
		totalValue += slice.getValue();

		invalidate();
	}

	public void setMaxPies(int amount) {
		maxPies = amount;
		invalidate();
	}

	public static class Slice {
		private final int color;
		private final int value;
		private final String label;

		public Slice(int color, int value, String label) {
			this.color = color;
			this.value = value;
			this.label = label;
		}

		public int getColor() {
			return color;
		}

		public int getValue() {
			return value;
		}

		public String getLabel() {
			return label;
		}
	}
}
