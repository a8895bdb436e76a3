/*
 * Builds the card edit screen as one TextView that reads the card type and id back from the
 * arguments set by newInstance, so the fragment must be created through newInstance for
 * onCreateView to find them.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

/**
 * Target of a card's edit action: opens with its title and the card type and id it is given.
 */
public class PaymentAccountCardEditFragment extends Fragment
{
	private static final String BUNDLE_KEY_CARD_TYPE = "bundle_key_card_type";
	private static final String BUNDLE_KEY_CARD_ID = "bundle_key_card_id";

	/**
	 * Packs the card type as a Serializable and the id as a long under the two private keys;
	 * onCreateView reads them back with the same keys.
	 */
	public static PaymentAccountCardEditFragment newInstance(Common.PaymentType cardType, long cardId)
	{
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_CARD_TYPE, cardType);
		args.putLong(BUNDLE_KEY_CARD_ID, cardId);

		PaymentAccountCardEditFragment instance = new PaymentAccountCardEditFragment();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getActivity().setTitle(R.string.payment_account_edit);

		TextView cardTV = new TextView(getActivity());
		// Only DebitCard picks the debit label; any other type shows the credit label. For
		// example, DebitCard with id 42 shows the debit label followed by " 42".
		cardTV.setText(getString(getArguments().getSerializable(BUNDLE_KEY_CARD_TYPE) == Common.PaymentType.DebitCard ? R.string.payment_account_db : R.string.payment_account_cc)
				+ " " + getArguments().getLong(BUNDLE_KEY_CARD_ID));
		return cardTV;
	}
}
