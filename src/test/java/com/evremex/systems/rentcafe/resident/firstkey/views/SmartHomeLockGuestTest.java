/*
 * Drives a lock's guest screens end to end in Robolectric against a stub server that each test
 * starts fresh. setUp opens Smart home and waits for the lock card to read Locked. It then goes
 * through the lock dialog and the lock's settings to the guests list, and waits until three guests
 * are listed, so every test begins on that list. Helpers read the listed names, read and fill
 * FormEditText fields on whichever fragment is on top, pick dates in the picker dialog, and make a
 * request fail by stopping the server. Results are checked on screen and through the lock log web
 * service, by position in its notification list.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import static com.evremex.systems.rentcafe.resident.firstkey.views.SmartHomeTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockNotification;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeInfoGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeLockLogGetWs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import stub.StubServer;

/** A lock's guests: the list, adding one with a schedule, updating, a new PIN, revoking. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeLockGuestTest {

	/**
	 * Replaced by failsWhileTheServerIsDown, so tearDown stops whichever server is current.
	 */
	private StubServer mServer;
	private BlankActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mActivity = startSmartHome();
		// The card at position 2 is the lock; waiting for "Locked" means its status has loaded
		// before the card is clicked.
		waitFor(() -> text(card(mActivity, 2), R.id.lbl_smart_home_device_status).equals("Locked"));
		card(mActivity, 2).performClick();
		waitFor(() -> dialogView(mActivity, "fragment_smart_home_lock_dialog") != null);
		click(dialogView(mActivity, "fragment_smart_home_lock_dialog"), R.id.btn_smart_home_lock_settings);
		waitFor(() -> top(mActivity) instanceof SmartHomeLockSettingsFragment);
		click(top(mActivity).getView(), R.id.btn_fragment_smart_home_settings_access_permission);
		// Requiring three rows as well as the fragment keeps tests from reading the list before
		// its guests arrive.
		waitFor(() -> top(mActivity) instanceof SmartHomeLockGuestsFragment && guests().size() == 3);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The names listed in the guests tab shown. */
	private ArrayList<String> guests() {
		ArrayList<String> names = new ArrayList<>();
		// The guests list is found by its tag rather than by top(), so it can be read while
		// another fragment is shown above it.
		View view = fragment(mActivity, "fragment_smart_home_lock_guest").getView();
		// When the list is not visible the result is empty, so a size or name condition inside
		// waitFor keeps failing until the list shows.
		if (view.findViewById(R.id.list_fragment_smart_home_lock_guests).getVisibility() == View.VISIBLE) {
			// rowCount comes from the adapter, and row() lays the list out tall enough to bind
			// each of those positions.
			for (int i = 0; i < rowCount(view, R.id.list_fragment_smart_home_lock_guests); i++) {
				names.add(text(row(view, R.id.list_fragment_smart_home_lock_guests, i), R.id.lbl_list_item_simple_title));
			}
		}
		return names;
	}

	/**
	 * The editor is whatever fragment sits in the content container, so these helpers serve both
	 * the add and the edit screen.
	 */
	private View editor() {
		return top(mActivity).getView();
	}

	private String value(int id) {
		return ((FormEditText) editor().findViewById(id)).getValue();
	}

	private void type(int id, String value) {
		((FormEditText) editor().findViewById(id)).setValue(value);
	}

	/** Picks the date in days from now at 10:00 in the date field's picker. */
	private void pickDate(int fieldId, int days) {
		((FormEditText) editor().findViewById(fieldId)).getEditText().performClick();
		// The picker opens as a dialog fragment tagged date_picker once the field's text is
		// clicked.
		waitFor(() -> fragment(mActivity, "date_picker") != null);
		Dialog dialog = ((DialogFragment) fragment(mActivity, "date_picker")).getDialog();
		// The date is counted from the device clock, so 0 is today and 1 is tomorrow; only the
		// hour is set, so the minutes keep the picker's current value.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, days);
		((DatePicker) dialog.findViewById(R.id.picker_date_picker_date)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog.findViewById(R.id.picker_date_picker_time)).setHour(10);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the picker fragment to go means the next step runs only after the dialog has
		// closed.
		waitFor(() -> fragment(mActivity, "date_picker") == null);
	}

	/** With the stand-in down, the button's request fails: its progress goes and why shows. The stand-in comes back fresh. */
	private void failsWhileTheServerIsDown(int buttonId) throws Exception {
		// With no server listening, the request fails with "Connection refused", and that text is
		// expected on screen.
		mServer.stop();
		click(editor(), buttonId);
		// The progress dialog is the latest dialog, so both its closing and the error text must
		// hold.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && allText(mActivity.getWindow().getDecorView()).contains("Connection refused"));
		// The new server is stored in mServer so that tearDown stops the live one.
		mServer = TestServer.start();
	}

	/**
	 * Reads the log straight from the web services: the home info call supplies the locks, and the
	 * first lock's log is fetched.
	 */
	private ArrayList<SmartHomeLockNotification> notifications() throws Exception {
		SmartHomeInfoGetWs home = new SmartHomeInfoGetWs();
		home.getSmartHomeInfo(mActivity);
		SmartHomeLockLogGetWs log = new SmartHomeLockLogGetWs();
		log.getLockLog(mActivity, home.getLocks().get(0));
		return log.getNotifications();
	}

	@Test
	public void listsActiveAndInactiveGuests() {
		// Names are compared in adapter order as one string.
		assertEquals("[Ace Plumbing, Dana Walker, Riley Resident]", guests().toString());
		// The first row's detail line must begin with the start-date label.
		assertTrue(text(row(fragment(mActivity, "fragment_smart_home_lock_guest").getView(), R.id.list_fragment_smart_home_lock_guests, 0),
				R.id.lbl_list_item_simple_detail).startsWith("From: "));

		((com.google.android.material.tabs.TabLayout) mActivity.findViewById(R.id.section_fragment_smart_home_lock_guests_tab)).getTabAt(1).select();
		// Selecting the second tab refills the same list with inactive guests, one entry; waitFor
		// retries until the swap is done.
		waitFor(() -> guests().toString().equals("[Alex Moore]"));
	}

	@Test
	public void addsAGuestWithASchedule() throws Exception {
		click(mActivity.findViewById(android.R.id.content), R.id.btn_fragment_smart_home_lock_guests_add);
		waitFor(() -> top(mActivity) instanceof SmartHomeLockGuestFragment);

		// Nothing typed: the name is asked for first.
		click(editor(), R.id.btn_fragment_smart_home_lock_guest_save);
		// The field error is set during the click and read at once, while the summary message is
		// waited for.
		assertEquals("Enter the guest's name.", String.valueOf(((FormEditText) editor().findViewById(R.id.fet_fragment_smart_home_lock_guest_name)).getTextLayout().getError()));
		waitFor(() -> allText(mActivity.getWindow().getDecorView()).contains("Please review the highlighted information."));

		type(R.id.fet_fragment_smart_home_lock_guest_name, "Sam Lee");
		type(R.id.fet_fragment_smart_home_lock_guest_email, "sam@example.com");
		type(R.id.fet_fragment_smart_home_lock_guest_phone, "5550102030");
		pickDate(R.id.fet_fragment_smart_home_lock_guest_start_date, 1);
		// An end before the start moves the start to it; the stand-in refuses an access that ends as it starts.
		pickDate(R.id.fet_fragment_smart_home_lock_guest_end_date, 0);
		// With the start tomorrow and the end today, both fields end up holding today's date at
		// 10:00.
		assertEquals(value(R.id.fet_fragment_smart_home_lock_guest_start_date), value(R.id.fet_fragment_smart_home_lock_guest_end_date));
		click(editor(), R.id.btn_fragment_smart_home_lock_guest_save);
		waitFor(() -> allText(mActivity.getWindow().getDecorView()).contains("The access must end after it starts."));

		// An end three days out lies after the start, so the next save gets past that check.
		pickDate(R.id.fet_fragment_smart_home_lock_guest_end_date, 3);
		// The first save fails with the server down; the same form is then saved again against the
		// restarted server.
		failsWhileTheServerIsDown(R.id.btn_fragment_smart_home_lock_guest_save);
		click(editor(), R.id.btn_fragment_smart_home_lock_guest_save);
		waitFor(() -> latestDialogText().contains("The guest has been added."));
		clickInDialog("DONE");
		waitFor(() -> top(mActivity) instanceof SmartHomeLockGuestsFragment && guests().contains("Sam Lee"));
		// Three listed guests plus the one just added.
		assertEquals(4, guests().size());
		// The grant for the new guest is expected at index 2 of the log, after the entries that
		// precede it.
		assertEquals(Common.SmartHomeLockNotificationType.GrantAccess, notifications().get(2).getNotificationType());
	}

	@Test
	public void discardingANewGuestGoesBackToTheList() {
		click(mActivity.findViewById(android.R.id.content), R.id.btn_fragment_smart_home_lock_guests_add);
		waitFor(() -> top(mActivity) instanceof SmartHomeLockGuestFragment);
		// A picked end date changes the form, and back is then answered with OK in the dialog that
		// follows.
		pickDate(R.id.fet_fragment_smart_home_lock_guest_end_date, 3);
		mActivity.onBackPressed();
		clickInDialog("OK");
		assertTrue(top(mActivity) instanceof SmartHomeLockGuestsFragment);
		// Still three guests, since nothing was saved.
		assertEquals(3, guests().size());
	}

	@Test
	public void updatesAGuestGivesANewPinAndRevokes() throws Exception {
		// Row 1 of the active tab is opened for editing.
		row(fragment(mActivity, "fragment_smart_home_lock_guest").getView(), R.id.list_fragment_smart_home_lock_guests, 1).performClick();
		waitFor(() -> top(mActivity) instanceof SmartHomeLockGuestFragment);
		assertEquals("Dana Walker", value(R.id.fet_fragment_smart_home_lock_guest_name));
		// Revoke shows for an existing guest as soon as it opens.
		assertEquals(View.VISIBLE, editor().findViewById(R.id.btn_fragment_smart_home_lock_guest_revoke).getVisibility());

		// The edit action makes the form editable; the save button appears only after it.
		shadowOf(mActivity).clickMenuItem(R.id.action_edit);
		waitFor(() -> editor().findViewById(R.id.btn_fragment_smart_home_lock_guest_save).getVisibility() == View.VISIBLE);
		// A typed e-mail is an unsaved change: back asks before dropping it.
		type(R.id.fet_fragment_smart_home_lock_guest_email, "dana.w@example.com");
		mActivity.onBackPressed();
		assertTrue(latestDialogText().contains("Discard your changes?"));
		// Cancel keeps the editor and the typed e-mail, so the later save sends it.
		clickInDialog("Cancel");
		pickDate(R.id.fet_fragment_smart_home_lock_guest_end_date, 9);
		failsWhileTheServerIsDown(R.id.btn_fragment_smart_home_lock_guest_save);
		click(editor(), R.id.btn_fragment_smart_home_lock_guest_save);
		waitFor(() -> latestDialogText().contains("The guest's access has been updated."));
		clickInDialog("DONE");
		// An update adds no row, so the count stays at three.
		waitFor(() -> top(mActivity) instanceof SmartHomeLockGuestsFragment && guests().size() == 3);

		// The same row is reopened for the PIN and revoke steps.
		row(fragment(mActivity, "fragment_smart_home_lock_guest").getView(), R.id.list_fragment_smart_home_lock_guests, 1).performClick();
		waitFor(() -> top(mActivity) instanceof SmartHomeLockGuestFragment);
		click(editor(), R.id.btn_fragment_smart_home_lock_guest_regenerate);
		clickInDialog("Reset");
		waitFor(() -> latestDialogText().contains("New PIN sent"));
		// OK closes the result dialog but leaves the editor open, so revoke is clicked on the same
		// screen.
		clickInDialog("OK");

		click(editor(), R.id.btn_fragment_smart_home_lock_guest_revoke);
		clickInDialog("Revoke");
		waitFor(() -> latestDialogText().contains("The guest's access has been revoked."));
		clickInDialog("DONE");
		// The revoked guest leaves the active list, so two remain.
		waitFor(() -> top(mActivity) instanceof SmartHomeLockGuestsFragment && guests().size() == 2);

		ArrayList<SmartHomeLockNotification> notifications = notifications();
		// The log is checked by position: the PIN reset at index 2, and at index 3 the revoke,
		// which carries the guest's name.
		assertEquals(Common.SmartHomeLockNotificationType.RegeneratePin, notifications.get(2).getNotificationType());
		assertEquals(Common.SmartHomeLockNotificationType.RevokeAccess, notifications.get(3).getNotificationType());
		assertEquals("Dana Walker", notifications.get(3).getPersonName());
	}
}
