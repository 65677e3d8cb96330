/*
 * Builds a three-page ranking screen from a tab bar and a NoScrollViewPager. The pager is filled
 * with the three web-backed list fragments through RankingAdapter. onAttach stores the host as
 * MainActivity before onCreateView inflates the layout and calls initControls, so activity is
 * already set when tab margins are converted from dp. After the tabs are tied to the pager,
 * reflection reaches TabLayout's private tab strip and resizes every tab to an equal share of the
 * width with fixed side margins.
 */
package com.quarevex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activity.MainActivity;
import com.adapter.RankingAdapter;
import com.utils.DensityUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import com.zenranex.shucheng.R;

public class NewRankingFragment extends Fragment {

    /**
     * Page fragments in pager order; index i here must match index i in list_title, since both
     * lists go to the adapter together.
     */
    private ArrayList<Fragment> list_fragment;
    private ArrayList<String> list_title;
    private FragmentPagerAdapter fAdapter;
    private RankingTuiJianFragment tuiJianFragment;
    private RankingReDuFragment reDuFragment;
    private RankingZuixinFragment zuixinFragment;
    private  NoScrollViewPager viewPager;
    private  TabLayout tabLayout;

    private MainActivity activity;
    public View view = null;

    /**
     * Handed to RankingAdapter as this same array instance, with every entry starting false.
     */
    boolean fragmentsUpdateFlag[] = { false, false, false, false };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_ranking, null);
        initControls(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a MainActivity; the stored reference is
        // needed later by DensityUtil.dip2px.
        this.activity = (MainActivity) activity;
    }

    /**
     * Runs on every view creation, so new page fragments and a new adapter are made each time; the
     * child FragmentManager makes the pages belong to this fragment rather than the activity.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initControls(View view) {
        tabLayout = (TabLayout) view
                .findViewById(R.id.tab_ranking_title);
        viewPager = (NoScrollViewPager) view
                .findViewById(R.id.vp_ranking_pager);

        tuiJianFragment= new RankingTuiJianFragment();
        reDuFragment = new RankingReDuFragment();
        zuixinFragment = new RankingZuixinFragment();


        list_fragment = new ArrayList<Fragment>();
        list_fragment.add(tuiJianFragment);
        list_fragment.add(reDuFragment);
        list_fragment.add(zuixinFragment);


        list_title = new ArrayList<String>();
        list_title.add("编辑推荐");
        list_title.add("热度榜");
        list_title.add("最新上传");

        // These tabs are provisional: setupWithViewPager below repopulates the tab bar from the
        // adapter.
        tabLayout.addTab(tabLayout
                .newTab().setText(list_title.get(0)));
        tabLayout.addTab(tabLayout
                .newTab().setText(list_title.get(1)));
        tabLayout.addTab(tabLayout
                .newTab().setText(list_title.get(2)));


        // 给ViewPager设置适配器
        fAdapter = new RankingAdapter(getActivity(), getChildFragmentManager(), list_fragment, list_title,
                fragmentsUpdateFlag);
        viewPager.setAdapter(fAdapter);
        // A limit of 2 keeps both neighbours of the current page alive, so with three pages none
        // is destroyed while switching tabs.
        viewPager.setOffscreenPageLimit(2);

        // Must come after setAdapter so the tab bar has pages to mirror.
        tabLayout.setupWithViewPager(viewPager);

        try {
            // 拿到tabStrip反射对象
            Field field = tabLayout.getClass().getDeclaredField("mTabStrip");
            field.setAccessible(true);
            // 拿到它
            LinearLayout llTab = (LinearLayout) field.get(tabLayout);
            // 给他们的宽度赋值
            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 shares the space left after margins equally. For example,
                // if dip2px(20) gives 60 px, the three tabs take 360 px of margins from a 1080 px
                // strip, and each tab gets 240 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);


                // setMarginStart and setMarginEnd exist only from API 17, so older devices get
                // equal widths without margins.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setMarginStart(DensityUtil.dip2px(activity, 20));
                    params.setMarginEnd(DensityUtil.dip2px(activity, 20));
                }
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
