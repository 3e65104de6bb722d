/*
 * Runs the pager setup of SuburbFragment on the first global layout, once detailsView has a
 * height.
 */
package app.property;

import android.view.View;
import android.view.ViewTreeObserver;

class SuburbLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SuburbFragment owner;

    SuburbLayoutListener(SuburbFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first stops the listener from running on later layouts, including the
        // one its own margin change causes.
        ViewTreeObserver observer = owner.detailsView.getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(this);
        }
        owner.pagerTopSpace = owner.detailsView.getHeight();
        owner.setPagerTopSpace(owner.pagerTopSpace);
        owner.pagerAdapter = owner.new SuburbPagerAdapter(owner.getFragmentManager());
        owner.viewPager.setAdapter(owner.pagerAdapter);
        // A limit of count minus one, 5 for 6 pages, keeps every page alive once created.
        owner.viewPager.setOffscreenPageLimit(owner.pagerAdapter.getCount() - 1);
        owner.viewPager.setVisibility(View.VISIBLE);
        owner.pagerIndicator.setViewPager(owner.viewPager);
    }
}
