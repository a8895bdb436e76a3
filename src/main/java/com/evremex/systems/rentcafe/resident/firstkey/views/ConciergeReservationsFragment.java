/*
 * Shows a button that starts a reservation. A tap makes the host's header visible and replaces the
 * content with step one, adding it to the back stack. onResume empties and hides that header. When
 * the steps are popped back to this screen, their step bar is therefore removed.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;

/**
 * Reached by the Reservations tile: starts a reservation with ConciergeReservationStepOneFragment,
 * whose step bar shows in the host's header while the steps run.
 */
public class ConciergeReservationsFragment extends Fragment
{
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_concierge_reservations, container, false);
		view.findViewById(R.id.btn_fragment_concierge_reservations_new).setOnClickListener(v -> {
			// Step one fills this header, so it must be visible before that screen is shown.
			getActivity().findViewById(R.id.container_activity_blank_header).setVisibility(View.VISIBLE);
			getParentFragmentManager().beginTransaction()
					.replace(R.id.container_activity_blank_content, new ConciergeReservationStepOneFragment())
					.addToBackStack(null)
					.commit();
		});
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ViewGroup header = getActivity().findViewById(R.id.container_activity_blank_header);
		// Removing the views drops any step bar left by the steps before the header is hidden.
		header.removeAllViews();
		header.setVisibility(View.GONE);
	}
}
