/*
 * Pages through a fixed list of views that the caller builds. Each page's key object is the view
 * itself, so isViewFromObject compares by identity.
 */
package com.almerex.obd.client.activitys.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 行程viewPagerAdapter
 */
public class JourPagerAdapter extends PagerAdapter {
	
	private List<View> pageViews;
	
	public JourPagerAdapter(List<View> views){
		this.pageViews = views;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view on destroy lets instantiateItem add it again later, since a view that
		// still has a parent cannot be added.
		container.removeView(pageViews.get(position));
	}
	
	/**
	 * POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, so changes
	 * to the list show up.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}


}
