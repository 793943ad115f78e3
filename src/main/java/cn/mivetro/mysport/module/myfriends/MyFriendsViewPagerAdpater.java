package cn.mivetro.mysport.module.myfriends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import cn.mivetro.mysport.module.fragment.MainFragmentAdapter;

/**
 * The pages of MyFriendsActivity (friends, messages): one fragment per page, in list order.
 */
public class MyFriendsViewPagerAdpater extends MainFragmentAdapter {

	public MyFriendsViewPagerAdpater(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
