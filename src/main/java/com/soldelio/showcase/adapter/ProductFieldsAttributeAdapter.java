/*
 * Lists the selection values of one product attribute, each as a name with a check icon that is
 * visible only on the value equal to the attribute's selected value. Rows come from the selection
 * list read once in the constructor, not from the ArrayAdapter's own storage. Only the
 * two-argument constructor sets the context and attribute that getView and getCount rely on, so
 * that constructor has to be used.
 */
package com.soldelio.showcase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldelio.showcase.bean.ProductAttrBean;
import com.soldelio.showcasecn.dev.R;

import java.util.List;

public class ProductFieldsAttributeAdapter extends ArrayAdapter<Object> {
	
	private Context context;
	private List<String> selectionList;
	private ProductAttrBean attributeBean;
	
	public ProductFieldsAttributeAdapter(Context context, int resourceId) {
		super(context, resourceId);

	}
	
	public ProductFieldsAttributeAdapter(Context context, ProductAttrBean ab) {
		super(context, 0);
		this.context = context;
		this.attributeBean = ab;
		selectionList = ab.getSelectionList();
	}
	
	@Override
	public int getCount() {
		return this.selectionList.size();
	}
	
	@Override
	public int getPosition(Object item) {
		return super.getPosition(item);
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		LayoutInflater inflater;
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.product_fields_attribute_item, null);
			holder = new ViewHolder();
			holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
			holder.ivSelectedIcon = (ImageView) convertView.findViewById(R.id.ivSelectedIcon);
			holder.tvFieldsAttributeName = (TextView) convertView.findViewById(R.id.tvFieldsAttributeName);

			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// 设置属性名
		holder.tvFieldsAttributeName.setText(this.selectionList.get(position));
		
		// The selected value's equals is called here, so it must be non-null. INVISIBLE keeps the
		// icon's space, so names stay lined up across rows.
		if (this.attributeBean.getSelectedValue().equals(selectionList.get(position)) ) {
			holder.ivSelectedIcon.setVisibility(View.VISIBLE);
		}else {
			holder.ivSelectedIcon.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		LinearLayout itemContainer;
		TextView tvFieldsAttributeName;
		ImageView ivSelectedIcon;
		
	}
	
}
