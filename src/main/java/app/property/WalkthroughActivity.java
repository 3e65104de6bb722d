/*
 * Shows a four-page intro in a ViewPager that the user leaves through a get started button. The
 * three static arrays are read in parallel by page position, and getCount follows pageImages. Each
 * click on the terms checkbox sets startButton enabled to match its checked state, and the pager
 * is handed to a ViewPagerHost together with a PagerVisibilityListener. Get started records the
 * walkthrough as completed, opens PropertySearchActivity and finishes this activity.
 */
package app.property;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.qv.app.ui.PropertySearchActivity;

public class WalkthroughActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Indexed by page position in instantiateItem, so pageTitles and pageDescriptions need at
	 * least as many entries as this array, which sets the page count.
	 */
	private static final int[] pageImages = {
			R.drawable.walkthrough_4,
			R.drawable.walkthrough_3,
			R.drawable.walkthrough_2,
			R.drawable.walkthrough_1
	};

	private static final int[] pageTitles = {
			R.string.walkthrough_title_5,
			R.string.walkthrough_title_4,
			R.string.walkthrough_title_3,
			R.string.walkthrough_title_2
	};

	private static final int[] pageDescriptions = {
			R.string.walkthrough_text_6,
			R.string.walkthrough_text_5,
			R.string.walkthrough_text_4,
			R.string.walkthrough_text_3
	};

	View bottomBar;
	View startButton;

	ViewPager pager;
	ToggleTextView termsCheckBox;

	private final ViewPager.OnPageChangeListener pageChangeListener = new PagerVisibilityListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walkthrough);

		Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.WALKTHROUGH);

		// Views

		findViewById(R.id.button_previous).setOnClickListener(this);
		findViewById(R.id.button_next).setOnClickListener(this);

		startButton = findViewById(R.id.button_get_started);
		startButton.setOnClickListener(this);

		bottomBar = findViewById(R.id.bottom_bar);

		UiUtils.crossFade(bottomBar, startButton, false);

		// Pager

		pager = (ViewPager) findViewById(R.id.pager_walkthrough);
		pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
		pager.setClipChildren(false);
		pager.setOverScrollMode(View.OVER_SCROLL_NEVER);

		WalkthroughPagerAdapter adapter = new WalkthroughPagerAdapter(this);
		pager.setAdapter(adapter);
		// A limit of count minus one, 3 for four pages, keeps every page alive whichever one is
		// current.
		pager.setOffscreenPageLimit(pageImages.length - 1);

		// Terms Checkbox

		termsCheckBox = (ToggleTextView) findViewById(R.id.walkthrough_terms_check);
		termsCheckBox.setVisibility(View.INVISIBLE);

		String terms = getString(R.string.walkthrough_checkbox);
		termsCheckBox.setText(Html.fromHtml(terms));
		// LinkMovementMethod makes the links in the HTML text clickable, and they are drawn in
		// white.
		termsCheckBox.setMovementMethod(new LinkMovementMethod());
		termsCheckBox.setLinkTextColor(Color.WHITE);

		termsCheckBox.setOnClickListener(new TermsCheckListener(this));

		// Host

		ViewPagerHost host = (ViewPagerHost) findViewById(R.id.pager_host);
		host.setViewPager(pager);
		host.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.button_previous:
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, true);
				break;
			case R.id.button_next:
				int current = pager.getCurrentItem();
				// Next stops at the last page instead of wrapping around.
				if (current < pager.getAdapter().getCount() - 1) {
					pager.setCurrentItem(current + 1, true);
				}
				break;
			case R.id.button_get_started:
				// Records completion before starting the search screen, and finish then removes
				// the walkthrough from the back stack.
				PrefUtils.setWalkThroughCompleted(this);
				startActivity(new Intent(this, PropertySearchActivity.class));
				finish();
				break;
		}
	}

	@Override
	protected boolean hasMenu() {
		return false;
	}

	/**
	 * Builds each page from the three arrays and uses the page view itself as the page key, which
	 * isViewFromObject matches by equality.
	 */
	static class WalkthroughPagerAdapter extends PagerAdapter {

		private final LayoutInflater inflater;

		public WalkthroughPagerAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override public int getCount() { return pageImages.length;}
		@Override public boolean isViewFromObject(View view, Object o) { return view.equals(o); }

		@Override
		public Object instantiateItem(ViewGroup pager, int position) {

			View parent = inflater.inflate(R.layout.fragment_walkthrough, pager, false);

			ImageView image = (ImageView) parent.findViewById(R.id.image_walkthrough);
			TextView title = (TextView) parent.findViewById(R.id.text_walkthrough_title);
			TextView description = (TextView) parent.findViewById(R.id.text_walkthrough_description);

			image.setImageResource(pageImages[position]);
			title.setText(pageTitles[position]);
			description.setText(pageDescriptions[position]);

			// The adapter must add the view to the container itself; destroyItem removes the same
			// object it returned here.
			pager.addView(parent);
			return parent;
		}

		@Override
		public void destroyItem(ViewGroup pager, int position, Object view) {
			pager.removeView(((View) view));
		}
	}
}
