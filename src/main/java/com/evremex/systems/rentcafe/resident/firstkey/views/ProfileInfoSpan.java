/*
 * A clickable text span that opens InformationActivity and passes the fragment's mProfile as a
 * Serializable extra.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

class ProfileInfoSpan extends ClickableSpan
{
    final PaymentAccountsFragment mFragment;

    ProfileInfoSpan(PaymentAccountsFragment fragment)
    {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(mFragment.getActivity(), InformationActivity.class);

        Bundle extras = new Bundle();
        // The profile is read from the fragment at click time, so the value current at the click
        // is sent.
        extras.putSerializable("bundle_key_selected_profile", mFragment.mProfile);
        intent.putExtras(extras);

        mFragment.startActivity(intent);
    }
}
