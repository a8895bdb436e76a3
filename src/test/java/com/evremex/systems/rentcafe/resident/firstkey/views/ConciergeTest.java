/*
 * Drives the concierge screens (authorized guests, packages and reservations) in BlankActivity
 * under Robolectric, against a stub server that setUp signs in to. A screen is reached either the
 * app's way through AppStart.open, by tapping drawer entries or a home tile, or directly with the
 * local open. The local open builds a profile with version fields set. The helpers find views in
 * the fragment in the blank activity's content container, lay RecyclerViews out so rows exist, and
 * read back what the server saved through the get web services. waitFor runs the main looper in 50
 * ms steps until a condition holds, so tests wait on background replies with a bounded timeout.
 * tearDown stops the server and resets the default time zone that one test changes.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.AuthorizedGuest;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.controls.BottomMenuBar;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.firstkey.controls.PaymentStepView;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeFlow;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergeAuthorizedGuestGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergeAuthorizedGuestListGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergePackageAuthorizePickupWs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** The concierge screens as the drawer and the Reservations tile open them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConciergeTest {

	private StubServer mServer;
	/**
	 * Set by open or AppStart.open. openGuests opens the guest list only while this is still null.
	 */
	private BlankActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		TestServer.signIn(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop();
		// Setting the default to null puts back the JVM's own zone after the package test switched
		// it to New York.
		TimeZone.setDefault(null);
	}

	// ---------------------------------------------------------------------------------------------
	// Authorized guests
	// ---------------------------------------------------------------------------------------------

	@Test
	public void addsGuestWithDatesRecurrenceAndPhoto() throws Exception {
		// Reached through the drawer: expand Concierge, then tap Authorized guests.
		mActivity = AppStart.open(ConciergeAuthorizedGuestsFragment.class, 0, R.id.cnv_activity_home_nav_view, "+ Concierge", "Authorized guests");
		openNewGuest();
		text(R.id.txt_fragment_concierge_authorized_guest_edit_first_name, "Nina");
		text(R.id.txt_fragment_concierge_authorized_guest_edit_last_name, "Park");
		IconActionDropDown relation = find(R.id.dd_fragment_concierge_authorized_guest_edit_relation);
		// Calls the drop-down's selection callback directly with index 1 and its label, skipping
		// the pop-up.
		relation.onOptionSelected(1, "Friend", relation);
		find(R.id.switch_fragment_concierge_authorized_guest_edit_authorized_for_key).performClick();

		find(R.id.btn_fragment_concierge_authorized_guest_edit_start_date).performClick();
		// The start-date picker is a DialogFragment under the tag date_picker. Idling lets it show
		// before its dialog is read.
		ShadowLooper.idleMainLooper();
		AlertDialog picker = (AlertDialog) ((DatePickerFragment) mActivity.getSupportFragmentManager().findFragmentByTag("date_picker")).getDialog();
		((DatePicker) picker.findViewById(R.id.picker_date_picker_date)).updateDate(2025, Calendar.JUNE, 10);
		// The positive button hands June 10 to the form, and idling lets the callback run.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		IconActionDropDown pattern = find(R.id.dd_fragment_concierge_authorized_guest_edit_recurring_type);
		pattern.onOptionSelected(1, "Weekly", pattern);
		FormEditText weekly = find(R.id.input_fragment_concierge_authorized_guest_edit_weekly);
		// Opens the occurrence picker from the weekly field. Checkboxes 0, 4 and 6 of its weekly
		// row are written back by Done as "Mon, Fri, Sun".
		View occurrence = occurrencePicker(R.id.input_fragment_concierge_authorized_guest_edit_weekly);
		LinearLayout days = occurrence.findViewById(R.id.section_fragment_concierge_occurrence_picker_weekly);
		((CheckBox) days.getChildAt(0)).setChecked(true);
		((CheckBox) days.getChildAt(4)).setChecked(true);
		((CheckBox) days.getChildAt(6)).setChecked(true);
		occurrence.findViewById(R.id.btn_fragment_concierge_occurrence_picker_done).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Mon, Fri, Sun", weekly.getValue());

		// Camera permission is granted up front so the first photo option can go straight to the
		// camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		find(R.id.lbl_fragment_concierge_authorized_guest_edit_initials).performClick();
		ShadowLooper.idleMainLooper();
		// Item 0 of the photo dialog is the camera; the next test uses item 1, the album.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// The camera intent started for a result. The screen has already made a file under
		// Pictures.
		Intent camera = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		File[] photos = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		// Writes a 40 by 30 JPEG into the first file found, standing for the camera's shot, before
		// the result is returned.
		try (FileOutputStream out = new FileOutputStream(photos[0])) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK with no data: the photo is read from the file, not from the intent.
		shadowOf(mActivity).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> find(R.id.img_fragment_concierge_authorized_guest_edit).getVisibility() == View.VISIBLE);

		shadowOf(mActivity).clickMenuItem(R.id.action_save);
		// Saving goes back to the list, which then holds three rows. The new guest is read back as
		// id 3.
		waitFor(() -> current() instanceof ConciergeAuthorizedGuestsFragment && rowCount() == 3);
		AuthorizedGuest saved = guest(3);
		assertEquals("Nina", saved.getFirstName());
		assertEquals("Friend", saved.getRelation());
		assertTrue(saved.isAuthorizedForKey() && saved.isMondaySelected() && saved.isFridaySelected());
		assertEquals(AuthorizedGuest.RecurringType.Weekly, saved.getRecurType());
		// The start day comes back as 10, the June 10 set in the picker.
		assertEquals(10, saved.getStartDate().get(Calendar.DAY_OF_MONTH));
		assertFalse(saved.getImage().isEmpty());
	}

	@Test
	public void editsGuestAndSaves() throws Exception {
		openGuests();
		// Row 0 is guest id 1, Maria, whose weekly pattern is every 1 week on Mon and Thu.
		row(0).performClick();
		ShadowLooper.idleMainLooper();
		TextView firstName = find(R.id.txt_fragment_concierge_authorized_guest_edit_first_name);
		assertEquals("Maria", firstName.getText().toString());
		assertEquals("1", ((TextView) find(R.id.dd_fragment_concierge_authorized_guest_edit_frequency_weekly)).getText().toString());
		assertEquals("Mon, Thu", ((FormEditText) find(R.id.input_fragment_concierge_authorized_guest_edit_weekly)).getValue());
		text(R.id.txt_fragment_concierge_authorized_guest_edit_notes, "Mother, weekends");

		shadowOf(mActivity).clickMenuItem(R.id.action_save);
		// Editing keeps the list at two rows.
		waitFor(() -> current() instanceof ConciergeAuthorizedGuestsFragment && rowCount() == 2);
		assertEquals("Mother, weekends", guest(1).getNotes());
	}

	@Test
	public void editedGuestTakesAnAlbumPhotoAndAMonthlyPattern() throws Exception {
		openGuests();
		row(1).performClick();
		ShadowLooper.idleMainLooper();
		// Storage read permission is granted so the album choice can start its pick intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		find(R.id.lbl_fragment_concierge_authorized_guest_edit_initials).performClick();
		ShadowLooper.idleMainLooper();
		// Item 1 of the photo dialog is the album.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		Intent album = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The shadow content resolver serves this Uri from the JPEG bytes, so the screen can open
		// the picked image like a gallery result.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(mActivity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(mActivity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
		waitFor(() -> find(R.id.img_fragment_concierge_authorized_guest_edit).getVisibility() == View.VISIBLE);

		IconActionDropDown pattern = find(R.id.dd_fragment_concierge_authorized_guest_edit_recurring_type);
		// Monthly is option 2 of the recurrence drop-down.
		pattern.onOptionSelected(2, "Monthly", pattern);
		View occurrence = occurrencePicker(R.id.input_fragment_concierge_authorized_guest_edit_monthly);
		((RadioButton) occurrence.findViewById(R.id.rb_fragment_concierge_occurrence_picker_week)).setChecked(true);
		((Spinner) occurrence.findViewById(R.id.spinner_fragment_concierge_occurrence_picker_week)).setSelection(1);
		((Spinner) occurrence.findViewById(R.id.spinner_fragment_concierge_occurrence_picker_weekday)).setSelection(1);
		occurrence.findViewById(R.id.btn_fragment_concierge_occurrence_picker_done).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Second Tuesday", ((FormEditText) find(R.id.input_fragment_concierge_authorized_guest_edit_monthly)).getValue());

		shadowOf(mActivity).clickMenuItem(R.id.action_save);
		waitFor(() -> current() instanceof ConciergeAuthorizedGuestsFragment);
		AuthorizedGuest saved = guest(2);
		assertFalse(saved.getImage().isEmpty());
		assertEquals(AuthorizedGuest.RecurringType.Monthly, saved.getRecurType());
		// The week index 1 (Second) is saved as week day of month 2 with occurrence 1, and weekday
		// index 1 as Tuesday.
		assertEquals(1, saved.getOccurrence());
		assertEquals(2, saved.getWeekDayOfMonth());
		assertEquals("Tuesday", saved.getWeekDay());
	}

	@Test
	public void editedGuestTakesAYearlyPattern() throws Exception {
		openGuests();
		row(0).performClick();
		ShadowLooper.idleMainLooper();
		IconActionDropDown pattern = find(R.id.dd_fragment_concierge_authorized_guest_edit_recurring_type);
		// Yearly is option 3.
		pattern.onOptionSelected(3, "Yearly", pattern);
		View occurrence = occurrencePicker(R.id.input_fragment_concierge_authorized_guest_edit_yearly);
		((RadioButton) occurrence.findViewById(R.id.rb_fragment_concierge_occurrence_picker_day)).setChecked(true);
		((Spinner) occurrence.findViewById(R.id.spinner_fragment_concierge_occurrence_picker_day)).setSelection(3);
		((Spinner) occurrence.findViewById(R.id.spinner_fragment_concierge_occurrence_picker_month)).setSelection(6);
		occurrence.findViewById(R.id.btn_fragment_concierge_occurrence_picker_done).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("4th of July", ((FormEditText) find(R.id.input_fragment_concierge_authorized_guest_edit_yearly)).getValue());

		shadowOf(mActivity).clickMenuItem(R.id.action_save);
		waitFor(() -> current() instanceof ConciergeAuthorizedGuestsFragment);
		AuthorizedGuest saved = guest(1);
		assertEquals(AuthorizedGuest.RecurringType.Yearly, saved.getRecurType());
		assertEquals(0, saved.getYearPattern());
		assertEquals(4, saved.getYearDayOfMonth());
		assertEquals(7, saved.getMonthOfYear());
	}

	@Test
	public void backWithChangesAsksToDiscard() throws Exception {
		openGuests();
		row(1).performClick();
		ShadowLooper.idleMainLooper();
		// Changes the last name without saving.
		text(R.id.txt_fragment_concierge_authorized_guest_edit_last_name, "Okafor-Lee");

		// Back with changes asks to discard. Its positive button discards, so the saved last name
		// stays Okafor.
		mActivity.onBackPressed();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.discard_your_changes), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> current() instanceof ConciergeAuthorizedGuestsFragment);
		assertEquals("Okafor", guest(2).getLastName());
	}

	@Test
	public void backAfterChangingOnlyTheEndDateAsksToDiscard() throws Exception {
		openGuests();
		row(1).performClick();
		ShadowLooper.idleMainLooper();
		((ConciergeAuthorizedGuestEditFragment) current()).onDateSelected(DatePickerFragment.DatePickerCallerContext.AUTHORIZED_GUEST_END_DATE, Calendar.getInstance(), true);

		mActivity.onBackPressed();
		assertEquals(mActivity.getString(R.string.discard_your_changes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void refusesMissingNamesStartDateWeeklyDayAndFrequency() throws Exception {
		ConciergeAuthorizedGuestEditFragment edit = openNewGuest();
		IconActionDropDown pattern = find(R.id.dd_fragment_concierge_authorized_guest_edit_recurring_type);
		pattern.onOptionSelected(1, "Weekly", pattern);
		// Saves with empty names, no start date, and Weekly with no day ticked.
		shadowOf(mActivity).clickMenuItem(R.id.action_save);
		ShadowLooper.idleMainLooper();

		String required = mActivity.getString(R.string.required_field);
		// Both name layouts show the required-field error.
		assertEquals(required, ((TextInputLayout) find(R.id.input_fragment_concierge_authorized_guest_edit_first_name)).getError());
		assertEquals(required, ((TextInputLayout) find(R.id.input_fragment_concierge_authorized_guest_edit_last_name)).getError());
		// The start-date title turns plain red, and the weekly field's text takes the c_danger
		// colour.
		assertEquals(android.graphics.Color.RED, ((TextView) find(R.id.title_fragment_concierge_authorized_guest_edit_start_date)).getCurrentTextColor());
		assertEquals(mActivity.getColor(R.color.c_danger), ((FormEditText) find(R.id.input_fragment_concierge_authorized_guest_edit_weekly)).getEditText().getCurrentTextColor());
		// A review-information message also shows; waitFor gives it time to appear.
		waitFor(() -> showsText(mActivity.getString(R.string.review_information)));

		text(R.id.txt_fragment_concierge_authorized_guest_edit_first_name, "Lee");
		text(R.id.txt_fragment_concierge_authorized_guest_edit_last_name, "Chan");
		// With names and a start date filled in, Daily picked and frequency 0 chosen, the save
		// must still be refused: the form stays and the server still lists two guests.
		edit.onDateSelected(DatePickerFragment.DatePickerCallerContext.AUTHORIZED_GUEST_START_DATE, Calendar.getInstance(), false);
		pattern.onOptionSelected(0, "Daily", pattern);
		IconActionDropDown frequency = find(R.id.dd_fragment_concierge_authorized_guest_edit_frequency_weekly);
		frequency.onOptionSelected(0, "0", frequency);
		shadowOf(mActivity).clickMenuItem(R.id.action_save);
		ShadowLooper.idleMainLooper();
		assertTrue(current() instanceof ConciergeAuthorizedGuestEditFragment);
		ConciergeAuthorizedGuestListGetWs guests = new ConciergeAuthorizedGuestListGetWs();
		guests.getAuthorizedGuestList(mActivity);
		assertEquals(2, guests.getAuthorizedGuests().size());
	}

	// ---------------------------------------------------------------------------------------------
	// Packages
	// ---------------------------------------------------------------------------------------------

	@Test
	public void authorizesPackagePickupAndListShowsIt() {
		// New York time is set so the delivery time prints with EST; tearDown puts the default
		// back.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// Profile 1, through the drawer: Concierge, then Packages.
		mActivity = AppStart.open(ConciergePackagesFragment.class, 1, R.id.cnv_activity_home_nav_view, "+ Concierge", "Packages");
		waitFor(() -> rowCount() == 3);
		row(0).performClick();
		ShadowLooper.idleMainLooper();
		// 4 March is before daylight time starts
		assertEquals("Mar 4, 2025 10:15 AM EST", ((FormEditText) find(R.id.txt_fragment_concierge_package_delivery_date)).getValue());
		// The tracking number shows as the field's value, under the tracking hint.
		FormEditText tracking = find(R.id.txt_fragment_concierge_package_tracking);
		assertEquals("1Z999AA10123456784", tracking.getValue());
		// Registers a browser for the exact tracking URL built from the number, so the tap below
		// has an activity to start.
		Intent track = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ups.com/track?tracknum=1Z999AA10123456784"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(track, browser);
		assertEquals(mActivity.getString(R.string.concierge_package_tracking), tracking.getTextLayout().getHint().toString());
		// Gives the field a real size, then sends a down and an up at its centre (x 540, half its
		// height) as a tap, going through its touch handling.
		tracking.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tracking.layout(0, 0, 1080, tracking.getMeasuredHeight());
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			tracking.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 540, tracking.getHeight() / 2f, 0));
		}
		ShadowLooper.idleMainLooper();
		// The started activity views the tracking URL.
		assertEquals(track.getData(), shadowOf(mActivity).getNextStartedActivity().getData());

		// Release opens a confirm dialog. Confirming reloads the list, with row 0 marked
		// Authorized for pickup.
		find(R.id.btn_fragment_concierge_package_release).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> current() instanceof ConciergePackagesFragment && rowCount() == 3
				&& ((TextView) row(0).findViewById(android.R.id.text2)).getText().toString().equals("Authorized for pickup"));
	}

	@Test
	public void showsServerMessageWhenPickupRefused() throws Exception {
		// Opened directly with the local open's profile, not through the drawer.
		open(ConciergePackagesFragment.class);
		waitFor(() -> rowCount() == 3);
		row(0).performClick();
		ShadowLooper.idleMainLooper();
		// The test authorizes package 901 itself first, so the screen's own release is refused
		// with the server's message.
		new ConciergePackageAuthorizePickupWs().authorizeContactlessPickup(mActivity, 901);

		find(R.id.btn_fragment_concierge_package_release).performClick();
		waitFor(() -> showsText("This package can't be released."));
		// After the refusal, the package screen stays open.
		assertTrue(current() instanceof ConciergePackageFragment);

		// a request that fails shows its message and takes its progress dialog away
		String failure = stopServer();
		// With the server stopped, release should show the same failure message that stopServer
		// caught.
		find(R.id.btn_fragment_concierge_package_release).performClick();
		waitFor(() -> showsText(failure) && !ShadowDialog.getLatestDialog().isShowing());
	}

	// ---------------------------------------------------------------------------------------------
	// Reservations
	// ---------------------------------------------------------------------------------------------

	@Test
	public void reservationOptionsListTheTimesOfADateAndDurationAndBackShowsStepOne() {
		// Reached from the Reservations tile on the home tile grid.
		mActivity = AppStart.open(ConciergeReservationsFragment.class, 0, R.id.grid_fragment_re_home_tile_grid, "Reservations");
		find(R.id.btn_fragment_concierge_reservations_new).performClick();
		ShadowLooper.idleMainLooper();
		// Step one's title is kept so it can be compared after going back.
		String stepOneTitle = mActivity.getSupportActionBar().getTitle().toString();
		// The server is expected to offer two amenities.
		waitFor(() -> recyclerCount(R.id.recycler_fragment_reservation_step_one_amenities) == 2);
		ViewGroup header = mActivity.findViewById(R.id.container_activity_blank_header);
		// Step one puts a PaymentStepView in the blank activity's header, with the bottom bar
		// shown but its action button gone.
		assertTrue(header.getVisibility() == View.VISIBLE && header.getChildAt(0) instanceof PaymentStepView);
		BottomMenuBar bar = find(R.id.bmb_fragment_concierge_reservation_step_one);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, bar.getActionButton().getVisibility());

		((ViewGroup) row(R.id.recycler_fragment_reservation_step_one_amenities, 0)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Clubhouse", ((TextView) find(R.id.lbl_fragment_concierge_reservation_options_amenity)).getText().toString());
		// The overbook-reason drop-down shows for this amenity.
		assertEquals(View.VISIBLE, find(R.id.dd_fragment_concierge_reservation_options_overbook_reason).getVisibility());
		// today, 60 minutes: 8:00 to 21:00 hourly
		waitFor(() -> recyclerCount(R.id.recycler_fragment_concierge_reservation_options_times) == 14);

		// The options date picker is the same tagged DialogFragment as the guest form's.
		find(R.id.btn_fragment_concierge_reservation_options_date).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog picker = (AlertDialog) ((DatePickerFragment) mActivity.getSupportFragmentManager().findFragmentByTag("date_picker")).getDialog();
		((DatePicker) picker.findViewById(R.id.picker_date_picker_date)).updateDate(2025, Calendar.MARCH, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		IconActionDropDown duration = find(R.id.dd_fragment_concierge_reservation_options_duration);
		// Option 3 of the duration drop-down is 120 minutes.
		duration.onOptionSelected(3, "120 minutes", duration);
		// 8:00 to 20:00 less 11:00 to 15:00 that touch reservation 55 (13:00 - 15:00)
		waitFor(() -> recyclerCount(R.id.recycler_fragment_concierge_reservation_options_times) == 8);
		// Row 3 of the eight is 4:00 PM. The starts are 8, 9, 10, then 16 to 20 once 11 to 15 are
		// dropped, and index 3 is 16:00.
		View slot = row(R.id.recycler_fragment_concierge_reservation_options_times, 3);
		assertEquals("4:00 PM", ((TextView) slot.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Cost $50.00, deposit $100.00", ((TextView) slot.findViewById(android.R.id.text2)).getText().toString());
		slot.performClick();
		// Picking the slot fills the summary with the start, an end two hours later, and the cost
		// line.
		assertEquals("Mar 7, 2025 4:00 PM to Mar 7, 2025 6:00 PM\nCost $50.00, deposit $100.00",
				((TextView) find(R.id.lbl_fragment_concierge_reservation_options_summary)).getText().toString());

		View actionBar = mActivity.findViewById(R.id.action_bar);
		// Back is tried twice: straight after the options, then after reopening them from step
		// one. Each time, step one must show with its own title and no Options left in the action
		// bar.
		for (int visit = 0; visit < 2; visit++) {
			if (visit > 0) {
				((ViewGroup) row(R.id.recycler_fragment_reservation_step_one_amenities, 0)).getChildAt(0).performClick();
				ShadowLooper.idleMainLooper();
				assertTrue(current() instanceof ConciergeReservationOptionsFragment && HomeFlow.hasText(actionBar, "Options"));
			}
			mActivity.onBackPressed();
			ShadowLooper.idleMainLooper();
			assertTrue(current() instanceof ConciergeReservationStepOneFragment);
			assertTrue(HomeFlow.hasText(actionBar, stepOneTitle) && !HomeFlow.hasText(actionBar, "Options"));
		}
	}

	@Test
	public void reservationStepOneShowsWhyAmenitiesFailedToLoad() {
		open(ConciergeReservationsFragment.class);
		String failure = stopServer();
		find(R.id.btn_fragment_concierge_reservations_new).performClick();
		waitFor(() -> current() instanceof ConciergeReservationStepOneFragment && showsText(failure));
	}

	// ---------------------------------------------------------------------------------------------
	// Time-out
	// ---------------------------------------------------------------------------------------------

	@Test
	public void refusedSignInReturnsToSignIn() {
		// The expired password makes the guest list's load a time-out.
		TestServer.signIn(RuntimeEnvironment.getApplication(), TestServer.USERNAME, "expired");
		open(ConciergeAuthorizedGuestsFragment.class);
		waitFor(() -> mActivity.isFinishing());
		// The screen finishes and starts SignInActivity.
		assertEquals(SignInActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------------

	private void open(Class<? extends Fragment> fragment) {
		// Sets version fields on the profile the intent carries. open skips the home screen and
		// names the fragment to start by its canonical name.
		ResidentProfile profile = new ResidentProfile();
		profile.setVoyagerConnectVersion(13.6);
		profile.setVoyagerVersion("7.0");
		profile.setConciergeConnectVersion(1.5);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class)
				.putExtra("bundle_key_start_with_fragment_name", fragment.getCanonicalName())
				.putExtra("bundle_key_selected_profile", profile);
		mActivity = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
	}

	private void openGuests() {
		// Reuses an activity the test already opened, or else opens the list directly. Either way
		// it waits for the two guests.
		if (mActivity == null) {
			open(ConciergeAuthorizedGuestsFragment.class);
		}
		waitFor(() -> rowCount() == 2);
	}

	private ConciergeAuthorizedGuestEditFragment openNewGuest() {
		openGuests();
		// Add is a menu item. The form counts as ready once its main section shows and its
		// progress bar is gone.
		shadowOf(mActivity).clickMenuItem(R.id.action_concierge_guest_add);
		waitFor(() -> find(R.id.section_fragment_concierge_authorized_guest_edit_main).getVisibility() == View.VISIBLE
				&& find(R.id.section_fragment_concierge_authorized_guest_edit_progress_bar).getVisibility() == View.GONE);
		return (ConciergeAuthorizedGuestEditFragment) current();
	}

	/** Stops the stand-in and gives the message a request then fails with. */
	private String stopServer() {
		// Stops the server, then makes one call directly to learn the exception message a request
		// now fails with. It returns "" if that call does not throw.
		mServer.stop();
		try {
			new ConciergePackageAuthorizePickupWs().authorizeContactlessPickup(mActivity, 900);
			return "";
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/** Taps the recurrence field and gives the occurrence picker it opens. */
	private View occurrencePicker(int fieldId) {
		((FormEditText) find(fieldId)).getEditText().performClick();
		ShadowLooper.idleMainLooper();
		// The occurrence picker is a fragment in android.R.id.content, over the blank activity's
		// own container.
		return mActivity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	private Fragment current() {
		// The fragment in the blank activity's content container, which find searches.
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(int id) {
		// Unchecked cast: a wrong type fails only where the caller uses the view. A missing
		// fragment or view throws, which waitFor treats as not yet.
		return (T) current().getView().findViewById(id);
	}

	private void text(int id, String text) {
		((TextView) find(id)).setText(text);
	}

	private int rowCount() {
		return recyclerCount(R.id.recycler_fragment_concierge_list);
	}

	private int recyclerCount(int id) {
		// Throws while the list or its adapter is absent, so callers use it inside waitFor or
		// after the list has loaded.
		return ((RecyclerView) find(id)).getAdapter().getItemCount();
	}

	private View row(int position) {
		return row(R.id.recycler_fragment_concierge_list, position);
	}

	private View row(int id, int position) {
		RecyclerView list = find(id);
		// An exact 1080 by 4000 measure and layout so the list binds holders. The asked position
		// must be laid out, or itemView is read from null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private AuthorizedGuest guest(int id) throws Exception {
		// Fetches the guest by id from the server, so the check sees what was saved, not what the
		// form shows.
		ConciergeAuthorizedGuestGetWs ws = new ConciergeAuthorizedGuestGetWs();
		ws.setGuestId(id);
		ws.getAuthorizedGuest(mActivity);
		return ws.getAuthorizedGuest();
	}

	/** True when a shown text (a Snackbar's, a label's) in the window reads so. */
	private boolean showsText(String text) {
		// Searches the whole window, so a Snackbar outside the fragment is found too.
		return hasText(mActivity.getWindow().getDecorView(), text);
	}

	/**
	 * Walks the tree depth first for a TextView whose text equals the given text exactly, and
	 * stops at the first match.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs the main looper (the tasks' replies, and 50 ms of animations and time-outs a turn, so
	 * that a Snackbar left by an earlier test gives way) until the condition holds.
	 */
	private static void waitFor(BooleanSupplier condition) {
		// Allows ten seconds of wall time in all.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each turn moves the looper clock on by 50 ms and runs what is due.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				// An exception from the condition, such as a view not there yet, counts as false.
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop once the deadline passes.
				fail("condition not met in time");
			}
			try {
				// A short sleep gives background threads time to post their replies between turns.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked, which ends the wait.
				throw new RuntimeException(e);
			}
		}
	}
}
