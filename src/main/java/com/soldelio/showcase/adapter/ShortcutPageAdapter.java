/*
 * Feeds a ViewPager from a caller-owned list of page views and keeps a row of dot indicators in
 * step with the selected page. The same list backs the pager's count, its instantiate and destroy
 * calls, and the helpers that add, remove or edit pages. The dots and their container are supplied
 * through setImageViews and setViewPoints, and must be set before a page is selected or removePage
 * is called.
 */
package com.soldelio.showcase.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;

public class ShortcutPageAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener {
	private ViewGroup viewPoints;
	private ArrayList<View> pageViews = null;
	private ArrayList<ImageView> imageViews = null;

	public ShortcutPageAdapter(Context context, ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	// 这个方法用来告诉ViewPager有多少个项
	@Override
	public int getCount() {
		return pageViews.size();
	}

	// 这个方法必须实现，返回一个该View
	@Override
	public Object instantiateItem(View container, int position) {
		// The view is tagged by position and removed before being added, so it is never attached
		// to the pager twice.
		pageViews.get(position).setTag("view_" + position);
		((ViewPager) container).removeView(pageViews.get(position));
		((ViewPager) container).addView(pageViews.get(position));
		return pageViews.get(position);
	}

	// 来判断显示是否由对象生成键值对
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 判断当前item是否可以更改
	@Override
	public int getItemPosition(Object object) {
		// Returns PagerAdapter's default, POSITION_UNCHANGED, so notifyDataSetChanged does not
		// rebuild pages already shown.
		return super.getItemPosition(object);
	}

	// 移除一个给定位置的页面,容器View,即ViewPager
	@Override
	public void destroyItem(View container, int position, Object object) {
		// Guards against a position past the end once pages have been removed from the list.
		if (pageViews.size() > position) {
			((ViewPager) container).removeView(pageViews.get(position));
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public View getChildView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void addView(View view, int layoutIndex) {
		pageViews.add(layoutIndex, view);
	}

	public void removeView(View view, int layoutIndex) {
		pageViews.remove(view);
	}

	public void addViewItem(View view, int position) {

	}

	public void removeViewItem(View view, int position) {

	}

	public void removePageItem(View view, int position, View childView) {
		Log.i("test", "destroyItem");
		((LinearLayout) view).removeView(childView);
		// The edited page is stored back at the same index.
		pageViews.set(position, view);
	}

	public void removePage(View container, int position, Object object) {
		Log.i("test", "destroyItem");
		((ViewPager) container).removeView(pageViews.get(position));
		viewPoints.removeView(imageViews.get(position));
		pageViews.remove(position);
		imageViews.remove(position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		Log.i("test", "pageViews : " + pageViews.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.i("test", "onPageScrollStateChanged");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.i("test", "onPageScrolled");
	}

	@Override
	public void onPageSelected(int position) {
		// Every dot is first set on, then each one other than the selected page is set off,
		// leaving exactly one on when position is within the dot list.
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setBackgroundResource(R.drawable.icon_page_on);
			// 不是当前选中的page，其小圆点设置为未选中的状态
			if (position != i) {
				imageViews.get(i).setBackgroundResource(R.drawable.icon_page_off);
			}
		}
	}

	public ArrayList<ImageView> getImageViews() {
		return imageViews;
	}

	public void setImageViews(ArrayList<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	public ArrayList<View> getPageViews() {
		return pageViews;
	}

	public void setPageViews(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	public ViewGroup getViewPoints() {
		return viewPoints;
	}

	public void setViewPoints(ViewGroup viewPoints) {
		this.viewPoints = viewPoints;
	}

}
