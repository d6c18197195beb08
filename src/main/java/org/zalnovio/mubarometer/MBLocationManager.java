/*
 * Tracks location and altitude for one listener. start prefers the network provider and falls back
 * to GPS, then replays the last known fix as an archived value. It then requests updates every
 * second, and with GPS also registers for NMEA sentences. After the first live fix that has an
 * altitude, the interval rises to 20 s. When NMEA is in use, altitude comes only from $GPGGA
 * sentences. pause, resume and stop remove or re-add these registrations, and a disabled provider
 * notifies the listener and stops.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.zalnovio.xbalib.XBAUtility;

public class MBLocationManager implements LocationListener, GpsStatus.NmeaListener {
    public interface MBLocationManagerListener {
        void onAltitudeChanged(float newAltitude, boolean fromArchive);
        void onLocationChanged(Location newLocation);
        void onProviderDisable(String provider);
    }
    public final MBLocationManagerListener mListener;
    public Context mContext;
    public LocationManager mLocationManager = null;
    public String mLocationProvider = null;
    public boolean mIsGPS;
    public boolean isNmeaUsed = false;
    public Location mLastLocation = null;
    /**
     * -1000 means no NMEA altitude since start; altitude() then falls back to the last fix.
     */
    public float mLastAltitude = -1000f;
    public int mSatellitesNumber = 0;
    public boolean mIsSavedValue = false;
    /**
     * 1000 marks that no live fix with altitude has been seen since start.
     */
    public long mUpdateInterval = 1000;
    public boolean isLocationMode = false;

    public MBLocationManager(MBLocationManagerListener listener) {
        mListener = listener;
    }

    public MBLocationManager(boolean isLocationMode, MBLocationManagerListener listener) {
        mListener = listener;
        this.isLocationMode = isLocationMode;
    }

    public boolean start(Context context) {
        mIsGPS = false;
        isNmeaUsed = false;
        this.mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is used only when the network provider is disabled.
        mLocationProvider = LocationManager.NETWORK_PROVIDER;
        if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mIsGPS = true;
            mLocationProvider = LocationManager.GPS_PROVIDER;
        }

        // With the chosen provider off, the manager is cleared, isActive() reports false and no
        // updates are requested.
        if (!mLocationManager.isProviderEnabled(mLocationProvider)) {
            mLocationProvider = null;
            mLocationManager = null;
            return false;
        }

        mLastAltitude = -1000f;
        mSatellitesNumber = 0;
        // The last known fix is delivered with fromArchive true. The mIsSavedValue flag makes it
        // skip the interval change below, and is cleared after it, with or without an altitude.
        final Location savedLocation = mLocationManager.getLastKnownLocation(mLocationProvider);
        if (savedLocation != null) {
            mIsSavedValue = true;
            onLocationChanged(savedLocation);
            mIsSavedValue = false;
        }
        // The interval is reset after the replay, so the first live fix with altitude triggers the
        // switch to 20 s.
        mUpdateInterval = 1000;

        // The same lock guards stop() clearing the manager, so nothing registers against an
        // already stopped instance.
        synchronized (this) {
            if (mLocationManager != null) {
                mLocationManager.requestLocationUpdates(mLocationProvider, mUpdateInterval, 5, this);
                // isNmeaUsed records whether registration succeeded; it decides whether fixes
                // report altitude.
                if (mIsGPS)
                    isNmeaUsed = mLocationManager.addNmeaListener(this);
            }
        }
        return true;
    }

    /**
     * After the registrations are removed, the manager is cleared under the lock, so resume() does
     * nothing until start() runs again.
     */
    public void stop() {
        pause();
        isNmeaUsed = false;
        synchronized (this) {
            mLocationManager = null;
            mLocationProvider = null;
        }
    }

    /**
     * The manager and provider are kept so that resume() can re-register.
     */
    public void pause() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
            if (isNmeaUsed)
                mLocationManager.removeNmeaListener(this);
        }
    }

    public void resume() {
        if (mLocationManager != null && mLocationProvider != null) {
            // Resuming uses 20 s directly, whatever the current interval is.
            mLocationManager.requestLocationUpdates(mLocationProvider, 20 * 1000, 5, this);
            if (isNmeaUsed)
                mLocationManager.addNmeaListener(this);
        }
    }

    public boolean isActive() { return mLocationManager != null; }
    public String locationProvider() { return mLocationProvider; }
    public Location location() { return mLastLocation; }
    public int satellitesNumber() { return mSatellitesNumber; }
    /**
     * Needs either an NMEA altitude or a stored fix, since mLastLocation is null until a fix with
     * altitude arrives.
     */
    public float altitude() { return mLastAltitude > -1000f ? mLastAltitude : (float) mLastLocation.getAltitude(); }

    @Override
    public void onLocationChanged(Location location) {
        //In location mode, pass every location to the listener
        if (isLocationMode)
            mListener.onLocationChanged(location);

        // Fixes without altitude are neither stored nor passed on, apart from the location-mode
        // callback.
        if (location.hasAltitude()) {
            mLastLocation = location;
            // With NMEA in use, altitude events come only from onNmeaReceived.
            if (!isNmeaUsed)
                mListener.onAltitudeChanged((float) location.getAltitude(), mIsSavedValue);

            // An archived fix returns here, leaving the interval at 1000 for the first live fix.
            if (mIsSavedValue) {
                mIsSavedValue = false;
                return;
            }

            //Only the first time set the update interval to 20 secs
            if (mUpdateInterval == 1000) {
                // Set before re-registering, so later fixes skip this block.
                mUpdateInterval = 20000;

                try {
                    LocationManager locationManager;
                    // The manager is read under the lock; if stop() has already cleared it,
                    // nothing is re-registered.
                    synchronized (this) {
                        locationManager = mLocationManager;
                        if (locationManager == null)
                            return;
                    }

                    locationManager.removeUpdates(this);
                    mLocationManager.requestLocationUpdates(mLocationProvider, mUpdateInterval, 5, this);
                } catch (Exception e) {
                    if (mContext != null)
                        XBAUtility.logException(mContext, e, null);
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // The listener is told before stop() clears the state.
        mListener.onProviderDisable(provider);
        stop();
    }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        //Altitude is taken from $GPGGA sentences: index 7 holds the number of satellites,
        //index 9 the altitude. It is used only with at least 7 satellites
        if (nmea.startsWith("$GPGGA")) {
            try {
                String[] values = nmea.split(",");
                // For example, a satellite field of "08" gives 8, so the altitude in values[9] is
                // taken; "06" is ignored and the previous values stay. Unparsable numbers are
                // silently skipped.
                if (!values[9].isEmpty() && !values[7].isEmpty()) {
                    int sats = Integer.parseInt(values[7]);
                    if (sats >= 7) {
                        mSatellitesNumber = sats;
                        mLastAltitude = Float.parseFloat(values[9]);
                        mListener.onAltitudeChanged(mLastAltitude, false);
                    }
                }
            } catch (NumberFormatException e) { }
        }
    }
}
