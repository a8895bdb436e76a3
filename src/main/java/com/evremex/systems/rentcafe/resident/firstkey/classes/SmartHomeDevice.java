/*
 * Holds one smart-home device's identity and its last known state as a plain serializable bean.
 * Every field starts non-null (empty strings, Outlet, Unknown status, zero levels, not loading),
 * so a new device can be read before any setter runs. Setters store what they are given without
 * checks or conversion.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;

/**
 * A sensor, dimmer, switch or outlet of the resident's unit, with its last known state. A type
 * the server names in no other way stays Outlet.
 */
public class SmartHomeDevice implements Serializable {

	/**
	 * Fixed so that serialized copies still deserialize after compatible field changes; changing
	 * it makes copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String mUserId = "";
	private String mDeviceId = "";
	private String mGatewayId = "";
	private String mDeviceName = "";
	private String mDeviceVoyagerId = "";
	private Common.SmartHomeDeviceType mDeviceType = Common.SmartHomeDeviceType.Outlet;
	/**
	 * Unknown until a status is set, so a freshly built device never shows as on or off by
	 * default.
	 */
	private Common.SmartHomeDeviceStatus mDeviceStatus = Common.SmartHomeDeviceStatus.Unknown;
	/**
	 * Zero until set: a device that was never given a level reads as fully dimmed, not as unknown.
	 */
	private double mBrightnessLevel = 0;
	private double mBatteryStatus = 0;
	/**
	 * Nothing in this class sets or clears the flag; whoever sets it while a request runs must
	 * clear it again.
	 */
	private boolean mIsLoading = false;

	public String getUserId() { return mUserId; }
	public void setUserId(String userId) { mUserId = userId; }

	public String getDeviceId() { return mDeviceId; }
	public void setDeviceId(String deviceId) { mDeviceId = deviceId; }

	public String getGatewayId() { return mGatewayId; }
	public void setGatewayId(String gatewayId) { mGatewayId = gatewayId; }

	public String getDeviceName() { return mDeviceName; }
	public void setDeviceName(String deviceName) { mDeviceName = deviceName; }

	public void setDeviceVoyagerId(String deviceVoyagerId) { mDeviceVoyagerId = deviceVoyagerId; }

	public Common.SmartHomeDeviceType getDeviceType() { return mDeviceType; }
	public void setDeviceType(Common.SmartHomeDeviceType deviceType) { mDeviceType = deviceType; }

	public Common.SmartHomeDeviceStatus getDeviceStatus() { return mDeviceStatus; }
	public void setDeviceStatus(Common.SmartHomeDeviceStatus deviceStatus) { mDeviceStatus = deviceStatus; }

	/** Dimmer brightness in percent. */
	public double getBrightnessLevel() { return mBrightnessLevel; }
	public void setBrightnessLevel(double brightnessLevel) { mBrightnessLevel = brightnessLevel; }

	/** Sensor battery level in percent. */
	public double getBatteryStatus() { return mBatteryStatus; }
	public void setBatteryStatus(double batteryStatus) { mBatteryStatus = batteryStatus; }

	public boolean isLoading() { return mIsLoading; }
	public void setLoading(boolean isLoading) { mIsLoading = isLoading; }
}
