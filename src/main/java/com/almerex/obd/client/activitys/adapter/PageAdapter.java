/*
 * Pages through a caller-built list of views, using each view as its key object. It overrides the
 * PagerAdapter overloads that take a View container, so the container is cast to ViewGroup.
 */
package com.almerex.obd.client.activitys.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PageAdapter extends PagerAdapter {
	private List<View> pageViews;
	
	public PageAdapter(List<View> pageViews) {
		this.pageViews=pageViews;
	}
	
	/**
	 * Uses the View-argument overloads of PagerAdapter. container is the ViewPager.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup)container).removeView(pageViews.get(position));
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	/**
	 * Each view is inserted at child index 0 instead of being appended, and the view itself is
	 * returned as the page key.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewGroup)container).addView(pageViews.get(position), 0);
		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

}
