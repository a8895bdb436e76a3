package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyBulletinBoardFragment;

/**
 * Passes the bulletin board category chosen on one board ("bulletin_board_broadcast") to the board
 * it was registered for.
 */
public class BulletinBoardBroadcastReceiver extends BroadcastReceiver {

	private final PropertyBulletinBoardFragment mFragment;

	public BulletinBoardBroadcastReceiver(PropertyBulletinBoardFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mFragment.onCategoryUpdated(intent.getStringExtra("bundle_key_bulletin_board_category"));
	}
}
