/*
 * Serves a caller-supplied fragment list to a ViewPager, guarding getItem against positions past
 * the end.
 */
package com.almerex.obd.client.activitys.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments = null;
	
	public TabFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// A position at or beyond the size falls back to the first fragment. For example, with
		// three fragments, position 5 returns fragment 0. Negative positions are not guarded.
		if(position<fragments.size()){
			return fragments.get(position);
		}else{
			return fragments.get(0);
		}
	}

}
