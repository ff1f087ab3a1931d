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
	 * Uses the View-argument overloads of PagerAdapter. arg0 is the ViewPager container.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewGroup)arg0).removeView(pageViews.get(arg1));
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewGroup)arg0).addView(pageViews.get(arg1), 0);
		// The page view itself is the key that isViewFromObject compares by identity.
		return pageViews.get(arg1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}

}
