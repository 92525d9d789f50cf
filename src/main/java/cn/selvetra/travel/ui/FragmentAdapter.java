package cn.selvetra.travel.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager中Fragment的适配器
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments = new ArrayList<Fragment>();

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void appendToList(List<Fragment> list) {
		mFragments.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
