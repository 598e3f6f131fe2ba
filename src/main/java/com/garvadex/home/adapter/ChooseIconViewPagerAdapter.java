/*
 * Serves a fixed list of fragments to a ViewPager, one page per fragment in list order; the page
 * count is the list size, so the list must not change while the pager shows it.
 */
package com.garvadex.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 选择图标的ViewPager适配器，每页一个图标Fragment
 */
public class ChooseIconViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public ChooseIconViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
