/*
 * Plugs authorized guests into ConciergeListFragment by supplying the title, the empty text, the
 * list web service and the row text (full name, then relation). A row tap or the add menu item
 * opens ConciergeAuthorizedGuestEditFragment through openDetail, which makes this list its target.
 * The edit screen reports back through the two callback methods. Both pop the back stack, which
 * brings back this list, and the list loads again.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.AuthorizedGuest;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergeAuthorizedGuestListGetWs;

import java.util.List;

/**
 * The resident's authorized guests. A tap opens the guest in ConciergeAuthorizedGuestEditFragment,
 * the menu adds one; a save there closes it and the list loads again.
 */
public class ConciergeAuthorizedGuestsFragment extends ConciergeListFragment<AuthorizedGuest, ConciergeAuthorizedGuestListGetWs> implements ConciergeAuthorizedGuestEditFragment.ConciergeAuthorizedGuestEditCallback
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called, and the add item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	int getEmptyText()
	{
		return R.string.concierge_guests_empty;
	}

	@Override
	int getTitle()
	{
		return R.string.concierge_authorized_guests;
	}

	@Override
	ConciergeAuthorizedGuestListGetWs newListWs()
	{
		return new ConciergeAuthorizedGuestListGetWs();
	}

	@Override
	List<AuthorizedGuest> loadList(ConciergeAuthorizedGuestListGetWs webService) throws Exception
	{
		// The call fills the web service, and the getter then reads what it stored.
		webService.getAuthorizedGuestList(getActivity());
		return webService.getAuthorizedGuests();
	}

	@Override
	void bindRow(AuthorizedGuest guest, TextView text1, TextView text2)
	{
		text1.setText(guest.getFirstName() + " " + guest.getLastName());
		text2.setText(guest.getRelation());
	}

	@Override
	void open(AuthorizedGuest guest)
	{
		openDetail(ConciergeAuthorizedGuestEditFragment.newInstance(guest), ConciergeAuthorizedGuestEditFragment.FRAGMENT_NAME);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
	{
		inflater.inflate(R.menu.concierge_authorized_guests, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item)
	{
		if (item.getItemId() == R.id.action_concierge_guest_add)
		{
			// Passing null gives the edit screen no guest to start from.
			open(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ---------------------------------------------------------------------------------------------
	// ConciergeAuthorizedGuestEditCallback
	// ---------------------------------------------------------------------------------------------

	@Override
	public void onAuthorizedGuestCreated()
	{
		// Popping returns to the list, whose reload shows the new guest.
		getParentFragmentManager().popBackStack();
	}

	@Override
	public void onAuthorizedGuestEditCompleted()
	{
		// Same path as a create, so edits show after the reload.
		getParentFragmentManager().popBackStack();
	}
}
