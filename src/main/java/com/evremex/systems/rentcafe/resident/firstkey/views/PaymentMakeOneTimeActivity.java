package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.firstkey.R;

/**
 * Target of the one-time payment links: opens with its title and the profile it is given
 * ("bundle_key_selected_profile"); screens it hosts call showProgressUI() while they work.
 */
public class PaymentMakeOneTimeActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_make_one_time);
		setTitle(R.string.payment_make_one_time);
	}

	public void showProgressUI()
	{
		findViewById(R.id.progress_activity_payment_make_one_time).setVisibility(View.VISIBLE);
	}
}
