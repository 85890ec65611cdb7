/*
 * Serves a caller-supplied list of fragments to a ViewPager: a position maps straight to the list
 * index, and the page count is the list size.
 */
package com.alritor.music.abtractclass.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	public static final String TAG = FragmentListPagerAdapter.class
			.getSimpleName();
	/**
	 * Kept by reference, not copied, so the caller's list and this adapter share one instance.
	 */
	private ArrayList<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		try {
			((ViewPager) container).removeView((View) object);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
