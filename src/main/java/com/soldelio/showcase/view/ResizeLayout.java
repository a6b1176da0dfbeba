package com.soldelio.showcase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.soldelio.showcase.activity.LoginActivity;

/**
 * The login form's container. The window resizes it when the soft keyboard opens or closes; when
 * it grows back, the keyboard has closed and the login screen moves the form back down.
 */
public class ResizeLayout extends LinearLayout {

	/**
	 * Until setTarget is called, size changes call nothing.
	 */
	private LoginActivity target;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTarget(LoginActivity target) {
		this.target = target;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// An oldh of 0 is the first layout. Only growth means the keyboard closed; a shrink, when
		// it opens, is ignored.
		if (target != null && oldh != 0 && h > oldh) {
			target.onLoginViewLayout();
		}
	}
}
