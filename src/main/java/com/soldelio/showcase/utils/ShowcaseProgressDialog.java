package com.soldelio.showcase.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one wait dialog of the app. Showing a new one replaces the one on screen; both calls may
 * come from a background thread.
 */
public class ShowcaseProgressDialog {

	/**
	 * This is only read and written on the main thread, since every use goes through
	 * runOnMainThread.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * @param style the ProgressDialog style, 0 being the spinner
	 */
	public static void showDialg(final Context context, final String message, final int style) {
		WidgetUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// The previous dialog is closed first, so only one is on screen and none is left
				// without a reference.
				dismiss();
				try {
					progressDialog = new ProgressDialog(context);
					progressDialog.setProgressStyle(style);
					progressDialog.setMessage(message);
					// The user cannot close it; only dissmissDialog or the next showDialg does.
					progressDialog.setCancelable(false);
					progressDialog.show();
				} catch (Exception e) {
					// The screen has no window any more.
					progressDialog = null;
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Does nothing when no dialog is shown.
	 */
	public static void dissmissDialog() {
		WidgetUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// Its screen is already gone.
				e.printStackTrace();
			}
			// This is cleared even when dismiss threw, so the next call starts fresh.
			progressDialog = null;
		}
	}
}
