package cn.mivetro.mysport.module.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager (the main screen, the friends screen): the fragments given, in their order.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public MainFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
}
