package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.evremex.systems.rentcafe.resident.firstkey.R;

/**
 * The app's colours and tinted drawables, in one place so that screens style their elements alike.
 */
public class ColorManager {

	private static final ColorManager INSTANCE = new ColorManager();

	private static final int[][] CHECKED_STATES = new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} };

	public static ColorManager getInstance() {
		return INSTANCE;
	}

	public int getColor(Context context, int colorRes) {
		return ContextCompat.getColor(context, colorRes);
	}

	/** A drawable of its own (mutated), so tinting it leaves other users of the resource alone. */
	public Drawable getDrawable(Context context, int drawableRes) {
		return ContextCompat.getDrawable(context, drawableRes).mutate();
	}

	/** Thumb colours of a switch: on and off. */
	public ColorStateList getSwitchButtonState(Context context) {
		return new ColorStateList(CHECKED_STATES, new int[] { getColor(context, R.color.secondary), getColor(context, R.color.c_light) });
	}

	/** Track colours of a switch: on and off. */
	public ColorStateList getSwitchButtonTrackState(Context context) {
		return new ColorStateList(CHECKED_STATES, new int[] { getColor(context, R.color.secondary), getColor(context, R.color.switch_off) });
	}

	/** Gives every switch inside the view the app's switch colours. */
	public void styleAllElementsInLayout(Activity activity, View view) {
		if (view instanceof SwitchCompat) {
			((SwitchCompat) view).setThumbTintList(getSwitchButtonState(activity));
			((SwitchCompat) view).setTrackTintList(getSwitchButtonTrackState(activity));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				styleAllElementsInLayout(activity, ((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
