/*
 * Pages through a caller-built list of views, using each view as its own key object.
 */
package com.almerex.obd.client.activitys.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyMessagePagerAdapter extends PagerAdapter {
	
	private List<View> pageViews;
	
	public MyMessagePagerAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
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
		container.removeView(pageViews.get(position));
	}
	
	@Override
	public int getItemPosition(Object object) {
		// The default PagerAdapter answer is POSITION_UNCHANGED, so notifyDataSetChanged does not
		// rebuild these pages, unlike JourPagerAdapter.
		return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}
}
