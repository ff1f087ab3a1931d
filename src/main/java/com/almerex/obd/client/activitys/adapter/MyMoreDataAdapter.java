/*
 * Serves a caller-supplied fragment list by position. FragmentPagerAdapter calls getItem only when
 * its FragmentManager holds no fragment for that position.
 */
package com.almerex.obd.client.activitys.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyMoreDataAdapter extends FragmentPagerAdapter{

	private ArrayList<Fragment> fragments;
	public MyMoreDataAdapter(android.support.v4.app.FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments=fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
