/*
 * Shows a fixed list of views as ViewPager pages. Each page's key object is the view itself: it is
 * added to the container when its page is created and removed when the page is dropped.
 */
package com.rennolin.apollo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages through the given views, one page each. The list passed in is held, not copied.
 */
public class SightPhotoPagerAdapter extends PagerAdapter {
	final static String TAG = "SightPhotoPagerAdapter";
	private List<View> mViewList;

	public SightPhotoPagerAdapter(List<View> mViewList) {
		super();
		this.mViewList = mViewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches pages by identity, because instantiateItem returns the list's view itself as the
		// page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViewList.get(position));
		return mViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
