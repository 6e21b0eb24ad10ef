/*
 * Reads and writes single values in one private SharedPreferences file named after the app's
 * package, so every caller shares the same store. Writes use apply, which updates memory at once
 * and saves to disk in the background.
 */
package com.lorleza.wifiair.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceUtils {

	public static void putInt(Context context, String key, int value) {
		SharedPreferences utils = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = utils.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static void putFloat(Context context, String key, float value) {
		SharedPreferences utils = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = utils.edit();
		editor.putFloat(key, value);
		editor.apply();
	}

	/**
	 * Passing a null value removes the key, which is how quitApp clears its entries.
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences utils = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = utils.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * A missing key reads as -1, which quitApp relies on to skip the network disconnect.
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences utils = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		return utils.getInt(key, -1);

	}

	public static float getFloat(Context context, String key) {
		SharedPreferences utils = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// A missing key reads as 0.
		return utils.getFloat(key, 0);
	}

	public static String getString(Context context, String key) {
		SharedPreferences utils = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// A missing key reads as null.
		return utils.getString(key, null);
	}
	
}
