/*
 * Pages through a list of views the caller supplies, turning on a main-thread timer and mirroring
 * the page in a row of dot views. start must come first: it stores the views and drawables, builds
 * one dot per page, installs the adapter and page listener, then arms the timer. scrollTask
 * reschedules itself after each turn, so pages keep turning until stopTimer removes it.
 */
package com.telriro.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Picture pager that turns to the next page every scrollMillis, back to the first after the last,
 * with a row of dots whose focused one marks the page showing.
 */
public class MyImgScroll extends ViewPager {
	private List<View> mListViews;
	private int mScrollTime;
	private LinearLayout mOvalLayout;
	private int mOvalItemId;
	private int mFocusedId;
	private int mNormalId;
	private int oldIndex = 0;
	/**
	 * The main looper makes scrollTask and its setCurrentItem run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// With three pages, page 2 turns to (2 + 1) % 3 = 0. imgList must hold at least one
			// view, since the index is taken modulo its size.
			setCurrentItem((getCurrentItem() + 1) % mListViews.size(), true);
			mHandler.postDelayed(this, mScrollTime);
		}
	};

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows imgList, makes one dot (dotLayoutId, its view dotViewId) per page in dots, and starts
	 * turning the pages.
	 */
	public void start(Activity activity, List<View> imgList, int scrollMillis, LinearLayout dots,
			int dotLayoutId, int dotViewId, int focusedDrawable, int normalDrawable) {
		mListViews = imgList;
		mScrollTime = scrollMillis;
		mOvalLayout = dots;
		mOvalItemId = dotViewId;
		mFocusedId = focusedDrawable;
		mNormalId = normalDrawable;

		mOvalLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (int i = 0; i < mListViews.size(); i++) {
			View dot = inflater.inflate(dotLayoutId, mOvalLayout, false);
			// Dot i belongs to page i, so onPageSelected finds both dots by page index. Dot 0
			// starts focused, matching oldIndex 0.
			dot.findViewById(mOvalItemId).setBackgroundResource(i == 0 ? mFocusedId : mNormalId);
			mOvalLayout.addView(dot);
		}
		oldIndex = 0;

		setAdapter(new MyPagerAdapter());
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mOvalLayout.getChildAt(oldIndex).findViewById(mOvalItemId).setBackgroundResource(mNormalId);
				mOvalLayout.getChildAt(position).findViewById(mOvalItemId).setBackgroundResource(mFocusedId);
				oldIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		startTimer();
	}

	public void startTimer() {
		// Removing first keeps a repeated call from queuing a second task, which would turn the
		// pages twice as often.
		mHandler.removeCallbacks(scrollTask);
		mHandler.postDelayed(scrollTask, mScrollTime);
	}

	public void stopTimer() {
		mHandler.removeCallbacks(scrollTask);
	}

	/**
	 * Index of the page showing.
	 */
	public int getCurIndex() {
		return getCurrentItem();
	}

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mListViews.get(position);
			// Each page is the caller's own view, added as it is, so instantiateItem returns it
			// and isViewFromObject compares identity.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
