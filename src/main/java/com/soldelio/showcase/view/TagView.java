package com.soldelio.showcase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldelio.showcase.bean.ProductMenuBean;
import com.soldelio.showcasecn.dev.R;

/**
 * One tag of a product on its detail page: a circle in the tag's colour and the tag's name. The
 * caller sets the tag's ProductMenuBean with setTag before initView, and handles the click.
 */
public class TagView extends LinearLayout {

	public TagView(Context context) {
		super(context);
	}

	public void initView() {
		// The tag must already be a ProductMenuBean. Any other type throws a ClassCastException,
		// and null throws at cmb.tagColor.
		ProductMenuBean cmb = (ProductMenuBean) getTag();
		// attachToRoot adds the layout's views to this view, so a second initView adds a second
		// set.
		LayoutInflater.from(getContext()).inflate(R.layout.view_catalog_detail_tag, this, true);
		ImageView ivTag = (ImageView) findViewById(R.id.iv_catalog_detail_tag);
		TextView tvTag = (TextView) findViewById(R.id.tv_catalog_detail_tag);
		ivTag.setImageResource(R.drawable.tag_circle);
		// tagColor is a colour resource from Consts.TAG_COLORS, 0 when there is none.
		if (cmb.tagColor != 0) {
			// With no colour the circle keeps the drawable's own colour.
			ivTag.setColorFilter(getResources().getColor(cmb.tagColor));
		}
		tvTag.setText(cmb.name);
	}
}
