/*
 * Robolectric tests of the smart home screen against a StubServer that is restarted for each test.
 * The screen is opened through the SmartHomeTesting helpers or through AppStart.open from the home
 * tile grid. open() blocks until every device card shows settled data. The tests then tap cards,
 * dialogs and settings fragments, and cross-check the server's state by calling the webservice
 * classes directly with mActivity as context. The card indices are used consistently: 0 is the
 * header, 2 the lock, 3 the thermostat, 4 the switch, 5 the dimmer, and 6 to 8 the battery
 * sensors, with 6 a door contact and 7 a motion sensor.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import static com.evremex.systems.rentcafe.resident.firstkey.views.SmartHomeTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeThermostat;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeDeviceStateGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeInfoGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeLockDoorWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeLockInfoWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeThermostatInfoWs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import stub.StubServer;

/** Smart home from its tile: the device grid, locks, thermostats, switches, dimmers and sensors. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeFragmentTest {

	private StubServer mServer;
	private BlankActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void open() {
		open(startSmartHome());
	}

	/**
	 * The helpers and home() read mActivity, so it is set before the wait. range(3, 9) covers
	 * cards 3 to 8 and range(6, 9) covers cards 6 to 8.
	 */
	private void open(BlankActivity activity) {
		mActivity = activity;
		// Every device's replies are in: no card loading or unknown, every sensor's battery read.
		waitFor(() -> text(card(mActivity, 2), R.id.lbl_smart_home_device_status).equals("Locked")
				&& !text(card(mActivity, 0), R.id.lbl_smart_home_device_temp).equals(mActivity.getString(R.string.loading_now))
				&& IntStream.range(3, 9).noneMatch(i -> text(card(mActivity, i), R.id.lbl_smart_home_device_status).matches("Loading…|Unavailable"))
				&& IntStream.range(6, 9).noneMatch(i -> text(card(mActivity, i), R.id.lbl_smart_home_device_battery_status).equals("0%")));
	}

	/**
	 * getSmartHomeInfo fills ws before returning, as the callers read getLocks and the other lists
	 * at once; it needs mActivity, so call it only after open.
	 */
	private SmartHomeInfoGetWs home() throws Exception {
		SmartHomeInfoGetWs ws = new SmartHomeInfoGetWs();
		ws.getSmartHomeInfo(mActivity);
		return ws;
	}

	@Test
	public void homeShowsEveryDeviceWithItsStateAndPollsIt() throws Exception {
		// Opening from the home tile grid, rather than startSmartHome, also covers the tile's path
		// and the action bar title checked below.
		open(AppStart.open(SmartHomeFragment.class, 0, R.id.grid_fragment_re_home_tile_grid, "Smart home"));

		assertEquals(9, rowCount(mActivity.findViewById(android.R.id.content), R.id.list_fragment_smart_home_devices));
		assertNotNull(findText(mActivity.findViewById(R.id.action_bar), "Smart Home"));
		View header = card(mActivity, 0);
		assertEquals("Jane", text(header, R.id.lbl_smart_home_device_name));
		assertEquals("All doors are locked", text(header, R.id.lbl_smart_home_device_lock_status));
		assertEquals("Indoor temperature 73°F", text(header, R.id.lbl_smart_home_device_temp));
		assertEquals("76%", text(card(mActivity, 2), R.id.lbl_smart_home_device_battery_status));
		assertEquals("Off", text(card(mActivity, 3), R.id.lbl_smart_home_device_status));
		assertEquals("Off", text(card(mActivity, 4), R.id.lbl_smart_home_device_status));
		assertEquals("On, 60%", text(card(mActivity, 5), R.id.lbl_smart_home_device_status));
		assertEquals("Closed", text(card(mActivity, 6), R.id.lbl_smart_home_device_status));
		assertEquals("85%", text(card(mActivity, 6), R.id.lbl_smart_home_device_battery_status));
		assertEquals("No motion", text(card(mActivity, 7), R.id.lbl_smart_home_device_status));
		// The dimmer has no battery, and its section is hidden as INVISIBLE rather than GONE, so
		// it keeps its space in the card.
		assertEquals(View.INVISIBLE, card(mActivity, 5).findViewById(R.id.section_smart_home_device_battery).getVisibility());

		// Someone unlocks the door elsewhere: the next poll, 30 s later, shows it.
		new SmartHomeLockDoorWs().lockDoor(mActivity, home().getLocks().get(0));
		// Advancing the main looper 30 s fires the poll timer; waitFor then lets the replies
		// arrive.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		waitFor(() -> text(card(mActivity, 2), R.id.lbl_smart_home_device_status).equals("Unlocked"));
		assertEquals("Doors are unlocked", text(card(mActivity, 0), R.id.lbl_smart_home_device_lock_status));

		// A poll whose requests fail (the stand-in is down) shows why and does not end the polling:
		// once the stand-in is back (fresh, so locked), a later poll shows it.
		// (Requests of the last batch still under way when it stops fail otherwise; time runs on to the next poll.)
		mServer.stop();
		// Each pass advances 1 s, so pending polls and failures run until an error with Connection
		// refused appears somewhere in the window.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return allText(mActivity.getWindow().getDecorView()).contains("Connection refused");
		});
		// The new server replaces the old one in mServer, so tearDown stops the one that is
		// running.
		mServer = TestServer.start();
		waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return text(card(mActivity, 2), R.id.lbl_smart_home_device_status).equals("Locked");
		});
	}

	@Test
	public void pullToRefreshReloadsTheHome() throws Exception {
		open();
		// The change goes straight to the server and no poll time is advanced, so only the refresh
		// can make card 2 read Unlocked.
		new SmartHomeLockDoorWs().lockDoor(mActivity, home().getLocks().get(0));

		// A pull shows the spinner, then the layout calls its listener (its animation's end, which Robolectric doesn't draw).
		SwipeRefreshLayout refresh = mActivity.findViewById(R.id.refresh_fragment_smart_home);
		refresh.setRefreshing(true);
		// mListener is SwipeRefreshLayout's private field that holds the fragment's refresh
		// listener; reflection calls it the way the layout would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		// The spinner must also clear, so the fragment has to reset it once the reload ends.
		waitFor(() -> !refresh.isRefreshing() && text(card(mActivity, 2), R.id.lbl_smart_home_device_status).equals("Unlocked"));
	}

	@Test
	public void lockDialogLocksAndUnlocks() throws Exception {
		open();
		card(mActivity, 2).performClick();
		waitFor(() -> dialogView(mActivity, "fragment_smart_home_lock_dialog") != null);
		View dialog = dialogView(mActivity, "fragment_smart_home_lock_dialog");
		assertEquals("Locked", text(dialog, R.id.lbl_smart_home_lock_status));

		// One toggle must update both the card and the dialog's button label, and the server is
		// then checked to confirm the request really went out.
		click(dialog, R.id.btn_smart_home_lock_toggle);
		waitFor(() -> text(card(mActivity, 2), R.id.lbl_smart_home_device_status).equals("Unlocked"));
		assertEquals("Lock", text(dialog, R.id.btn_smart_home_lock_toggle));
		SmartHomeLock lock = home().getLocks().get(0);
		new SmartHomeLockInfoWs().getLockInfo(mActivity, lock);
		assertEquals(Common.SmartHomeLockStatus.Unlocked, lock.getLockStatus());

		// The second toggle uses the same dialog, so the dialog must stay usable after the first
		// change.
		click(dialog, R.id.btn_smart_home_lock_toggle);
		waitFor(() -> text(card(mActivity, 2), R.id.lbl_smart_home_device_status).equals("Locked"));
	}

	@Test
	public void lockSettingsResetTheCodeAndShowTheLogs() {
		open();
		card(mActivity, 2).performClick();
		waitFor(() -> dialogView(mActivity, "fragment_smart_home_lock_dialog") != null);
		click(dialogView(mActivity, "fragment_smart_home_lock_dialog"), R.id.btn_smart_home_lock_settings);
		// The settings button replaces the top fragment; the action bar title follows it.
		waitFor(() -> top(mActivity) instanceof SmartHomeLockSettingsFragment);
		View settings = top(mActivity).getView();
		assertNotNull(findText(mActivity.findViewById(R.id.action_bar), "Device settings"));

		click(settings, R.id.btn_fragment_smart_home_settings_activity_log);
		// The stub's activity log holds two entries, and the first is an unlock made through the
		// keypad.
		waitFor(() -> rowCount(top(mActivity).getView(), R.id.list_fragment_smart_home_lock_log) == 2);
		View entry = row(top(mActivity).getView(), R.id.list_fragment_smart_home_lock_log, 0);
		assertEquals("Unlocked", text(entry, R.id.lbl_list_item_simple_title));
		assertTrue(text(entry, R.id.lbl_list_item_simple_detail).startsWith("Dana Walker via keypad"));
		assertNotNull(findText(mActivity.findViewById(R.id.action_bar), "Activity log"));
		mActivity.onBackPressed();
		waitFor(() -> top(mActivity) instanceof SmartHomeLockSettingsFragment);

		// The notification log reuses SmartHomeLockLogFragment and the same list id, so only its
		// rows tell it apart from the activity log.
		click(top(mActivity).getView(), R.id.btn_fragment_smart_home_settings_notification_log);
		waitFor(() -> top(mActivity) instanceof SmartHomeLockLogFragment && rowCount(top(mActivity).getView(), R.id.list_fragment_smart_home_lock_log) == 2);
		assertTrue(text(row(top(mActivity).getView(), R.id.list_fragment_smart_home_lock_log, 0), R.id.lbl_list_item_simple_detail).startsWith("Access granted"));
		mActivity.onBackPressed();
		waitFor(() -> top(mActivity) instanceof SmartHomeLockSettingsFragment && top(mActivity).getView() != null);

		// The lock is read from the fragment's own arguments, so waiting on isShowingCode works
		// only if the reset updates that same object.
		SmartHomeLock lock = (SmartHomeLock) top(mActivity).getArguments().getSerializable("bundle_key_smart_lock");
		click(top(mActivity).getView(), R.id.btn_fragment_smart_home_settings_reset_code);
		// The reset asks for confirmation, and Reset is the button label chosen in that dialog.
		clickInDialog("Reset");
		waitFor(lock::isShowingCode);
		// Back closes the settings and brings the lock back, now showing its new code.
		mActivity.onBackPressed();
		waitFor(() -> dialogView(mActivity, "fragment_smart_home_lock_dialog") != null
				&& text(dialogView(mActivity, "fragment_smart_home_lock_dialog"), R.id.lbl_smart_home_lock_code).matches("Lock code: \\d{6}"));
		assertTrue(!text(dialogView(mActivity, "fragment_smart_home_lock_dialog"), R.id.lbl_smart_home_lock_code).endsWith("482913"));
	}

	@Test
	public void thermostatChangesAreSavedAfterAPause() throws Exception {
		open(AppStart.open(SmartHomeFragment.class, 0, R.id.grid_fragment_re_home_tile_grid, "Smart home"));
		// Card 3 is the thermostat; its dialog fills in only after its info arrives, hence the
		// wait for the cool point of 75.
		card(mActivity, 3).performClick();
		waitFor(() -> dialogView(mActivity, "fragment_smart_home_thermostat_dialog") != null);
		View dialog = dialogView(mActivity, "fragment_smart_home_thermostat_dialog");
		waitFor(() -> text(dialog, R.id.lbl_smart_home_thermostat_double_cool_number).equals("75"));
		assertEquals("73°F", text(dialog, R.id.lbl_smart_home_thermostat_temperature));
		// Auto mode shows the double comfort zone with separate cool and heat points; after the
		// switch to Cool, the single zone is shown instead.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.section_smart_home_thermostat_comfort_zone_double).getVisibility());

		// Auto, cool 24 °C: two steps down give 23 °C (73 °F); heat stays 2.5 °C below.
		click(dialog, R.id.btn_smart_home_thermostat_double_cool_minus);
		click(dialog, R.id.btn_smart_home_thermostat_double_cool_minus);
		assertEquals("73", text(dialog, R.id.lbl_smart_home_thermostat_double_cool_number));
		click(dialog, R.id.btn_smart_home_thermostat_mode);
		clickInDialog("Cool");
		// Cool sends its one point: seven steps down give 19.5 °C, below the kept heat point (20 °C).
		for (int i = 0; i < 7; i++) {
			click(dialog, R.id.btn_smart_home_thermostat_minus);
		}
		click(dialog, R.id.btn_smart_home_thermostat_fan);
		clickInDialog("Circulate");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.section_smart_home_thermostat_comfort_zone_single).getVisibility());
		// The changes are sent after a delay, so advancing 2 s lets the deferred save fire before
		// the server is checked.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		SmartHomeThermostat thermostat = home().getThermostats().get(0);
		// The server is polled until the mode reads Cool; the checked exception is wrapped because
		// the lambda cannot throw it.
		waitFor(() -> {
			try {
				new SmartHomeThermostatInfoWs().getThermostatInfo(mActivity, thermostat);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return thermostat.getHVACMode() == Common.ThermostatHVACStatus.Cool;
		});
		// A delta of 0 requires exactly 19.5, the value from the seven steps down.
		assertEquals(19.5, thermostat.getCoolSetPointC(), 0);
		assertEquals(Common.ThermostatFanStatus.Circulate, thermostat.getFanMode());

		// Celsius in the thermostat's settings; back shows the thermostat again.
		click(dialog, R.id.btn_smart_home_thermostat_settings);
		waitFor(() -> top(mActivity) instanceof SmartHomeThermostatSettingsFragment);
		// The Celsius choice must be applied to the thermostat dialog that back returns to, so its
		// temperature label reads in °C.
		click(top(mActivity).getView(), R.id.rb_smart_home_thermostat_settings_celsius);
		mActivity.onBackPressed();
		waitFor(() -> text(dialogView(mActivity, "fragment_smart_home_thermostat_dialog"), R.id.lbl_smart_home_thermostat_temperature).equals("22.5°C"));
	}

	@Test
	public void switchAndDimmerAreSetAndSensorsShowTheirBattery() throws Exception {
		open();
		card(mActivity, 4).performClick();
		waitFor(() -> dialogView(mActivity, "fragment_smart_home_switch_dialog") != null);
		View dialog = dialogView(mActivity, "fragment_smart_home_switch_dialog");
		// The dialog's details load after it opens, so the test waits for them before flipping the
		// switch.
		waitFor(() -> allText(dialog).contains("Riley Resident"));
		click(dialog, R.id.switch_smart_home_device_dialog);
		waitFor(() -> text(card(mActivity, 4), R.id.lbl_smart_home_device_status).equals("On"));
		assertEquals("On", text(dialog, R.id.lbl_smart_home_device_dialog_status));

		card(mActivity, 5).performClick();
		waitFor(() -> dialogView(mActivity, "fragment_smart_home_dimmer_dialog") != null);
		SeekBar brightness = dialogView(mActivity, "fragment_smart_home_dimmer_dialog").findViewById(R.id.seekbar_smart_home_device_dialog);
		// setProgress does not call onStopTrackingTouch, so the listener is called by hand; the
		// fragment sends the brightness only at that point.
		brightness.setProgress(30);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		waitFor(() -> text(card(mActivity, 5), R.id.lbl_smart_home_device_status).equals("On, 30%"));
		// In the server's generic devices, index 1 is the dimmer shown on card 5.
		SmartHomeDevice dimmer = home().getGenericDevices().get(1);
		new SmartHomeDeviceStateGetWs().getDeviceState(mActivity, dimmer);
		assertEquals(30, dimmer.getBrightnessLevel(), 0);

		card(mActivity, 6).performClick();
		waitFor(() -> dialogView(mActivity, "fragment_smart_home_sensor_dialog") != null);
		View sensor = dialogView(mActivity, "fragment_smart_home_sensor_dialog");
		assertEquals("Closed", text(sensor, R.id.lbl_smart_home_device_dialog_status));
		assertEquals("Battery 85%", text(sensor, R.id.lbl_smart_home_device_dialog_battery));
		// Sensors cannot be switched, so their dialog hides the switch entirely.
		assertEquals(View.GONE, sensor.findViewById(R.id.switch_smart_home_device_dialog).getVisibility());
	}

	@Test
	public void expiredSignInGoesBackToSignIn() {
		// The expired password is stored before the screen starts, so startSmartHomeSignedIn opens
		// the screen under a sign-in that the server rejects.
		TestServer.signIn(org.robolectric.RuntimeEnvironment.getApplication(), TestServer.USERNAME, "expired");
		mActivity = startSmartHomeSignedIn();
		waitFor(() -> mActivity.isFinishing());

		Intent next = shadowOf(mActivity).getNextStartedActivity();
		// The flag tells SignInActivity that the session timed out, the case SignInActivityTest
		// covers.
		assertTrue(next.getBooleanExtra("flag_key_time_out", false));
	}
}
