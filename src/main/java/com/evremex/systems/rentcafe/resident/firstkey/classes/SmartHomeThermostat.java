/*
 * Holds one thermostat's readings, set points and HVAC and fan status as a serializable bean. The
 * HVAC mode and state share the ThermostatHVACStatus enum, and the fan mode and state share
 * ThermostatFanStatus, so the asked-for value and the actual one can be compared directly. Until
 * they are set, both HVAC fields read Error and both fan fields read Unknown, and all temperatures
 * read 0.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;

/**
 * A thermostat of the resident's unit. Temperatures are in degrees Celsius; a set point of 0 or
 * less means none is set.
 */
public class SmartHomeThermostat implements Serializable {

	/**
	 * Fixed so that serialized copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String mUserId = "";
	private String mThermostatId = "";
	private String mThermostatGateway = "";
	private String mThermostatVoyagerId = "";
	private boolean mIsLoading = false;
	/**
	 * Degrees Celsius. 0 is both the starting value and a real reading, so this field alone does
	 * not show whether a reading has arrived.
	 */
	private double mTemperature = 0;
	/**
	 * By the class rule, 0 or less means no set point, so a new thermostat has neither. For
	 * example, cool 24 with heat 0 has only a cooling target.
	 */
	private double mCoolSetPointC = 0;
	private double mHeatSetPointC = 0;
	/**
	 * Error, not a real mode, until set, so a thermostat never filled from the server does not
	 * look as if it were off or heating.
	 */
	private Common.ThermostatHVACStatus mHVACMode = Common.ThermostatHVACStatus.Error;
	private Common.ThermostatHVACStatus mHVACState = Common.ThermostatHVACStatus.Error;
	/**
	 * Unknown until set, like the fan state below.
	 */
	private Common.ThermostatFanStatus mFanMode = Common.ThermostatFanStatus.Unknown;
	private Common.ThermostatFanStatus mFanState = Common.ThermostatFanStatus.Unknown;

	public String getUserId() { return mUserId; }
	public void setUserId(String userId) { mUserId = userId; }

	public String getThermostatId() { return mThermostatId; }
	public void setThermostatId(String thermostatId) { mThermostatId = thermostatId; }

	public String getThermostatGateway() { return mThermostatGateway; }
	public void setThermostatGateway(String thermostatGateway) { mThermostatGateway = thermostatGateway; }

	public void setThermostatVoyagerId(String thermostatVoyagerId) { mThermostatVoyagerId = thermostatVoyagerId; }

	public boolean isLoading() { return mIsLoading; }
	/**
	 * Named setIsLoading, unlike setLoading on the device and lock beans; nothing here clears the
	 * flag again.
	 */
	public void setIsLoading(boolean isLoading) { mIsLoading = isLoading; }

	public double getTemperature() { return mTemperature; }
	public void setTemperature(double temperature) { mTemperature = temperature; }

	public double getCoolSetPointC() { return mCoolSetPointC; }
	public void setCoolSetPointC(double coolSetPointC) { mCoolSetPointC = coolSetPointC; }

	public double getHeatSetPointC() { return mHeatSetPointC; }
	public void setHeatSetPointC(double heatSetPointC) { mHeatSetPointC = heatSetPointC; }

	/** The mode the resident asked for. */
	public Common.ThermostatHVACStatus getHVACMode() { return mHVACMode; }
	public void setHVACMode(Common.ThermostatHVACStatus hvacMode) { mHVACMode = hvacMode; }

	/** What the unit is doing now. */
	public Common.ThermostatHVACStatus getHVACState() { return mHVACState; }
	public void setHVACState(Common.ThermostatHVACStatus hvacState) { mHVACState = hvacState; }

	public Common.ThermostatFanStatus getFanMode() { return mFanMode; }
	public void setFanMode(Common.ThermostatFanStatus fanMode) { mFanMode = fanMode; }

	public Common.ThermostatFanStatus getFanState() { return mFanState; }
	public void setFanState(Common.ThermostatFanStatus fanState) { mFanState = fanState; }
}
