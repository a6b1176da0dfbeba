/*
 * Holds screen metrics and board layout values in static fields, and converts between dp and
 * pixels using the display density.
 */
package com.soldelio.showcase.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public class BoardSizeUtils {
    public static int mainWidth = 0xffff6667;
    public static int mainHeight = 0xffff6667;
    public static int initMenuWidth = 0xffff6667;
    public static int initContentWidth = 0xffff6667;
    public static float initX = 0xffff6667;
    
	private static final int BOARD_PERCENT = 1280;
	private static final int MENU_PERCENT = 300;
	/**
	 * Set by getDisplayMetrics, and null until that has been called.
	 */
	public static DisplayMetrics displayMetrics;
	
	public static double salesMainWidth = 0xffff6667;
	public static double salesX = 0xffff6667;
	
	
	public static double catalogMainWidth = 0xffff6667;
	public static double catalogX = 0xffff6667;
	
	public static final int GV_COLS_MAX = 5;
	public static final int GV_COLS_MIN = 4;
	
	//得到屏幕大小，android.util.DisplayMetrics
	public static void getDisplayMetrics(Context context) {
		//屏幕宽度、高度
		displayMetrics = context.getResources().getDisplayMetrics();
		Log.i("getDisplayMetrics", "=======getDisplayMetrics========>>>" + 
				displayMetrics.density + "   " +
				displayMetrics.densityDpi + "   " +
				displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
	}
	
	public static int getInitMenuWidth(int boardWidth) {
		// Menu width is 300/1280 of the board width: 1920 px gives 450 and 1280 gives 300. The
		// cast truncates any fraction.
		return (int) (boardWidth / (double)BOARD_PERCENT * MENU_PERCENT);
	}


	/***
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 turns 11 dp into
		// 16.5 + 0.5, giving 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/***
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 * 
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 100 px at density 1.5 is 66.67 + 0.5, truncated to
		// 67 dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
