package com.soldelio.showcase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the app's one preferences file. ShowcaseApp opens it at startup; later calls
 * use it without a context.
 */
public class PreferenceHelper {

	/**
	 * This is set only by getSharedPreferences. Until that has run once, the save, get and delete
	 * methods throw a NullPointerException.
	 */
	private static SharedPreferences sharedPreferences;

	/**
	 * Every context leads to the same file, the application's default preferences.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		// The application context is held, so the static reference keeps no activity alive.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return sharedPreferences;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getSharedPreferences(context).edit();
	}

	/**
	 * Stores a Boolean, Integer, Long or Set of Strings as such; any other value as its
	 * string.
	 */
	@SuppressWarnings("unchecked")
	public static void saveToSharedPreferences(String key, Object value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Set) {
			// This is a copy, so later changes to the caller's set do not reach the stored one.
			editor.putStringSet(key, new HashSet<String>((Set<String>) value));
		} else {
			// A null value removes the key, as the Editor treats putString with null.
			editor.putString(key, value == null ? null : String.valueOf(value));
		}
		// commit writes before returning, so a read right after sees the value.
		editor.commit();
	}

	/**
	 * Reads the value of the named type (a class name such as "java.lang.Boolean", which may be
	 * followed by a suffix). A missing Boolean reads as false, a missing Integer or Long as 0, a
	 * missing String or Set as null. A Set comes back as a new HashSet that the caller may change.
	 */
	public static Object getFromSharedPreferences(String key, String typeName) {
		// startsWith lets a suffixed name match. Only "java.util.Set" matches the Set case; a name
		// such as "java.util.HashSet" reads as a String.
		if (typeName.startsWith(Boolean.class.getName())) {
			return sharedPreferences.getBoolean(key, false);
		} else if (typeName.startsWith(Integer.class.getName())) {
			return sharedPreferences.getInt(key, 0);
		} else if (typeName.startsWith(Long.class.getName())) {
			return sharedPreferences.getLong(key, 0L);
		} else if (typeName.startsWith(Set.class.getName())) {
			Set<String> set = sharedPreferences.getStringSet(key, null);
			// This is copied because the set returned by getStringSet must not be changed.
			return set == null ? null : new HashSet<String>(set);
		} else {
			return sharedPreferences.getString(key, null);
		}
	}

	/**
	 * For example, Boolean.class gives "java.lang.Boolean".
	 */
	public static Object getFromSharedPreferences(String key, Class<?> type) {
		return getFromSharedPreferences(key, type.getName());
	}

	public static void deleteSharedPreferences(String key) {
		sharedPreferences.edit().remove(key).commit();
	}
}
