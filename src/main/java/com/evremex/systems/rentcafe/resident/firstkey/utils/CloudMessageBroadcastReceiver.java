package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a push message in the open screen while the app is in front: the message service
 * broadcasts it locally with the action "current_activity_intent_filter" and the extras "title"
 * and "message".
 */
public class CloudMessageBroadcastReceiver extends BroadcastReceiver {

	private final Activity mActivity;

	public CloudMessageBroadcastReceiver(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!mActivity.isFinishing()) {
			Common.createInformationDialog(mActivity, intent.getStringExtra("title"), intent.getStringExtra("message"));
		}
	}
}
