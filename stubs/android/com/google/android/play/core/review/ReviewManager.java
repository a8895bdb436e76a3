package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/** Stand-in for play-core's in-app review manager (com.google.android.play:core is not served here). */
public interface ReviewManager {
	Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
