/*
 * Binds category menu beans to rows showing the category name, its file count in parentheses, an
 * arrow and a selection mark. Rows are recycled through a holder kept in the view tag. The marked
 * row is the one whose position equals selectPos, which setSelectPosition changes without
 * redrawing, so the list must be refreshed for the mark to move.
 */
package com.soldelio.showcase.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelio.showcase.bean.SalesMenuBean;
import com.soldelio.showcasecn.dev.R;

import java.util.List;

public class SalesMenuAdapter extends ArrayAdapter<SalesMenuBean> {

	private int resId = -1;

	private List<SalesMenuBean> listMenuBean;

	private LayoutInflater mLayoutInflater;

	/**
	 * Starts at the first row, so the first category is marked until another position is set.
	 */
	private int selectPos = 0;

	public SalesMenuAdapter(final Context context,
			int resource) {
		super(context, resource);
		mLayoutInflater = LayoutInflater.from(context);
		resId = resource;

	}

	public void setListMenuBean(List<SalesMenuBean> listMenuBean) {
		this.listMenuBean = listMenuBean;
	}

	public List<SalesMenuBean> getListMenuBeans() {
		return this.listMenuBean;
	}

	public void setSelectPosition(int pos) {
		this.selectPos = pos;
	}

	@Override
	public int getCount() {
		// With no list set the menu is empty instead of failing.
		return listMenuBean == null ? 0 : listMenuBean.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuHolder holder = null;

		if (null == convertView) {

			convertView = mLayoutInflater.inflate(resId, null);
			holder = new MenuHolder();
			holder.tvArrow = (TextView) convertView
					.findViewById(R.id.tv_left_menu_arrow);
			holder.tvItemName = (TextView) convertView
					.findViewById(R.id.tv_left_menu_item_name);
			holder.tvFileNum = (TextView) convertView
					.findViewById(R.id.tv_left_menu_num);
			holder.ivSelected = (ImageView) convertView
					.findViewById(R.id.iv_menu_selected);

			convertView.setTag(holder);
		} else {
			holder = (MenuHolder) convertView.getTag();
		}

		SalesMenuBean mb = listMenuBean.get(position);

		// 表示没有分类的那个菜单项应该用斜体显示才对
		String categoryName = mb.category.getName();
		// Matched against the localized no_category string; Html.fromHtml turns the added <i> tags
		// into italic text.
		if (this.getContext().getResources().getString(R.string.no_category)
				.equals(categoryName)) {
			categoryName = "<i>" + categoryName + "</i>";
			holder.tvItemName.setText(Html.fromHtml(categoryName));
		} else {
			holder.tvItemName.setText(mb.category.getName());
		}

		// For example, 5 files show as "(5)".
		holder.tvFileNum.setText("(" + mb.filesCount + ")");
		// The arrow shows only for a category that has children and at least one file; a count of
		// 0 hides it.
		if (mb.hasChild) {
			if(mb.filesCount > 0){
				holder.tvArrow.setVisibility(View.VISIBLE);
			}else{
				holder.tvArrow.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.tvArrow.setVisibility(View.INVISIBLE);
		}

		// Exactly the row at selectPos shows the mark; recycled rows are reset either way.
		if (selectPos == position) {
			holder.ivSelected.setVisibility(View.VISIBLE);
		} else {
			holder.ivSelected.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private static final class MenuHolder {
		// 小箭头
		public TextView tvArrow;
		public TextView tvItemName;
		public TextView tvFileNum;
		public ImageView ivSelected;
	}

}
