/*
 * Supplies titled fragment pages, created per position as MessageFragment when pageType is 1 or
 * MyCouponsFragment when it is 2. markPageForReload flags a position, and the next instantiateItem
 * for it replaces the cached fragment with a new one under the same tag, then clears the flag.
 */
package com.almerex.obd.client.activitys.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.almerex.obd.client.activitys.fragment.MessageFragment;
import com.almerex.obd.client.activitys.fragment.MyCouponsFragment;
import com.almerex.obd.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter {
	private static final String logTag = MyPagerAdapter.class.getSimpleName();
	private List<String> titles = new ArrayList<String>();
	private int pageType = 0;
	private FragmentManager fragmentManager;
	/**
	 * One flag per title, where 1 means recreate at the next instantiation and 0 means reuse. The
	 * array is sized from titles once, in the constructor.
	 */
	private int[] reloadFlags;
	
	public MyPagerAdapter(FragmentManager fm, List<String> titles) {
		super(fm);
		this.fragmentManager = fm;
		this.titles = titles;
		reloadFlags = new int[titles.size()];
	}
	
	/**
	 * Without this constructor pageType stays 0.
	 */
	public MyPagerAdapter(FragmentManager fm, List<String> titles, int pageType){
		this(fm, titles);
		this.pageType = pageType;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return this.titles.get(position);
	}
	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Fragment getItem(int position) {
		if(pageType == 1){
			return MessageFragment.newInstance(position);
		}else if(pageType == 2){
			return MyCouponsFragment.newInstance(position);
		}
		// Any other pageType, including the default 0, yields null.
		return null;
	}

	/**
	 * After notifyDataSetChanged the ViewPager calls instantiateItem again for each page, which is
	 * where pending reload flags take effect.
	 */
	@Override
	public int getItemPosition(Object object) {
		//Individual fragments are completely refreshed
		return PagerAdapter.POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    // The superclass returns the fragment the FragmentManager already holds for this position,
	    // or one built by getItem. Its tag is kept so the replacement can be found by the same
	    // lookup later.
	    Fragment fragment = (Fragment) super.instantiateItem(container, position);
	    String tag = fragment.getTag();
		// a marked page is replaced by a freshly created fragment under the same tag
		if (reloadFlags[position] == 1) {
			// Example: after markPageForReload(2), instantiating position 2 removes the old
			// fragment, adds a new one under its tag, and resets reloadFlags[2] to 0.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.remove(fragment);
			fragment = getItem(position);
			ft.add(container.getId(), fragment, tag);
			ft.attach(fragment);
			ft.commit();

			LogUtil.log(logTag, "PROMISE_RELOAD update pager reload======" + position);
			reloadFlags[position] = 0;
		} 
	    return fragment;
	}  
	
	/**
	 * Marks the page at the given position to be recreated the next time it is instantiated.
	 *
	 * @param position
	 */
	public void markPageForReload(int position) {
		// Positions outside the title range are only logged. For example, with three titles both
		// -1 and 3 are ignored.
		if (position >= 0 && position < titles.size()) {
			LogUtil.log(logTag, "PROMISE_RELOAD update pager yes======" + position);
			reloadFlags[position] = 1;
		} else {
			LogUtil.log(logTag, "PROMISE_RELOAD update pager no ======" + position);
		}
	}
	
}
