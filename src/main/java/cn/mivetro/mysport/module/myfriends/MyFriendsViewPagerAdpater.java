package cn.mivetro.mysport.module.myfriends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of MyFriendsActivity (friends, messages): one fragment per page, in list order.
 */
public class MyFriendsViewPagerAdpater extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public MyFriendsViewPagerAdpater(FragmentManager fm, ArrayList<Fragment> fragments) {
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
