package com.rensadex.xybridcommonlibrary.measurements;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;

import java.util.ArrayList;
import java.util.List;

/**
 * High-level form of measurement information: a collection time, a location,
 * and lists of radio information collected at that location.
 */
public class RawMeasurement
{
    private static final String TAG = "RawMeasurement";

    // Collected time for this set of measurements:
    private long mUtc = 0;

    // Location for this measurement set; all measurements in this set were
    // collected at this location:
    private RXN_RefLocation_t mLocation = null;

    // List of lists that each hold an individual type of radio information objects.
    private List<List<RadioInfo>> mRadioInfoLists = null;

    public RawMeasurement()
    {
        // clear() guarantees a non-null location and list from construction on.
        clear();
    }

    public void clear()
    {
        mUtc = 0;
        // New objects are created rather than emptying the old ones, so references handed out
        // earlier are left untouched.
        mLocation = new RXN_RefLocation_t();
        mRadioInfoLists = new ArrayList<List<RadioInfo>>();
    }

    public void setUtc(long utc)
    {
        mUtc = utc;
    }

    public long getUtc()
    {
        return mUtc;
    }

    public void setLocation(RXN_RefLocation_t location)
    {
        // The given object is stored, not a copy, and null is accepted.
        mLocation = location;
    }

    public RXN_RefLocation_t getLocation()
    {
        return mLocation;
    }

    public void addRadioInfoList(List<RadioInfo> infoList)
    {
        // The list is added by reference, and null or empty lists are not rejected.
        // MeasurementDatabase only adds non-empty ones.
        mRadioInfoLists.add(infoList);
    }

    public List<List<RadioInfo>> getRadioInfoLists()
    {
        // This returns the internal list, so changes to it alter this measurement.
        return mRadioInfoLists;
    }
}
