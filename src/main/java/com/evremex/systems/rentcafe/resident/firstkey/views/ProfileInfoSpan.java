package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text that opens InformationActivity, passing the fragment's current mProfile under
 * "bundle_key_selected_profile".
 */
class ProfileInfoSpan extends ClickableSpan
{
    final PaymentAccountsFragment fragment;

    ProfileInfoSpan(PaymentAccountsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(fragment.getActivity(), InformationActivity.class);

        Bundle extras = new Bundle();
        extras.putSerializable("bundle_key_selected_profile", fragment.mProfile);
        intent.putExtras(extras);

        fragment.startActivity(intent);
    }
}
