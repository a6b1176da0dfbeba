package com.soldelio.showcase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id sent at login: made once per installation and kept in the preferences.
 */
public class OpenUDID {

	private static final String KEY_OPEN_UDID = "OPEN_UDID";

	private static String openUDID;

	/**
	 * Reads the stored id, or makes and stores one on the first call.
	 */
	public static void syncContext(Context context) {
		SharedPreferences preferences = PreferenceHelper.getSharedPreferences(context);
		String id = preferences.getString(KEY_OPEN_UDID, null);
		if (id == null) {
			// A random UUID without its four dashes gives 32 lower-case hex digits.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes before returning, so an id already handed out is on disk even if the
			// process ends next.
			preferences.edit().putString(KEY_OPEN_UDID, id).commit();
		}
		openUDID = id;
	}

	/**
	 * Null until syncContext has run.
	 */
	public static String getOpenUDID() {
		return openUDID;
	}
}
