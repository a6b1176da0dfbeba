package com.soldelio.showcase.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldelio.showcasecn.dev.R;

/**
 * Alerts and soft keyboard helpers. The alerts may be asked for from a background thread; they are
 * shown on the main thread.
 */
public class WidgetUtils {

	/**
	 * An alert with one OK button that closes it.
	 */
	public static void showAlertDialog(final Context context, final String title, final String message) {
		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The OK label is read from the given context. A null context throws here, and
					// the exception is only logged.
					show(context, title, message, context.getString(R.string.ok));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * An alert of string resources with one button that closes it.
	 */
	public static void showNoNetDialog(final Context context, final int titleRes, final int messageRes, final int buttonRes) {
		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					show(context, context.getString(titleRes), context.getString(messageRes), context.getString(buttonRes));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * An alert for a screen that is closing is dropped. One that cannot be shown (a context with
	 * no window, or none at all) throws, and the callers above only log it.
	 */
	private static void show(Context context, String title, String message, String button) {
		// Showing a dialog on a finishing activity would fail, so nothing is shown.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// The null listener means the button only closes the alert.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	public static void showSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view should be focused and in a shown window, or the keyboard may not open.
		imm.showSoftInput(view, 0);
	}

	public static void hideSoftInput(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// windowToken is the token of the window whose keyboard is hidden, such as
		// view.getWindowToken().
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Package-private, as ShowcaseProgressDialog uses it too.
	 */
	static void runOnMainThread(Runnable runnable) {
		// On the main thread the runnable runs at once, before this returns. Elsewhere it is
		// posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
