package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the SpinKit library's animated spinner (not served by Maven Central): a plain
 * indeterminate ProgressBar.
 */
public class SpinKitView extends ProgressBar {

	public SpinKitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
