/*
 * Feeds a list of catalog menu entries into rows. Each row shows the entry name, its child count
 * in parentheses, an arrow when the entry has children, and a check image on the one selected row.
 * The list and the selected position live in this adapter rather than in the ArrayAdapter storage,
 * so getCount and getView read only mListCatalogMenus.
 */
package com.soldelio.showcase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelio.showcase.bean.ProductMenuBean;
import com.soldelio.showcasecn.dev.R;

import java.util.List;

public class CatalogMenuAdapter extends ArrayAdapter<ProductMenuBean> {
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int mResId;
	private List<ProductMenuBean> mListCatalogMenus;
	/**
	 * Position of the row that shows the selected image. It starts at 0, so the first row is
	 * marked until setSelectedPostion is called.
	 */
	private int mSelectedPos;
	public CatalogMenuAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mResId = resource;
		mLayoutInflater = LayoutInflater.from(mContext);
		
	}
	
	@Override
	public int getCount() {
		return mListCatalogMenus == null ? 0 : mListCatalogMenus.size();
	}
	
	public void setListCatalogMenus(List<ProductMenuBean>  listCatalogMenus){
		// Only the reference is stored; rows change once notifyDataSetChanged is called.
		this.mListCatalogMenus = listCatalogMenus;
	}
	
	public List<ProductMenuBean> getListCatalogMenus(){
		return mListCatalogMenus;
	}
	
	public void setSelectedPostion(int pos){
		mSelectedPos = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatalogMenuHolder holder;
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(mResId, null);
			holder = new CatalogMenuHolder();
			holder.tvArrow = (TextView)convertView.findViewById(R.id.tv_catalog_menu_arrow);
			holder.tvItemName = (TextView)convertView.findViewById(R.id.tv_catalog_menu_item_name);
			holder.tvFileNum = (TextView)convertView.findViewById(R.id.tv_catalog_menu_num);
			holder.ivSelected = (ImageView)convertView.findViewById(R.id.iv_catalog_menu_selected);
			// Storing the holder as the view tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (CatalogMenuHolder)convertView.getTag();
		}
		ProductMenuBean cmb = mListCatalogMenus.get(position);
		holder.tvFileNum.setText("(" + String.valueOf(cmb.childCount) + ")");
		holder.tvItemName.setText(cmb.name);
		if(cmb.hasChild) {
			holder.tvArrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the arrow's space, so names line up whether or not
			// the arrow shows.
			holder.tvArrow.setVisibility(View.INVISIBLE);
		}
		if(mSelectedPos == position) {
			holder.ivSelected.setVisibility(View.VISIBLE);
		} else {
			holder.ivSelected.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	private final static class CatalogMenuHolder{
		public ImageView ivSelected;
		public TextView tvArrow;
		public TextView tvItemName;
		public TextView tvFileNum;
	}

}
