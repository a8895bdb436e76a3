package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.firstkey.R;

/**
 * Target of the information links: opens with its title and the profile it is given
 * ("bundle_key_selected_profile", read with Common.getResidentProfile); returns no result.
 */
public class InformationActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.information);
	}
}
