/*
 * Holds the chosen pressure, altitude and temperature units and converts readings taken in
 * millibars, metres and Celsius into those units for display. Settings come either from explicit
 * values through setUnits or from SharedPreferences, where setPreferences reads the units first
 * and then rebuilds the custom scale ranges, which depend on the pressure units already being set.
 * Unit indexes select entries from parallel arrays of coefficients, string suffixes and ranges. It
 * also formats timestamps and durations.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.text.format.DateUtils;

import java.util.Calendar;

import org.zalnovio.xbalib.XBAUtility;

public class UnitsManager {
	public static class PressureRange {
		public float minValue;
		public float maxValue;
		public float tickDelta;
		public int numSections;

		public PressureRange(float min, float max, float delta, int sections) {
			minValue = min;
			maxValue = max;
			tickDelta = delta;
			numSections = sections;
		}
	}

	// ///////////////////////////////////////////////////////
	// Pressure data
	// ///////////////////////////////////////////////////////

	public int mPressureUnits = 0;
	public float mPressureOffset;

	/**
	 * Multipliers from millibars to the unit with the same index in mPressureSuffix; mBar and hPa
	 * use 1. Example: 1000 mBar in inHg (index 1) is 1000 * 0.02953 = 29.53.
	 */
	static public final float[] mPressureCoeffs = {
		0.7500638f, 0.02953f, 1, 0.000986923f, 1
	};

	public final int[] mPressureSuffix = { 
		R.string.pressure_units_mmHg,
		R.string.pressure_units_inHg, 
		R.string.pressure_units_mBar,
		R.string.pressure_units_atms,
		R.string.pressure_units_hPa };

	public boolean mIsCustomRange;
	/**
	 * Indexes 0 to 4 follow the pressure units; index 5 is the custom range, overwritten in place
	 * by setCustomRange and chosen only when mIsCustomRange is set.
	 */
	public final PressureRange[] mPressureRanges = new PressureRange[] {
			new PressureRange(710f, 810f, 10f, 100), // mmHg
			new PressureRange(26f, 33f, 1f, 70), // inHg
			new PressureRange(920f, 1080f, 20f, 80), // mBar
			new PressureRange(0.9f, 1.075f, 0.025f, 70), // atms
			new PressureRange(920f, 1080f, 20f, 80), // hPa
			new PressureRange(710f, 810f, 10f, 100), // custom
	};

	// ///////////////////////////////////////////////////////
	// Altitude data
	// ///////////////////////////////////////////////////////
	public boolean mIsAltitudeCustomRange = false;
	public final PressureRange[] mAltitudeRanges = new PressureRange[] {
		new PressureRange(-100f, 100f, 10f, 200), // default
		new PressureRange(-100f, 100f, 10f, 200), // custom
	};

	public int mAltitudeUnits = 0;
	public float mAltitudeOffset = 0;
	public final int[] mAltitudeSuffix = {
			R.string.altitude_units_m,
			R.string.altitude_units_feet,
	};

	// ///////////////////////////////////////////////////////
	// Temperature data
	// ///////////////////////////////////////////////////////
	public int mTemperatureUnits = 0;
	public final int[] mTemperatureSuffix = {
			R.string.temperature_units_c,
			R.string.temperature_units_f,
	};
	
	public final Calendar mCal = Calendar.getInstance();

	public boolean isBaseAltUnit = true;
	public float pressureFixCoeff = 1;
	
	public UnitsManager() {
		super();
		setUnits(0, 0, 0, 0, 0, false);
	}

	public UnitsManager(SharedPreferences prefs) {
		super();
		setPreferences(prefs);
	}
	
	/**
	 * Reads only the pressure units; the other units and both offsets go back to zero and
	 * landRover to false.
	 */
	public void setPressureUnits(SharedPreferences prefs) {
		int pressureUnits = XBAUtility.parseInt(
				prefs.getString("pressureUnits", "0"), 0);
		setUnits(pressureUnits, 0, 0, 0, 0, false);
	}
	
	public void setPreferences(SharedPreferences prefs) {
		setUnits(prefs);
		// Must follow setUnits because the custom pressure range is converted with the pressure
		// units just read.
		setCustomRange(prefs);
	}

	
	/**
	 * Units indexes are stored as given; later lookups index the suffix and coefficient arrays
	 * with them, so an out-of-range value throws there rather than here. landRover only selects
	 * pressureFixCoeff: 100 when true, 1 otherwise.
	 */
	public final void setUnits(int pressureUnits, float pressureOffset,
			int altitudeUnits, float altitudeOffset, int temperatureUnits,
			boolean landRover) {
		mPressureUnits = pressureUnits;
		mPressureOffset = pressureOffset;
		mAltitudeUnits = altitudeUnits;
		mAltitudeOffset = altitudeOffset;
		isBaseAltUnit = (altitudeUnits == 0);
		mTemperatureUnits = temperatureUnits;
		pressureFixCoeff   = landRover ? 100 : 1; 
	}
	
	public final void setUnits(SharedPreferences prefs) {
		setUnits(
			XBAUtility.parseInt(prefs.getString("pressureUnits", "0"), 0),
			XBAUtility.parseFloat(prefs.getString("pressureOffset", "0"), 0),
			XBAUtility.parseInt(prefs.getString("altitudeUnits", "0"), 0),
			XBAUtility.parseFloat(prefs.getString("altitudeOffset", "0"), 0),
			XBAUtility.parseInt(prefs.getString("temperatureUnits", "0"), 0),
			prefs.getBoolean("landRoverFix", false)
		);
	}
	
	public final void setCustomRange(SharedPreferences prefs) {
		mIsCustomRange = prefs.getBoolean("customRange", false);
		if (mIsCustomRange) {
			// Custom limits are read in millibars and converted to the current units. Example with
			// the defaults in mmHg: ticks every (1080 - 946) / 100 * 10 = 13.4 mBar, about 10.05
			// mmHg.
			float min = XBAUtility.parseFloat(prefs.getString("pressureMinCustom","946.0"),946f);
			float max = XBAUtility.parseFloat(prefs.getString("pressureMaxCustom","1080.0"),1080f);
			int notches = XBAUtility.parseInt(prefs.getString("notches","100"),100);
			PressureRange custom = mPressureRanges[5];
			custom.minValue = convertPressureRaw(min);
			custom.maxValue = convertPressureRaw(max) + 1e-4f;
			custom.numSections = notches;
			custom.tickDelta = convertPressureRaw((max - min)/notches*10);
		}
		
		mIsAltitudeCustomRange = prefs.getBoolean("altCustomRange", false);
		// Altitude limits are stored without unit conversion; the defaults of -100 to 100 with 100
		// notches give a tickDelta of 20.
		if (mIsAltitudeCustomRange) {
			float min = XBAUtility.parseFloat(prefs.getString("altMinCustom", "-100.0"), -100f);
			float max = XBAUtility.parseFloat(prefs.getString("altMaxCustom", "100.0"), 100f);
			int notches = XBAUtility.parseInt(prefs.getString("altNotches","100"),100);
			PressureRange custom = mAltitudeRanges[1];
			custom.minValue = min;
			custom.maxValue = max + 1e-4f;
			custom.numSections = notches;
			custom.tickDelta = (max - min)/notches*10;
		}
	}
	
	public int pressureUnits() {
		return mPressureUnits;
	}

	public float pressureOffset() {
		return mPressureOffset;
	}
	
	public float altitudeOffset() {
		return mAltitudeOffset;
	}

	public int altitudeSuffixId() {
		return mAltitudeSuffix[mAltitudeUnits];
	}

	public float convertAltitude(float meters) {
		if (isBaseAltUnit) {
			return meters;
		}
		// Converts metres to feet for any non-zero altitude units index.
		return meters * 3.28084f;
	}
	
	public int pressureSuffixId() {
		return mPressureSuffix[mPressureUnits];
	}

	public int temperatureSuffixId() {
		return mTemperatureSuffix[mTemperatureUnits];
	}

	public float temperatureToC(float temperature) {
		if (mTemperatureUnits == 0)
			return temperature;
		// Fahrenheit to Celsius, e.g. 212 gives (212 - 32) * 0.5555556 = 100.
		return (temperature - 32) * 0.5555556f;
	}
	
	public float temperatureFromC(float c) {
		if (mTemperatureUnits == 0)
			return c;
		return c * 1.8f + 32;
	}
	
	public String pressureScaleFormat() {
		if (mPressureUnits == 3) // atms
			return "%.3f";
		if (mPressureUnits == 1) // Inch Hg
			return "%.1f";
		return "%.0f";
	}

	public String pressureIndicatorFormat() {
		if (mPressureUnits == 3) // atms
			return "%.3f";
		return "%.2f";
	}

	public int pressureIndicatorPrecision() {
		if (mPressureUnits == 3) // atms
			return 3;
		if (mPressureUnits == 1) // Inch Hg
			return 2;
		return 1;
	}


	public PressureRange pressureRange() {
		return mPressureRanges[mIsCustomRange ? 5 : mPressureUnits];
	}

	/**
	 * The offset is added in millibars before scaling. Example: 1000 mBar with offset 5 in inHg
	 * gives 1005 * 0.02953 = 29.68.
	 */
	public float convertPressure(float mBar) {
		return (mBar + mPressureOffset) * mPressureCoeffs[mPressureUnits];
	}

	/**
	 * Adds no offset; setCustomRange uses it for range limits and tick spacing.
	 */
	public float convertPressureRaw(float mBar) {
		return mBar * mPressureCoeffs[mPressureUnits];
	}
	
	/**
	 * Inverse of convertPressureRaw only; the pressure offset is not removed.
	 */
	public float convertPressureToMBar(float val) {
		//Example: changing units inHg -> mBar
		// mBar = inHg/0.02953 
	    return val / mPressureCoeffs[mPressureUnits];
	}
	
	public PressureRange altitudeRange() {
		return mAltitudeRanges[mIsAltitudeCustomRange ? 1 : 0];
	}

	/**
	 * Applies the pressure offset before the standard-atmosphere formula; mAltitudeOffset is added
	 * after conversion, so it is in the display units.
	 */
	public float altitude(float mbar) {
		float meters = SensorManager.getAltitude(
				SensorManager.PRESSURE_STANDARD_ATMOSPHERE, mbar + pressureOffset() );
		return convertAltitude(meters) + mAltitudeOffset;
	}

	
	/**
	 * Uses the temperature-corrected formula against 1013.25 mBar and, unlike the one-argument
	 * form, does not add the pressure offset.
	 */
	public float altitude(float mbar, float temperature) {
		double altitudeM = barometricElevation(mbar, temperature);
		return convertAltitude((float)altitudeM) + mAltitudeOffset;
	}

	/**
	 * Example: with temperature 0 and mbar one tenth of ref, log10 is 1 and the result is 18400;
	 * equal pressures give 0.
	 */
	public static double barometricElevation(float ref, float mbar, float temperature) {
		return 18400 * (1 + temperature * 0.003665) * Math.log10(ref / mbar);
	}

	public static double barometricElevation(float mbar, float temperature) {
		return barometricElevation(1013.25f,mbar,temperature);
	}
	
	public static String timeStampToStr(Context context, long time, boolean showYear) {
		int format = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_MONTH | 
				(showYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR);
		return DateUtils.formatDateTime(context, time, format);
	}

	/**
	 * Reuses the shared mCal instance, setting and reading back the same milliseconds.
	 */
	public String timeStampToHMStr(Context context, long time) {
		mCal.setTimeInMillis(time);
		
		return DateUtils.formatDateTime(context, mCal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
	}
	
	/**
	 * Hours are shown only when non-zero. Example: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes
	 * and 5 seconds, "1:02:05"; 65,000 ms gives "01:05".
	 */
	public String timeMillisToStr(long t) {
		long seconds = (t / 1000) % 60;
		long hours = t / (60 * 60 * 1000);
		long minutes = (t / (60 * 1000) - hours * 60);
		String str = String.format("%02d:%02d", minutes, seconds);
		if (hours > 0)
			str = String.format("%d:%s", hours, str);
		return str;
	}

}
