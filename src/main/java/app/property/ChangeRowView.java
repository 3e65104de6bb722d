/*
 * A vertical row that inflates a fixed layout and, in setup(), fills it from a SchoolStats. The
 * total student count is shown formatted as currency and the female count as the subtitle. The
 * enrolled and male counts are each shown as a signed percentage with an arrow icon chosen by its
 * sign.
 */
package app.property;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChangeRowView extends LinearLayout {
	private final TextView priceText;
	private final TextView subtitleText;

	private final TextView changeText;
	private final ImageView changeArrow;

	private final TextView otherChangeText;
	private final ImageView otherChangeArrow;

	public ChangeRowView(Context context) {
		this(context, null);
	}

	public ChangeRowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors chain here. The views are looked up only after the layout is
	 * inflated into this row, and the final fields require that to happen in the constructor.
	 */
	public ChangeRowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);

		inflate(context, R.layout.rele_change_list_item, this);

		priceText = (TextView) findViewById(R.id.text_price);
		changeText = (TextView) findViewById(R.id.text_my_change);
		changeArrow = (ImageView) findViewById(R.id.image_my_change_arrow);
		otherChangeText = (TextView) findViewById(R.id.text_other_change);
		otherChangeArrow = (ImageView) findViewById(R.id.image_other_change_arrow);
		subtitleText = (TextView) findViewById(R.id.text_subtitle);
	}

	public void setup(SchoolStats data) {
		// A null argument leaves whatever the row already shows.
		if(data==null) return;

		priceText.setText(CurrencyFormatter.INSTANCE.formatCurrency(Double.valueOf(data.getTotalStudents())));
		subtitleText.setText(String.valueOf(data.getFemaleCount()));

		int changeVal = data.getEnrolled();
		int otherChangeVal = data.getMaleCount();

		// A value of 5 shows "+5%" with the green up arrow. A value of 0 shows "0%" with the gray
		// down arrow. A value of -3 shows "-3%" (the minus comes from String.valueOf) with the
		// green down arrow.
		if(changeVal>0) {
			changeText.setText("+"+changeVal+"%");
			changeArrow.setImageResource(R.drawable.icn_up_green_small);
		} else {
			changeText.setText(String.valueOf(changeVal)+"%");
			changeArrow.setImageResource(changeVal==0? R.drawable.icn_down_gray_small : R.drawable.icn_down_green_small);
		}

		// The second value follows the same sign rules as the first.
		if(otherChangeVal>0) {
			otherChangeText.setText("+"+otherChangeVal+"%");
			otherChangeArrow.setImageResource(R.drawable.icn_up_green_small);
		} else {
			otherChangeText.setText(String.valueOf(otherChangeVal)+"%");
			otherChangeArrow.setImageResource(otherChangeVal==0? R.drawable.icn_down_gray_small : R.drawable.icn_down_green_small);
		}
	}
}
