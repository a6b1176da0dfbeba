/*
 * Feeds an expandable list from two structures that must agree: a list of header beans giving the
 * group order, and a map from each header bean to its customers. A header's customer name is the
 * group label. setSelectedPosition records one group and child position, and getChildView paints
 * only that cell highlighted.
 */
package com.soldelio.showcase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.soldelio.showcase.bean.CustomerBean;
import com.soldelio.showcasecn.dev.R;

import java.util.List;
import java.util.Map;

/**
 * The indexed customer list: each group is a header bean (a letter, "#" or a state) and its
 * children are the customers listed under it. The selected customer is highlighted.
 */
public class CustomerListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mLayoutInflater;
	private List<CustomerBean> mGroupTitleData;
	private Map<CustomerBean, List<CustomerBean>> mChildCustomerBean;

	// -1 means no customer is selected.
	private int mSelectedGroup = -1;
	private int mSelectedChild = -1;

	public CustomerListAdapter(Context context, List<CustomerBean> groupTitleData,
			Map<CustomerBean, List<CustomerBean>> childCustomerBean) {
		mLayoutInflater = LayoutInflater.from(context);
		mGroupTitleData = groupTitleData;
		mChildCustomerBean = childCustomerBean;
	}

	/**
	 * Positions are stored, not customer ids. This call does not redraw; rows pick up the new
	 * highlight when they are next bound.
	 */
	public void setSelectedPosition(int groupPosition, int childPosition) {
		mSelectedGroup = groupPosition;
		mSelectedChild = childPosition;
	}

	@Override
	public int getGroupCount() {
		return mGroupTitleData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A header with no map entry counts as having no children.
		List<CustomerBean> children = mChildCustomerBean.get(mGroupTitleData.get(groupPosition));
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupTitleData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this expects the header to have a list. The list view asks only
		// for positions below that count.
		return mChildCustomerBean.get(mGroupTitleData.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.customer_list_index, parent, false);
		}
		TextView tvIndex = (TextView) convertView.findViewById(R.id.textView1);
		tvIndex.setText(((CustomerBean) getGroup(groupPosition)).getCustomerName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.customer_list_item, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.textView2);
		tvName.setText(((CustomerBean) getChild(groupPosition, childPosition)).getCustomerName());
		// Both branches set a background because a recycled row may still carry the highlight from
		// the customer it showed before.
		if (groupPosition == mSelectedGroup && childPosition == mSelectedChild) {
			convertView.setBackgroundResource(R.color.customerblue);
		} else {
			convertView.setBackgroundResource(R.color.transparent);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The fragment's OnChildClickListener only fires for selectable children.
		return true;
	}
}
