/*
 * Serves a list of fragments to a pager, one page per entry in list order.
 */
package cn.zenmerio.peixun.wspx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FmPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public FmPagerAdapter(List<Fragment> fragmentList, FragmentManager fm) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero pages, so the pager shows nothing instead of failing
		// on a null list.
		if (fragmentList != null && !fragmentList.isEmpty())
			return fragmentList.size();
		else
			return 0;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}
}
