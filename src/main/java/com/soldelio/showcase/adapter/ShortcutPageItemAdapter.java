/*
 * Supplies grid cells for a list of shortcut strings, counting and returning items straight from
 * that list. Each new cell is inflated from the shortcut item layout, and its frame, button and
 * cross image are cached in a holder stored under the tag_holder key, leaving the view's plain tag
 * free for other use.
 */
package com.soldelio.showcase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;

public class ShortcutPageItemAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<String> itemViews;
	
	public ShortcutPageItemAdapter(Context context, ArrayList<String> itemViews) {  
		mContext = context;
		this.itemViews = itemViews;
	}
	
	@Override
	public int getCount() {
		return itemViews.size();  
	}

	@Override
	public Object getItem(int position) {
		return itemViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated only when none is recycled; a recycled view is returned as it is.
		if(convertView==null){
			convertView  = LayoutInflater.from(mContext).inflate(R.layout.view_shortcut_item, null,true);
			ViewHolder viewHolder  = new ViewHolder();
			viewHolder.shortcutFramelayout = (FrameLayout) convertView.findViewById(R.id.shortcut_mainlayout);
			viewHolder.mButton = (Button) convertView.findViewById(R.id.view_btn);
			viewHolder.mCrossImageView = (ImageView) convertView.findViewById(R.id.cross_icon_image);
			// A keyed tag, so lookups must use the same R.string.tag_holder key.
			convertView.setTag(R.string.tag_holder, viewHolder);
		}else{
			ViewHolder holder = (ViewHolder) convertView.getTag(R.string.tag_holder);
		}
        return convertView;  
	}
	
	class ViewHolder{
		 View childview;
		 LinearLayout parentView;
	     int index;
	     int pageIndex;
		 FrameLayout shortcutFramelayout;
	     Button mButton;
	     ImageView mCrossImageView ;
	     boolean isImageChecked = false;
		 boolean isButtonEnable = true;
		 boolean isAnimation;
	}
	
}
