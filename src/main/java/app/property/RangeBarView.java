/*
 * Draws either a price range or, when no range is set, a single slanted "not available" line. The
 * range is drawn as three nine-patch pieces, with the end price above the right piece and the
 * start price below the center piece. onMeasure chooses the mode and sets the paint color and
 * skew; onSizeChanged, which every layout also calls, sets the piece bounds and text widths;
 * onDraw only reads these. Drawing therefore depends on a measure and a layout having run since
 * the last change.
 */
package app.property;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class RangeBarView extends View {
	private NinePatchDrawable leftHandle;
	private NinePatchDrawable rightHandle;
	private NinePatchDrawable centerHandle;

	private TextPaint textPaint;

	private String startText;
	private String endText;

	private String notAvailableText;

	/**
	 * The range bar is 130dp wide, the arrow strip is 16dp high and the text is 18sp, all
	 * truncated to whole pixels. At density 1.5 the bar is 195 pixels.
	 */
	private int barWidth;
	private int arrowSize;
	private int textSize;
	private int startTextWidth;
	private int endTextWidth;

	/**
	 * This is written only in onMeasure, and onSizeChanged and onDraw branch on it.
	 */
	private boolean hasRange;

	public RangeBarView(Context context) {
		super(context);
		init();
	}

	public RangeBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RangeBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Resources res = getResources();
		leftHandle = (NinePatchDrawable) res.getDrawable(R.drawable.bg_range_3_left);
		rightHandle = (NinePatchDrawable) res.getDrawable(R.drawable.bg_range_3_mid);
		centerHandle = (NinePatchDrawable) res.getDrawable(R.drawable.bg_range_3_mid);

		DisplayMetrics metrics = res.getDisplayMetrics();

		barWidth = (int) (metrics.density*130);
		arrowSize = (int) (metrics.density*16);
		textSize = (int) (metrics.scaledDensity*18);

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setFakeBoldText(true);

		// Outside the editor both texts stay null until setRange is called, so measuring picks the
		// not-available mode.
		if(isInEditMode()) {
			startText = "$1,100,000";
			endText = "$1,200,000";
		} else {
			notAvailableText = "Not Available";
		}
	}

	public void setRange(double start, double end) {
		// A start equal to the end is allowed.
		if(start>end) throw new IllegalArgumentException("The start value cannot be bigger then the end value");

		CurrencyFormatter fmt = CurrencyFormatter.INSTANCE;
		startText = fmt.formatCurrency(start);
		// hasRange follows on the measure pass asked for here, the bounds and text widths on the
		// layout after it.
		endText = fmt.formatCurrency(end);
		requestLayout();
		invalidate();
	}

	public void setNotAvailableMessage(String text) {
		// The message is drawn as given in not-available mode, so null is refused here.
		if(text==null) throw new NullPointerException("Message cannot be null");
		notAvailableText = text;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = getPaddingLeft()+getPaddingRight()+getSuggestedMinimumWidth();
		int w = resolveSizeAndState(desiredWidth, widthMeasureSpec, 0);
		int desiredHeight = 0;

		if(!TextUtils.isEmpty(startText) && !TextUtils.isEmpty(endText)) {
			// At densities of 2, arrowSize is 32 and textSize is 36. The range mode then needs
			// padding + 176 pixels, while the not-available mode needs padding + 72.
			desiredHeight = getPaddingTop()+getPaddingBottom()+arrowSize+textSize*4;
			textPaint.setColor(Color.WHITE);
			hasRange = true;
			textPaint.setTextSkewX(0);
		} else {
			textPaint.setColor(getResources().getColor(R.color.property_detail_title_color));
			textPaint.setTextSkewX(-0.25f);
			desiredHeight = getPaddingTop()+getPaddingBottom()+textSize*2;
			hasRange = false;
		}

		int h = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if(hasRange) {
			// With h = 176 and arrowSize 32, the strip spans 72..104. The left piece fills that
			// strip across the whole width, and the right piece spans from the top to 104 over the
			// rightmost barWidth pixels.
			int topBoundHalf = h/2-arrowSize/2;
			int bottomBoundHalf = h/2+arrowSize/2;

			leftHandle.setBounds(0, topBoundHalf, getWidth(), bottomBoundHalf);
			rightHandle.setBounds(getWidth()-barWidth, 0, getWidth(), bottomBoundHalf);

			// Text is measured with the paint as onMeasure last set it.
			endTextWidth = (int) textPaint.measureText(endText);

			// The center piece starts at the top of the strip and runs down to the bottom of the
			// view, over the leftmost barWidth pixels.
			topBoundHalf = bottomBoundHalf-arrowSize;
			centerHandle.setBounds(0, topBoundHalf, barWidth, getHeight());

			startTextWidth = (int) textPaint.measureText(startText);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A layout at the same size calls no onSizeChanged, so a new range is placed here too.
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(hasRange) {
			leftHandle.draw(canvas);
			rightHandle.draw(canvas);

			canvas.save();
			// The center piece uses the same image as the right piece, so turning it half a circle
			// about its own center makes it point the other way.
			canvas.rotate(180, centerHandle.getBounds().centerX(), centerHandle.getBounds().centerY());
			centerHandle.draw(canvas);
			canvas.restore();

			// Calculate end text position and draw it
			int x = rightHandle.getBounds().centerX()-endTextWidth/2;
			// The baseline comes from the drawable's intrinsic height, not its bounds. An
			// intrinsic height of 100 with textSize 36 gives y = 14.
			int y = rightHandle.getIntrinsicHeight()/2-textSize;
			canvas.drawText(endText, x, y, textPaint);

			// Calculate start text position and draw it

			x = centerHandle.getBounds().centerX()-startTextWidth/2;
			// The start text sits half a text size above the bottom edge, centered under the
			// center piece.
			y = getHeight()-textSize/2;
			canvas.drawText(startText, x, y, textPaint);
		} else {
			// The baseline sits half a text size below the middle, so the line looks roughly
			// centered vertically. It starts at the left edge.
			int y = getMeasuredHeight()/2+textSize/2;
			canvas.drawText(notAvailableText, 0, y, textPaint);
		}
	}
}
