package stub;

import org.w3c.dom.Element;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in server: the smart-home requests (locks, thermostats, switches, dimmers, sensors, lock
 * guests and logs), answered from state seeded from seed.xml's <smarthome> section. A device is
 * only its kept state: the stand-in commands no machine. Seed times are offsets from now
 * (days for guests, hours for log entries).
 */
public class SmartHome {

	private static final String LOG_DATE = "MM/dd/yyyy HH:mm:ss";
	private static final String NOTICE_DATE = "yyyy-MM-dd'T'HH:mm:ssZ";
	private static final String GUEST_DATE = "M/d/yyyy h:mm:ss aa";
	private static final String[] TYPE_CODES = {"ContactSensor:3", "Dimmer:4", "Switch:5", "Outlet:6", "MotionSensor:7", "WaterSensor:8"};

	private final List<Lock> mLocks = new ArrayList<>();
	private final List<Thermostat> mThermostats = new ArrayList<>();
	private final List<Device> mDevices = new ArrayList<>();
	private final Random mRandom = new Random();
	private int mLastGuestId;

	private static class Entry {
		String state, person, method;
		Date time;
	}

	private static class Guest {
		int id;
		String userId, name, type, email, phone, pin;
		boolean access;
		Date start, end;
	}

	private static class Notice {
		String name, personType, agent;
		int type;
		Date sent, start, end;
	}

	private static class Lock {
		String id, userId, gateway, voyagerId, state, code;
		double battery;
		final List<Guest> guests = new ArrayList<>();
		final List<Entry> activities = new ArrayList<>();
		final List<Notice> notices = new ArrayList<>();
	}

	private static class Thermostat {
		String id, userId, gateway, voyagerId, mode, fan;
		double temperature, cool, heat;
	}

	private static class Device {
		String id, userId, type, name, gateway, voyagerId, state;
		double brightness, battery;
		final List<Entry> activities = new ArrayList<>();
	}

	public SmartHome(Element seed, Session session) {
		final Element home = Seed.child(seed, "smarthome");
		for (Element e : Seed.children(home, "lock")) {
			final Lock lock = new Lock();
			lock.id = e.getAttribute("id");
			lock.userId = e.getAttribute("userId");
			lock.gateway = e.getAttribute("gateway");
			lock.voyagerId = e.getAttribute("voyagerId");
			lock.state = e.getAttribute("state");
			lock.code = e.getAttribute("code");
			lock.battery = Double.parseDouble(e.getAttribute("battery"));
			for (Element g : Seed.children(e, "guest")) {
				final Guest guest = new Guest();
				guest.id = Integer.parseInt(g.getAttribute("id"));
				guest.userId = g.getAttribute("userId");
				guest.name = g.getAttribute("name");
				guest.type = g.getAttribute("type");
				guest.email = g.getAttribute("email");
				guest.phone = g.getAttribute("phone");
				guest.pin = g.getAttribute("pin");
				guest.access = Boolean.parseBoolean(g.getAttribute("access"));
				guest.start = daysFromNow(g.getAttribute("startDays"));
				guest.end = daysFromNow(g.getAttribute("endDays"));
				lock.guests.add(guest);
				mLastGuestId = Math.max(mLastGuestId, guest.id);
			}
			lock.activities.addAll(entries(e));
			for (Element n : Seed.children(e, "notification")) {
				final Guest guest = find(lock.guests, n.getAttribute("guest"));
				lock.notices.add(notice(guest, Integer.parseInt(n.getAttribute("type")), n.getAttribute("agent"),
						hoursFromNow(n.getAttribute("hours"))));
			}
			mLocks.add(lock);
		}
		for (Element e : Seed.children(home, "thermostat")) {
			final Thermostat thermostat = new Thermostat();
			thermostat.id = e.getAttribute("id");
			thermostat.userId = e.getAttribute("userId");
			thermostat.gateway = e.getAttribute("gateway");
			thermostat.voyagerId = e.getAttribute("voyagerId");
			thermostat.mode = e.getAttribute("mode");
			thermostat.fan = e.getAttribute("fan");
			thermostat.temperature = Double.parseDouble(e.getAttribute("temperature"));
			thermostat.cool = Double.parseDouble(e.getAttribute("cool"));
			thermostat.heat = Double.parseDouble(e.getAttribute("heat"));
			mThermostats.add(thermostat);
		}
		for (Element e : Seed.children(home, "device")) {
			final Device device = new Device();
			device.id = e.getAttribute("id");
			device.userId = e.getAttribute("userId");
			device.type = e.getAttribute("type");
			device.name = e.getAttribute("name");
			device.gateway = e.getAttribute("gateway");
			device.voyagerId = e.getAttribute("voyagerId");
			device.state = e.getAttribute("state");
			device.brightness = e.hasAttribute("brightness") ? Double.parseDouble(e.getAttribute("brightness")) : 0;
			device.battery = e.hasAttribute("battery") ? Double.parseDouble(e.getAttribute("battery")) : 0;
			device.activities.addAll(entries(e));
			mDevices.add(device);
		}
	}

	public void register(Map<String, StubServer.Handler> handlers) {
		handlers.put("GetSmartHomeInfo", this::info);
		handlers.put("GetLockInformation", (request, reply) -> lock(request, reply, false));
		handlers.put("LockDoor", (request, reply) -> lock(request, reply, true));
		handlers.put("ResetLockCode", this::resetCode);
		handlers.put("GetSmartLockLog", this::lockLog);
		handlers.put("CreateGuest", this::createGuest);
		handlers.put("UpdateGuestAccessSchedule", this::updateGuest);
		handlers.put("RevokeGuestAccess", (request, reply) -> changeGuest(request, reply, 2));
		handlers.put("RegenerateGuestAccessPin", (request, reply) -> changeGuest(request, reply, 3));
		handlers.put("GetThermostatInformation", this::thermostat);
		handlers.put("SetThermostatSettings", this::setThermostat);
		handlers.put("GetDeviceState", this::deviceState);
		handlers.put("SetDeviceState", this::setDeviceState);
		handlers.put("GetDeviceBatteryStatus", this::battery);
		handlers.put("GetDeviceActivityLog", this::deviceLog);
	}

	// ---------------------------------------------------------------------------------------------
	// Home
	// ---------------------------------------------------------------------------------------------

	private void info(Request request, Xml reply) {
		reply.open("Locks");
		for (Lock lock : mLocks) {
			reply.open("Lock").leaf("UserId", lock.userId).leaf("LockId", lock.id).leaf("LockGateway", lock.gateway)
					.leaf("LockVoyagerId", lock.voyagerId).close();
		}
		reply.close().open("Thermostats");
		for (Thermostat thermostat : mThermostats) {
			reply.open("Thermostat").leaf("UserId", thermostat.userId).leaf("ThermostatId", thermostat.id)
					.leaf("ThermostatGateway", thermostat.gateway).leaf("ThermostatVoyagerId", thermostat.voyagerId).close();
		}
		reply.close().open("GenericDevices");
		for (Device device : mDevices) {
			reply.open("GenericDevice").leaf("UserId", device.userId).leaf("DeviceType", device.type).leaf("DeviceId", device.id)
					.leaf("DeviceName", device.name).leaf("DeviceGateway", device.gateway).leaf("DeviceVoyagerId", device.voyagerId).close();
		}
		reply.close();
	}

	// ---------------------------------------------------------------------------------------------
	// Locks and their guests
	// ---------------------------------------------------------------------------------------------

	private Lock findLock(Request request, Xml reply) {
		for (Lock lock : mLocks) {
			if (lock.id.equals(request.get("DeviceId"))) {
				return lock;
			}
		}
		reply.leaf("ErrorMessage", "This lock is not connected to your home.");
		return null;
	}

	/** LockDoor turns the lock to its other state. */
	private void lock(Request request, Xml reply, boolean toggle) {
		final Lock lock = findLock(request, reply);
		if (lock == null) {
			return;
		}
		if (toggle) {
			lock.state = lock.state.equals("Locked") ? "Unlocked" : "Locked";
		}
		reply.leaf("LockState", lock.state).leaf("LockBatteryStatus", lock.battery);
	}

	private void resetCode(Request request, Xml reply) {
		final Lock lock = findLock(request, reply);
		if (lock == null) {
			return;
		}
		lock.code = newCode(lock.code);
		reply.leaf("LockCode", lock.code);
	}

	private void lockLog(Request request, Xml reply) {
		final Lock lock = findLock(request, reply);
		if (lock == null) {
			return;
		}
		reply.open("AccessPermissionLogs");
		for (Guest guest : lock.guests) {
			reply.open("AccessPermissionLog").leaf("hMy", guest.id).leaf("Name", guest.name).leaf("Type", guest.type)
					.leaf("Access", guest.access).leaf("PhoneNumber", guest.phone).leaf("Email", guest.email)
					.leaf("dtAccessStart", format(guest.start, LOG_DATE)).leaf("dtAccessEnd", format(guest.end, LOG_DATE))
					.leaf("IoTUserID", guest.userId).close();
		}
		reply.close().open("ActivityLogs");
		for (Entry entry : lock.activities) {
			reply.open("ActivityLog").leaf("sFieldState", entry.state).leaf("PersonName", entry.person).leaf("sKey", entry.method)
					.leaf("sTime", format(entry.time, LOG_DATE)).close();
		}
		reply.close().open("NotificationLogs");
		for (Notice notice : lock.notices) {
			reply.open("NotificationLog").leaf("Name", notice.name).leaf("SentDate", format(notice.sent, NOTICE_DATE))
					.leaf("IoTAccessType", notice.type).leaf("PersonType", notice.personType)
					.leaf("StartDate", format(notice.start, NOTICE_DATE)).leaf("EndDate", format(notice.end, NOTICE_DATE))
					.leaf("AgentName", notice.agent).close();
		}
		reply.close();
	}

	/** A new visitor with a new PIN; the PIN goes to the guest, never back to the app. */
	private void createGuest(Request request, Xml reply) {
		final Lock lock = findLock(request, reply);
		if (lock == null || !checkGuest(request, reply)) {
			return;
		}
		for (Guest other : lock.guests) {
			if (other.access && other.email.equalsIgnoreCase(request.get("GuestEmail"))) {
				reply.leaf("ErrorMessage", "A guest with this email already has access to this lock.");
				return;
			}
		}
		final Guest guest = new Guest();
		guest.id = ++mLastGuestId;
		guest.userId = "IOT-" + guest.id;
		guest.type = "Visitor";
		guest.access = true;
		guest.pin = newCode("");
		setGuest(guest, request);
		lock.guests.add(guest);
		lock.notices.add(notice(guest, 1, request.get("username"), new Date()));
	}

	private void updateGuest(Request request, Xml reply) {
		final Lock lock = findLock(request, reply);
		final Guest guest = lock == null ? null : findGuest(lock, request, reply);
		if (guest != null && checkGuest(request, reply)) {
			setGuest(guest, request);
		}
	}

	/** Type 2 revokes the guest's access, type 3 gives the guest a new PIN; both are logged. */
	private void changeGuest(Request request, Xml reply, int type) {
		final Lock lock = findLock(request, reply);
		final Guest guest = lock == null ? null : findGuest(lock, request, reply);
		if (guest == null) {
			return;
		}
		if (!guest.access) {
			reply.leaf("ErrorMessage", "This guest has no access to this lock.");
			return;
		}
		if (type == 2) {
			guest.access = false;
		} else {
			guest.pin = newCode(guest.pin);
		}
		lock.notices.add(notice(guest, type, request.get("username"), new Date()));
	}

	private Guest findGuest(Lock lock, Request request, Xml reply) {
		final Guest guest = find(lock.guests, request.get("UserId"));
		if (guest == null) {
			reply.leaf("ErrorMessage", "This guest is not on this lock.");
		}
		return guest;
	}

	private static Guest find(List<Guest> guests, String userId) {
		for (Guest guest : guests) {
			if (guest.userId.equals(userId)) {
				return guest;
			}
		}
		return null;
	}

	private static boolean checkGuest(Request request, Xml reply) {
		final Date start = parseGuestDate(request.get("AccessFromDate"));
		final Date end = parseGuestDate(request.get("AccessToDate"));
		String error = null;
		if (request.get("GuestName").trim().isEmpty()) {
			error = "The guest's name is missing.";
		} else if (start == null || end == null) {
			error = "The access dates are missing.";
		} else if (!end.after(start)) {
			error = "The access must end after it starts.";
		} else if (!end.after(new Date())) {
			error = "The access must end in the future.";
		}
		if (error != null) {
			reply.leaf("ErrorMessage", error);
		}
		return error == null;
	}

	private static void setGuest(Guest guest, Request request) {
		guest.name = request.get("GuestName");
		guest.email = request.get("GuestEmail");
		guest.phone = request.get("GuestPhone");
		guest.start = parseGuestDate(request.get("AccessFromDate"));
		guest.end = parseGuestDate(request.get("AccessToDate"));
	}

	private static Notice notice(Guest guest, int type, String agent, Date sent) {
		final Notice notice = new Notice();
		notice.name = guest.name;
		notice.personType = guest.type;
		notice.type = type;
		notice.agent = agent;
		notice.sent = sent;
		notice.start = guest.start;
		notice.end = guest.end;
		return notice;
	}

	/** A six-digit code other than the old one. */
	private String newCode(String old) {
		String code;
		do {
			code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
		} while (code.equals(old));
		return code;
	}

	// ---------------------------------------------------------------------------------------------
	// Thermostats (degrees Celsius)
	// ---------------------------------------------------------------------------------------------

	private Thermostat findThermostat(Request request, Xml reply) {
		for (Thermostat thermostat : mThermostats) {
			if (thermostat.id.equals(request.get("DeviceId"))) {
				return thermostat;
			}
		}
		reply.leaf("ErrorMessage", "This thermostat is not connected to your home.");
		return null;
	}

	/** What the unit does follows its mode, the room temperature and the set points. */
	private void thermostat(Request request, Xml reply) {
		final Thermostat t = findThermostat(request, reply);
		if (t == null) {
			return;
		}
		String state = "Off";
		if ((t.mode.equals("Heat") || t.mode.equals("Auto")) && t.heat > t.temperature) {
			state = "Heat";
		} else if ((t.mode.equals("Cool") || t.mode.equals("Auto")) && t.cool < t.temperature) {
			state = "Cool";
		}
		reply.leaf("Temperature", t.temperature).leaf("CoolSetPoint", t.cool).leaf("HeatSetPoint", t.heat)
				.leaf("HVACMode", t.mode).leaf("HVACState", state).leaf("FanMode", t.fan)
				.leaf("FanState", state.equals("Off") ? t.fan : "On");
	}

	private void setThermostat(Request request, Xml reply) {
		final Thermostat t = findThermostat(request, reply);
		if (t == null) {
			return;
		}
		final double cool = parse(request.get("CoolSetPoint"));
		final double heat = parse(request.get("HeatSetPoint"));
		if (!request.get("HVACMode").matches("Off|Heat|Cool|Auto") || !request.get("FanMode").matches("On|Auto|Circulate")) {
			reply.leaf("ErrorMessage", "The thermostat does not support this mode.");
		} else if (cool < 10 || cool > 32 || heat < 10 || heat > 32 || (request.get("HVACMode").equals("Auto") && heat > cool)) {
			reply.leaf("ErrorMessage", "The set points must be between 10 and 32 °C, heating below cooling.");
		} else {
			t.mode = request.get("HVACMode");
			t.fan = request.get("FanMode");
			t.cool = cool;
			t.heat = heat;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Switches, dimmers and sensors
	// ---------------------------------------------------------------------------------------------

	private Device findDevice(Request request, Xml reply) {
		for (Device device : mDevices) {
			if (device.id.equals(request.get("DeviceId")) && request.get("DeviceType").equals(typeCode(device.type))) {
				return device;
			}
		}
		reply.leaf("ErrorMessage", "This device is not connected to your home.");
		return null;
	}

	private static String typeCode(String type) {
		for (String code : TYPE_CODES) {
			if (code.startsWith(type + ":")) {
				return code.substring(type.length() + 1);
			}
		}
		return "";
	}

	private void deviceState(Request request, Xml reply) {
		final Device device = findDevice(request, reply);
		if (device != null) {
			reply.leaf("State", device.state).leaf("Brightness", device.brightness);
		}
	}

	/** Only switches and dimmers (and outlets) take commands; a dimmer keeps its brightness. */
	private void setDeviceState(Request request, Xml reply) {
		final Device device = findDevice(request, reply);
		if (device == null) {
			return;
		}
		if (!device.type.matches("Switch|Dimmer|Outlet")) {
			reply.leaf("ErrorMessage", "This device can't be switched.");
			return;
		}
		device.state = request.get("DeviceState").equals("On") ? "On" : "Off";
		if (device.type.equals("Dimmer")) {
			device.brightness = parse(request.get("DeviceBrightness"));
		}
	}

	private void battery(Request request, Xml reply) {
		final Device device = findDevice(request, reply);
		if (device != null) {
			reply.leaf("BatteryStatus", device.battery);
		}
	}

	private void deviceLog(Request request, Xml reply) {
		final Device device = findDevice(request, reply);
		if (device == null) {
			return;
		}
		reply.open("ActivityLogs");
		for (Entry entry : device.activities) {
			reply.open("ActivityLog").leaf("State", entry.state).leaf("PersonName", entry.person).leaf("Method", entry.method)
					.leaf("ActivityTime", format(entry.time, LOG_DATE)).close();
		}
		reply.close();
	}

	// ---------------------------------------------------------------------------------------------
	// Values
	// ---------------------------------------------------------------------------------------------

	private static List<Entry> entries(Element parent) {
		final List<Entry> entries = new ArrayList<>();
		for (Element a : Seed.children(parent, "activity")) {
			final Entry entry = new Entry();
			entry.state = a.getAttribute("state");
			entry.person = a.getAttribute("person");
			entry.method = a.getAttribute("method");
			entry.time = hoursFromNow(a.getAttribute("hours"));
			entries.add(entry);
		}
		return entries;
	}

	private static Date daysFromNow(String days) {
		return hoursFromNow(String.valueOf(Integer.parseInt(days) * 24));
	}

	private static Date hoursFromNow(String hours) {
		return new Date(System.currentTimeMillis() + Long.parseLong(hours) * 3600000L);
	}

	private static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** US form only: a marker written as "p.m." is not read. */
	private static Date parseGuestDate(String text) {
		try {
			return new SimpleDateFormat(GUEST_DATE, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	private static double parse(String number) {
		try {
			return Double.parseDouble(number.replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
