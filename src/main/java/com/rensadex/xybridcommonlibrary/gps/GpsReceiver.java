/*
 * Tracks fixes from the platform GPS provider and hands each new fix to callers once. The caller
 * calls enable() and then start(). start() registers a location listener and a GPS status listener
 * with LocationManager. Each location callback overwrites the single shared mRxLocation, sets
 * mLocationAvail, and broadcasts XYBRID_GPS_AVAILABLE. getLocation() then returns a copy and
 * clears the flag. Status and provider callbacks wipe mRxLocation when the receiver goes out of
 * service. The GPS first-fix event records the time to first fix, which is stamped into later
 * fixes. stop() removes both listeners, and disable() stops the receiver first.
 */
package com.rensadex.xybridcommonlibrary.gps;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;

public class GpsReceiver {

    private static final String TAG = "GpsReceiver";

    /**
     * Kept only so the location listener can send the availability broadcast.
     */
    private Context mContext = null;
    private boolean mEnabled = false;
    private boolean mStarted = false;
    private LocationManager mLocationManager = null;
    /**
     * Time to first fix reported by the last GPS_EVENT_FIRST_FIX. It is reset to 0 by start(), so
     * fixes that arrive before that event carry 0.
     */
    private int mGpsTtff = 0;
    /**
     * One-shot flag: set by each onLocationChanged and cleared by the next getLocation(), so a fix
     * is handed out at most once.
     */
    private boolean mLocationAvail = false;

    /**
     * The only location instance. Every fix overwrites it in place, and status changes clear it.
     * That is why getLocation() returns a copy rather than this object.
     */
    RXN_RefLocation_t mRxLocation;
    /**
     * Device wall-clock milliseconds at which the last fix was stored. It is zeroed when
     * getLocation() finds no unread fix.
     */
    private long mCollectionTime = 0L;
    /**
     * Last provider status seen from the callbacks, starting at TEMPORARILY_UNAVAILABLE.
     */
    private int mGpsStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;

    public static final String XYBRID_GPS_AVAILABLE = "com.rensadex.xybridclientlibrary.GPS_AVAILABLE";

    /**
     * Built once and reused for every broadcast.
     */
    private Intent mGpsAvailableIntent = new Intent(XYBRID_GPS_AVAILABLE);


    /**
     * Return the last known location from the GPS receiver and clears it on read.
     * If a valid location cannot be found, null will be returned.
     */
    public RXN_RefLocation_t getLocation() {
        // Example: two fixes arrive before any read. The first call returns a copy of the second
        // fix, and the next call returns null and zeroes the collection time.
        if(mLocationAvail) {
            mLocationAvail = false;
            return (new RXN_RefLocation_t(mRxLocation));
        }
        mCollectionTime = 0L;
        return null;
    }

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged");

            // Get the location information from GPS.
            Log.d(TAG, "Getting location fix data from GPS");
            // The fields are written one by one into the shared object. The fix time comes from
            // the Location itself, while the collection time below comes from the device clock.
            mRxLocation.setFixPositionType(RXN_RefLocation_t.RXN_PositionType.GPS);
            mRxLocation.setLat(location.getLatitude());
            mRxLocation.setLon(location.getLongitude());
            mRxLocation.setAlt(location.getAltitude());
            mRxLocation.setUncertainty(location.getAccuracy());
            mRxLocation.setTtff(mGpsTtff);
            mRxLocation.setTime(location.getTime());
            mCollectionTime = System.currentTimeMillis();

            // We have location data.
            mLocationAvail = true;

            // Dump to app log for debug.
            Log.d(TAG, "Lat = " + Double.toString(mRxLocation.getLat()));
            Log.d(TAG, "Lon = " + Double.toString(mRxLocation.getLon()));
            Log.d(TAG, "Alt = " + Double.toString(mRxLocation.getAlt()));
            Log.d(TAG, "Uncertainty = " + Float.toString(mRxLocation.getUncertainty()));
            Log.d(TAG, "TTFF = " + Integer.toString(mRxLocation.getTtff()));

            // The flag is set before broadcasting, so a receiver that calls getLocation() on this
            // intent finds the fix.
            mContext.sendBroadcast(mGpsAvailableIntent);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged");
            mGpsStatus = status;
            // Both OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE wipe the stored position back to
            // zeros with type NONE.
            if( mGpsStatus != LocationProvider.AVAILABLE ) {
                Log.d(TAG, "mGpsStatus != LocationProvider.AVAILABLE");
                mRxLocation.clear();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled");
            mRxLocation.clear();
            mGpsStatus = LocationProvider.OUT_OF_SERVICE;
        }
    };

    private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
            Log.d(TAG, "onGpsStatusChanged");

            // With a null argument, the platform allocates a fresh GpsStatus snapshot on each
            // event.
            GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
            if( event == GpsStatus.GPS_EVENT_FIRST_FIX ) {
                Log.d(TAG, "GPS_EVENT_FIRST_FIX");
                Log.d(TAG, "Updating GPS TTFF");
                // The platform reports this value in milliseconds.
                mGpsTtff = gpsStatus.getTimeToFirstFix();
                Log.d(TAG, "mGpsTtff = " + Integer.toString(mGpsTtff));
            }
            else if( event == GpsStatus.GPS_EVENT_STOPPED ) {
                Log.d(TAG, "GPS_EVENT_STOPPED");
                mRxLocation.clear();
                mGpsStatus = LocationProvider.OUT_OF_SERVICE;
            }
        }
    };

    /**
     * Only looks up LocationManager and allocates the location holder. Nothing is registered until
     * enable() and start().
     */
    public GpsReceiver(Context context) {
        Log.d(TAG, "Creating Location Service");

        mContext = context;

        // Get API access to GPS receiver location info.
        mLocationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

        // Create the object that holds GPS location info.
        mRxLocation = new RXN_RefLocation_t();
    }

    public void enable() {
        mEnabled = true;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void disable() {
        // Stop the receiver first if it is running
        if(isStarted()) {
            stop();
        }
        mEnabled = false;
    }

    public void start() {

        // Ignored unless enabled and not already running, so repeated calls never register the
        // listeners twice.
        if( !isStarted() && isEnabled() ) {

            Log.d(TAG, "GPS Receiver Started");
            mStarted = true;

            // Refresh the data we have collected.
            mGpsTtff = 0;
            mRxLocation.clear();

            // A minimum time of 0 ms and a minimum distance of 0 m ask for every update the
            // provider produces. Without location permission the platform throws SecurityException
            // here.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, mLocationListener);
            mLocationManager.addGpsStatusListener(mGpsStatusListener);
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void stop() {

        // Leaves mEnabled untouched, so start() can resume later without enable().
        if( mStarted ) {

            Log.d(TAG, "GPS Receiver Stopped");
            mStarted = false;

            mLocationManager.removeGpsStatusListener(mGpsStatusListener);
            mLocationManager.removeUpdates(mLocationListener);
        }
    }
    
    /**
     * Returns 0 until a fix arrives, and again after a getLocation() call that found no new fix.
     */
    public long getCollectionTime() {
    	return mCollectionTime;
    }
}
