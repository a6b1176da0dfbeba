package com.soldelio.showcase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list used by the menus and the order screens; it behaves as a plain ListView.
 */
public class PullListView extends ListView {

	/**
	 * These mirror ListView's constructors, so it can be made in code or inflated from a layout.
	 */
	public PullListView(Context context) {
		super(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
