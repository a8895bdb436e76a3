/*
 * Strips every character except ASCII letters and digits from a PIN field as the user types, and
 * writes the filtered result into the fragment's mNewPIN.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class PinInputWatcher implements TextWatcher
{
    final PaymentAccountsFragment mFragment;
    final EditText mPinEt;

    /**
     * Last filtered text. Input equal to it is skipped, so text the watcher has already cleaned is
     * not processed again.
     */
    private String mCurrentString;

    PinInputWatcher(PaymentAccountsFragment fragment, EditText pinEt)
    {
        mFragment = fragment;
        mPinEt = pinEt;
        mCurrentString = "";
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (!s.toString().equals(mCurrentString))
        {
            // The listener is removed around setText so the change it makes itself does not call
            // afterTextChanged again. For example, "12-ab" becomes "12ab" and the cursor moves to
            // position 4.
            mPinEt.removeTextChangedListener(this);
            mPinEt.setText(s.toString().replaceAll("[^a-zA-Z0-9]", ""));
            mPinEt.setSelection(mPinEt.getText().toString().length());
            mPinEt.addTextChangedListener(this);

            // The fragment's mNewPIN receives the filtered text, not the raw input, and the
            // filtered text is what the next change is compared with.
            mFragment.mNewPIN = mCurrentString = mPinEt.getText().toString();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
