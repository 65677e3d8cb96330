/*
 * Pager adapter over two parallel lists: page i shows fragments[i] with titles[i] as its tab
 * title.
 */
package com.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The ranking pages and their tab titles.
 */
public class RankingAdapter extends FragmentPagerAdapter {
	/**
	 * Both lists are kept as given, not copied. titles must be at least as long as fragments,
	 * because getCount uses fragments alone.
	 */
	private final ArrayList<Fragment> fragments;
	private final ArrayList<String> titles;

	public RankingAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments,
			ArrayList<String> titles, boolean[] updateFlags) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position, and
		// then keeps that instance in the fragment manager.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
