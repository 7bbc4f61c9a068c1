package com.rensadex.xybridcommonlibrary.location;

import android.location.Location;

/**
 * Mutable holder for one reference position plus fix metadata. A new instance has every field at
 * zero and the fix type NONE.
 */
public class RXN_RefLocation_t {

    private double mLat;
    private double mLon;
    private double mAlt;
    private float mUncertainty;
    private int mTtff;
    private long mTime;
    private long mWifiScanTime;

    private RXN_PositionType mFixPositionType;
    public enum RXN_PositionType
    {
        NONE,
        GPS,
        XYBRID,
        SYNCHRO,
        NETWORK,
        SURVEY,
        TRUTH
    }

    /** Creates an Location object with zeroed data fields. */
    public RXN_RefLocation_t() {
        clear();
    }

    /**
     * Every constructor routes through here, so each field is set through its setter.
     */
    private RXN_RefLocation_t(double lat, double lon, double alt,
                              float uncertainty, RXN_PositionType fixPositionType, int ttff, long time,
                              long wifiScanTime) {
        setLat(lat);
        setLon(lon);
        setAlt(alt);
        setUncertainty(uncertainty);
        setFixPositionType(fixPositionType);
        setTtff(ttff);
        setTime(time);
        setWifiScanTime(wifiScanTime);
    }

    /**
     * Creates a location object with the give location data fields.
     * @param lat
     *      the latitude in degrees
     * @param lon
     *      longitude in degrees
     * @param alt
     *      altitude in meters
     * @param uncertainty
     *      accuracy of the location estimate in meters
     */
    public RXN_RefLocation_t(double lat, double lon, double alt, float uncertainty) {
        // Fix type is NONE; TTFF, time and Wi-Fi scan time are 0.
        this(lat, lon, alt, uncertainty, RXN_PositionType.NONE, 0, 0L, 0L);
    }

    /** Copy constructor. */
    public RXN_RefLocation_t(RXN_RefLocation_t location) {
        // Field-by-field copy, so later changes to the source do not show in the copy. location
        // must not be null.
        this(location.getLat(), location.getLon(), location.getAlt(),
                location.getUncertainty(), location.getFixPositionType(), location.getTtff(),
                location.getTime(), location.getWifiScanTime());
    }

    /**
     * Sets the location data fields to zero.
     */
    public void clear() {
        mLat = 0;
        mLon = 0;
        mAlt = 0;
        mUncertainty = 0;
        mFixPositionType = RXN_PositionType.NONE;
        mTtff = 0;
        mTime = 0;
        mWifiScanTime = 0;
    }

    /**
     * Returns true if latitude and longitude is equal 0
     */
    public boolean isEmpty() {
        // A real fix at exactly 0,0 also counts as empty. Altitude and the other fields are
        // ignored.
        return (getLat() == 0 && getLon() == 0);
    }

    /**
     * Returns the distance in meters between this location and the given other
     * location.
     *
     * @param otherLocation
     *            the other location
     * @return the distance between this location and the other
     */
    public float distanceBetween(RXN_RefLocation_t otherLocation) {
        // Location.distanceBetween writes the distance to results[0] and the bearings to [1] and
        // [2]. Only the distance is returned.
        float[] results = new float[3];
        Location.distanceBetween(getLat(), getLon(), otherLocation.getLat(),
                otherLocation.getLon(), results);
        if (results != null && results.length > 0) {
            return results[0];
        } else {
            return 0.0f;
        }
    }

    /** Returns the latitude measurement of the location. */
    public double getLat() {
        return mLat;
    }

    /**
     * Sets the latitude measurement of the location.
     *
     * @param lat
     *            latitude in degrees
     */
    public void setLat(double lat) {
        mLat = lat;
    }

    /** Returns the longitude measurement of the location. */
    public double getLon() {
        return mLon;
    }

    /**
     * Sets the longitude measurement of the location.
     *
     * @param lon
     *            longitude in degrees
     */
    public void setLon(double lon) {
        mLon = lon;
    }

    /** Returns the altitude measurement of the location. */
    public double getAlt() {
        return mAlt;
    }

    /**
     * Sets the altitude measurement of the location.
     *
     * @param alt
     *            altitude in meters
     */
    public void setAlt(double alt) {
        mAlt = alt;
    }

    /** Returns the uncertainty of the location estimate. */
    public float getUncertainty() {
        return mUncertainty;
    }

    /**
     * Sets the uncertainty of the location estimate.
     *
     * @param uncertainty
     *            the uncertainty in meters
     */
    public void setUncertainty(float uncertainty) {
        mUncertainty = uncertainty;
    }

    public RXN_PositionType getFixPositionType() { return mFixPositionType; }

    public void setFixPositionType(RXN_PositionType fixPositionType) { mFixPositionType = fixPositionType; }

    public void setTtff(int ttff)  { mTtff = ttff; }
    public int getTtff() { return mTtff; }

    public void setTime(long time)  { mTime = time; }
    public long getTime() { return mTime; }

    public void setWifiScanTime(long wifiScanTime)  { mWifiScanTime = wifiScanTime; }
    public long getWifiScanTime() { return mWifiScanTime; }

    @Override
    public boolean equals(Object another) {
        if (another == null) {
            return false;
        }
        if (another == this) {
            return true;
        }
        if (!(another instanceof RXN_RefLocation_t)) {
            return false;
        }
        RXN_RefLocation_t l = (RXN_RefLocation_t) another;
        // Floating-point fields are compared exactly, and the time and TTFF fields must match too.
        return (getLat() == l.getLat() &&
                getLon() == l.getLon() &&
                getAlt() == l.getAlt() &&
                getUncertainty() == l.getUncertainty() &&
                getFixPositionType() == l.getFixPositionType() &&
                getTtff() == l.getTtff() &&
                getTime() == l.getTime() &&
                getWifiScanTime() == l.getWifiScanTime());
    }

    @Override
    public int hashCode() {
        // Only the sum of lat, lon, alt and uncertainty is hashed, so equal objects always hash
        // alike. For example, lat 1, lon 2 and lat 2, lon 1 share a hash.
        Double d = getLat() + getLon() + getAlt() + getUncertainty();
        return d.hashCode();
    }
}
