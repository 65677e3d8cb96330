/*
 * Sets up the ranking screen as a standard ViewPager under a TabLayout in fixed mode, holding the
 * same three web-backed fragments as NewRankingFragment through RankingAdapter. onAttach keeps the
 * host as MainActivity; onCreateView then inflates the layout and calls initControls. initControls
 * builds the page and title lists in matching order and links the tabs to the pager last.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activity.MainActivity;
import com.adapter.RankingAdapter;

import java.util.ArrayList;
import com.zenranex.shucheng.R;

public class RankingFragment extends Fragment
{

	private TabLayout tabLayout;// 用来显示标题
	private ViewPager viewPager;// 用来放置界面切换
	private ArrayList<Fragment> fragments;// 用来存放Fragment
	private ArrayList<String> titles;// 用来存放标题
	private FragmentPagerAdapter pagerAdapter;

	private MainActivity activity;
	public View view = null;

	private RankingTuiJianFragment tuiJianFragment;
	private RankingReDuFragment reDuFragment;
	private RankingZuixinFragment zuixinFragment;

	/**
	 * Passed to RankingAdapter as this same array; all entries start false.
	 */
	boolean fragmentsUpdateFlag[] = { false, false, false, false };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// A null parent leaves the root's layout_ attributes unresolved.
		view = inflater.inflate(R.layout.fragment_ranking, null);
		initControls(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not a MainActivity.
		this.activity = (MainActivity) activity;
	}

	/**
	 * Creates fresh page fragments on each view creation and owns them through the child
	 * FragmentManager.
	 */
	private void initControls(View view)
	{
		tabLayout = (TabLayout) view.findViewById(R.id.tab_ranking_title);
		viewPager = (ViewPager) view.findViewById(R.id.vp_ranking_pager);

		tuiJianFragment = new RankingTuiJianFragment();
		reDuFragment = new RankingReDuFragment();
		zuixinFragment = new RankingZuixinFragment();

		fragments = new ArrayList<Fragment>();
		fragments.add(tuiJianFragment);
		fragments.add(reDuFragment);
		fragments.add(zuixinFragment);

		titles = new ArrayList<String>();
		titles.add("编辑推荐");
		titles.add("热度榜");
		titles.add("最新上传");

		// Fixed mode spreads the tabs across the full width without scrolling, with no reflection
		// needed.
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));

		// Fragments and titles are paired by index, so both lists must keep the same order and
		// length.
		pagerAdapter = new RankingAdapter(getActivity(), getChildFragmentManager(),
				fragments, titles, fragmentsUpdateFlag);
		viewPager.setAdapter(pagerAdapter);
		// Must follow setAdapter; the tab bar is then repopulated from the adapter's pages.
		tabLayout.setupWithViewPager(viewPager);
	}
}
