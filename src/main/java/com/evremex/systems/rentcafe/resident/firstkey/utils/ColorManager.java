package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * The app's colours, in one place so that screens style their elements alike.
 */
public class ColorManager {

	private static final ColorManager INSTANCE = new ColorManager();

	public static ColorManager getInstance() {
		return INSTANCE;
	}

	public int getColor(Context context, int colorRes) {
		return ContextCompat.getColor(context, colorRes);
	}
}
