/*
 * Tests the smart-home web service classes against the stub server, with the Robolectric
 * application context as caller. Most tests start from home() to get the server's locks,
 * thermostats and devices. They then pass those same objects to later calls, and the assertions
 * show those calls write the reply back into the objects. Several assertions first overwrite a
 * field locally and then re-read it, so only the value the server stored can make them pass.
 * Failures arrive through getErrorMessage and getErrorCode rather than as exceptions.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeThermostat;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import stub.StubServer;

/** The smart-home web services, called as their callers call them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeWsTest {

	private StubServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mContext = RuntimeEnvironment.getApplication();
		TestServer.signIn(mContext);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Fetches the home's lock, thermostat and generic device lists. Tests take their objects from
	 * here so that later requests carry the server's own ids, such as lock "L-100" or thermostat
	 * "T-200".
	 */
	private SmartHomeInfoGetWs home() throws Exception {
		SmartHomeInfoGetWs ws = new SmartHomeInfoGetWs();
		ws.getSmartHomeInfo(mContext);
		return ws;
	}

	private SmartHomeLockLogGetWs lockLog(SmartHomeLock lock) throws Exception {
		SmartHomeLockLogGetWs ws = new SmartHomeLockLogGetWs();
		ws.getLockLog(mContext, lock);
		return ws;
	}

	private static ArrayList<String> names(ArrayList<SmartHomeLockGuest> guests) {
		ArrayList<String> names = new ArrayList<>();
		for (SmartHomeLockGuest guest : guests) {
			names.add(guest.getName());
		}
		return names;
	}

	/**
	 * Searches the active guests first, then the inactive ones, and returns the first exact,
	 * case-sensitive name match, or null if there is none. Callers dereference the result without
	 * a check, so a missing guest fails the test with a NullPointerException.
	 */
	private static SmartHomeLockGuest guest(SmartHomeLockLogGetWs log, String name) {
		ArrayList<SmartHomeLockGuest> all = log.getActiveAccessLog();
		all.addAll(log.getInactiveAccessLog());
		for (SmartHomeLockGuest guest : all) {
			if (guest.getName().equals(name)) {
				return guest;
			}
		}
		return null;
	}

	@Test
	public void homeInfoListsLocksThermostatsAndDevices() throws Exception {
		SmartHomeInfoGetWs ws = home();

		// A successful call leaves the error message as an empty string, not null.
		assertEquals("", ws.getErrorMessage());
		assertEquals("L-100", ws.getLocks().get(0).getLockId());
		assertEquals("GW-1", ws.getLocks().get(0).getLockGateway());
		assertEquals("T-200", ws.getThermostats().get(0).getThermostatId());
		assertEquals(5, ws.getGenericDevices().size());
		// The devices come back in the server's order: index 1 is the dimmer and index 4 the water
		// sensor. Later tests rely on the same order (0 hall, 1 dimmer, 3 motion).
		assertEquals(Common.SmartHomeDeviceType.Dimmer, ws.getGenericDevices().get(1).getDeviceType());
		assertEquals(Common.SmartHomeDeviceType.WaterSensor, ws.getGenericDevices().get(4).getDeviceType());
	}

	@Test
	public void lockInfoLockDoorAndCodeReset() throws Exception {
		SmartHomeLock lock = home().getLocks().get(0);
		// The loading flag is set by hand so that the isLoading assertion below shows getLockInfo
		// clears it once the reply is in.
		lock.setLoading(true);
		SmartHomeLockInfoWs info = new SmartHomeLockInfoWs();
		info.getLockInfo(mContext, lock);
		assertEquals(Common.SmartHomeLockStatus.Locked, info.getSmartLock().getLockStatus());
		// The battery level is read from the lock object passed in, not from info, which shows the
		// reply is written into the caller's own SmartHomeLock.
		assertEquals(76, lock.getBatteryStatus(), 0);
		assertFalse(lock.isLoading());

		SmartHomeLockDoorWs door = new SmartHomeLockDoorWs();
		door.lockDoor(mContext, lock);
		// The seeded lock starts Locked, and lockDoor leaves it Unlocked, so the call switches the
		// state rather than always locking.
		assertEquals(Common.SmartHomeLockStatus.Unlocked, door.getLock().getLockStatus());
		// Re-reading the lock info shows the server kept the new state, not just the reply to
		// lockDoor.
		new SmartHomeLockInfoWs().getLockInfo(mContext, lock);
		assertEquals(Common.SmartHomeLockStatus.Unlocked, lock.getLockStatus());

		SmartHomeLockCodeResetWs reset = new SmartHomeLockCodeResetWs();
		reset.resetLockCode(mContext, lock);
		// The new code must be exactly six digits and must differ from the fixed code on the next
		// line, so a reset that only echoed that code back would fail.
		assertTrue(reset.getLockCode().matches("\\d{6}"));
		assertNotEquals("482913", reset.getLockCode());
	}

	@Test
	public void lockLogSortsGuestsAndDropsCloudActivity() throws Exception {
		SmartHomeLockLogGetWs log = lockLog(home().getLocks().get(0));

		// Active guests come back in alphabetical order by name, and the guest whose access has
		// ended is listed apart as inactive.
		assertEquals("[Ace Plumbing, Dana Walker, Riley Resident]", names(log.getActiveAccessLog()).toString());
		assertEquals("[Alex Moore]", names(log.getInactiveAccessLog()).toString());
		assertEquals(2, log.getActivities().size());
		assertEquals(Common.SmartHomeLockActivityMethod.Keypad, log.getActivities().get(0).getMethod());
		assertEquals(Common.SmartHomeLockNotificationType.GrantAccess, log.getNotifications().get(0).getNotificationType());
		assertEquals(Common.SmartHomeLockNotificationType.RevokeAccess, log.getNotifications().get(1).getNotificationType());
	}

	@Test
	public void guestsAreAddedUpdatedGivenANewPinAndRevoked() throws Exception {
		SmartHomeLock lock = home().getLocks().get(0);
		SmartHomeLockGuest guest = new SmartHomeLockGuest();
		guest.setName("Sam Lee");
		guest.setEmail("sam@example.com");
		guest.setPhone("(555) 010-2030");
		guest.setStartDate(Calendar.getInstance());
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 3);
		guest.setEndDate(end);
		SmartHomeGuestAddWs add = new SmartHomeGuestAddWs();
		add.addNewGuest(mContext, lock, guest);
		assertEquals("", add.getErrorMessage());

		SmartHomeLockGuest added = guest(lockLog(lock), "Sam Lee");
		assertTrue(added.hasAccess());
		// The phone is stored with punctuation and spaces removed: "(555) 010-2030" becomes
		// "5550102030". A guest added without a type is read back as a Visitor.
		assertEquals("5550102030", added.getPhone());
		assertEquals(Common.SmartHomeLockGuestType.Visitor, added.getType());

		// end is the same Calendar set on the new guest earlier. Adding 4 days moves it from 3 to
		// 7 days ahead before it is set on the fetched copy.
		end.add(Calendar.DATE, 4);
		added.setEndDate(end);
		// a locale that writes the marker "a.m." / "p.m."
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.CANADA);
		new SmartHomeGuestUpdateWs().updateGuest(mContext, lock, added);
		// The default locale is restored straight after the update, so the log reads below and
		// later tests run under the original locale.
		Locale.setDefault(locale);
		// Day of year is compared, not the full instant, so the check proves only that the server
		// stored the new end day.
		assertEquals(end.get(Calendar.DAY_OF_YEAR), guest(lockLog(lock), "Sam Lee").getEndDate().get(Calendar.DAY_OF_YEAR));

		new SmartHomeGuestRegeneratePinWs().regeneratePin(mContext, lock, added);
		new SmartHomeGuestRevokeWs().revokeGuestAccess(mContext, lock, added);
		SmartHomeLockLogGetWs log = lockLog(lock);
		assertTrue(names(log.getInactiveAccessLog()).contains("Sam Lee"));
		int count = log.getNotifications().size();
		// GrantAccess sits at count − 3, right before RegeneratePin, which means the update above
		// logged no notification of its own. Reading count − 3 needs at least three notifications,
		// which these three actions supply.
		assertEquals(Common.SmartHomeLockNotificationType.GrantAccess, log.getNotifications().get(count - 3).getNotificationType());
		assertEquals(Common.SmartHomeLockNotificationType.RegeneratePin, log.getNotifications().get(count - 2).getNotificationType());
		assertEquals(Common.SmartHomeLockNotificationType.RevokeAccess, log.getNotifications().get(count - 1).getNotificationType());
		// The revoke is recorded with the signed-in user's name as its agent code.
		assertEquals(TestServer.USERNAME, log.getNotifications().get(count - 1).getAgentCode());

		SmartHomeGuestRevokeWs again = new SmartHomeGuestRevokeWs();
		again.revokeGuestAccess(mContext, lock, added);
		// Revoking a guest who no longer has access gives an error message rather than a second
		// revoke.
		assertEquals("This guest has no access to this lock.", again.getErrorMessage());
	}

	@Test
	public void guestWhoseAccessEndsBeforeItStartsIsRefused() throws Exception {
		SmartHomeLock lock = home().getLocks().get(0);
		SmartHomeLockGuest guest = new SmartHomeLockGuest();
		guest.setName("Sam Lee");
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 2);
		guest.setStartDate(start);
		guest.setEndDate(Calendar.getInstance());
		SmartHomeGuestAddWs add = new SmartHomeGuestAddWs();
		add.addNewGuest(mContext, lock, guest);

		assertEquals("The access must end after it starts.", add.getErrorMessage());
		// The three active guests listed in lockLogSortsGuestsAndDropsCloudActivity are still the
		// only ones, so the refused guest was not stored.
		assertEquals(3, lockLog(lock).getActiveAccessLog().size());
	}

	@Test
	public void deviceStateBatteryAndLog() throws Exception {
		ArrayList<SmartHomeDevice> devices = home().getGenericDevices();
		SmartHomeDevice dimmer = devices.get(1);
		dimmer.setLoading(true);
		SmartHomeDeviceStateGetWs state = new SmartHomeDeviceStateGetWs();
		state.getDeviceState(mContext, dimmer);
		assertEquals(Common.SmartHomeDeviceStatus.On, state.getDevice().getDeviceStatus());
		assertEquals(60, dimmer.getBrightnessLevel(), 0);
		assertFalse(dimmer.isLoading());

		dimmer.setBrightnessLevel(30.4);
		new SmartHomeDeviceStateSetWs().updateDeviceInfo(mContext, dimmer);
		SmartHomeDevice hall = devices.get(0);
		hall.setDeviceStatus(Common.SmartHomeDeviceStatus.On);
		new SmartHomeDeviceStateSetWs().updateDeviceInfo(mContext, hall);
		// Both fields are overwritten locally just before re-reading them. A brightness of 30 and
		// a hall status of On can therefore only come from what the server saved. The dimmer's
		// 30.4 comes back as 30.
		dimmer.setBrightnessLevel(0);
		new SmartHomeDeviceStateGetWs().getDeviceState(mContext, dimmer);
		hall.setDeviceStatus(Common.SmartHomeDeviceStatus.Unknown);
		new SmartHomeDeviceStateGetWs().getDeviceState(mContext, hall);
		assertEquals(30, dimmer.getBrightnessLevel(), 0);
		assertEquals(Common.SmartHomeDeviceStatus.On, hall.getDeviceStatus());

		SmartHomeDevice motion = devices.get(3);
		new SmartHomeDeviceStateGetWs().getDeviceState(mContext, motion);
		SmartHomeDeviceBatteryGetWs battery = new SmartHomeDeviceBatteryGetWs();
		battery.getBatteryStatus(mContext, motion);
		// The battery call writes into the device passed in. The state read just before it sets
		// the motion sensor's status to NoMotion.
		assertEquals(35, battery.getDevice().getBatteryStatus(), 0);
		assertEquals(Common.SmartHomeDeviceStatus.NoMotion, motion.getDeviceStatus());

		SmartHomeDeviceLogGetWs log = new SmartHomeDeviceLogGetWs();
		log.getDeviceLog(mContext, dimmer);
		// The first log entry records a state of "60%" by Riley Resident, the brightness the
		// dimmer reported when first read above.
		assertEquals("60%", log.getActivities().get(0).getState());
		assertEquals("Riley Resident", log.getActivities().get(0).getPerson());
	}

	@Test
	public void thermostatInfoAndUpdate() throws Exception {
		SmartHomeThermostat thermostat = home().getThermostats().get(0);
		SmartHomeThermostatInfoWs info = new SmartHomeThermostatInfoWs();
		info.getThermostatInfo(mContext, thermostat);
		assertEquals(22.5, info.getThermostat().getTemperature(), 0);
		assertEquals(Common.ThermostatHVACStatus.Auto, thermostat.getHVACMode());
		assertEquals(Common.ThermostatHVACStatus.Off, thermostat.getHVACState());

		thermostat.setHVACMode(Common.ThermostatHVACStatus.Cool);
		thermostat.setCoolSetPointC(21);
		new SmartHomeThermostatUpdateWs().updateThermostatInfo(mContext, thermostat);
		// The HVAC state is set to Error locally, so reading Cool afterwards shows the state came
		// from the server after the mode was set to Cool.
		thermostat.setHVACState(Common.ThermostatHVACStatus.Error);
		new SmartHomeThermostatInfoWs().getThermostatInfo(mContext, thermostat);
		assertEquals(Common.ThermostatHVACStatus.Cool, thermostat.getHVACState());
		assertEquals(Common.ThermostatFanStatus.On, thermostat.getFanState());

		thermostat.setHeatSetPointC(9.5);
		SmartHomeThermostatUpdateWs refused = new SmartHomeThermostatUpdateWs();
		refused.updateThermostatInfo(mContext, thermostat);
		// A heat set point of 9.5 is refused. The test matches only the start of the message, so
		// the range it names can change without breaking the test.
		assertTrue(refused.getErrorMessage().startsWith("The set points must be between"));
	}

	@Test
	public void refusedSignInIsATimeOut() throws Exception {
		// Signs in again with the right user name but the wrong password. The test then expects
		// the server's refusal to come back as a timeout.
		TestServer.signIn(mContext, TestServer.USERNAME, "wrong");
		SmartHomeInfoGetWs ws = home();

		assertEquals(Common.WebServiceErrorCode.TIMEOUT_ERROR, ws.getErrorCode());
		// The lock list after a failed call is empty rather than null.
		assertTrue(ws.getLocks().isEmpty());
	}
}
