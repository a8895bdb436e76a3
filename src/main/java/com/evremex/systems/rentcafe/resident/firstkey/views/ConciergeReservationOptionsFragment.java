package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ReservationAmenity;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.util.ArrayList;

/**
 * The options step of a reservation, opened by step one with the chosen amenity and the overbook
 * reasons. It shows which amenity is being reserved.
 */
public class ConciergeReservationOptionsFragment extends Fragment
{
	private static final String BUNDLE_KEY_AMENITY = "reservation_amenity";
	private static final String BUNDLE_KEY_OVERBOOK_REASONS = "overbook_reasons";

	public static Fragment newInstance(ReservationAmenity amenity, ArrayList<String> overbookReasons)
	{
		Fragment fragment = new ConciergeReservationOptionsFragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_AMENITY, amenity);
		args.putStringArrayList(BUNDLE_KEY_OVERBOOK_REASONS, overbookReasons);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TextView view = (TextView) inflater.inflate(R.layout.fragment_concierge_reservation_options, container, false);
		view.setText(((ReservationAmenity) requireArguments().getSerializable(BUNDLE_KEY_AMENITY)).getAmenityName());
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Common.setCustomTitle(getActivity(), getString(R.string.concierge_reservation_options));
	}
}
