/*
 * Hands a caller-supplied fragment list to a ViewPager. The page count is the list size, and each
 * position maps directly to its fragment.
 */
package com.almerex.obd.client.activitys.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyViewPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;
	
	public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The position must be within the list, because no bounds check is done here.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
