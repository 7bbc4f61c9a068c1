/*
 * Checks that the measurement store round-trips locations and radio readings. Each test opens a
 * database on the Robolectric application context before it runs and closes it afterwards. A
 * measurement is added as a location plus a cell list and an optional Wi-Fi list. It is read back
 * either whole through fetchMeasurements or row by row through the per-radio cursors, whose
 * current row feeds fetchRadioInfo, fetchLocation and fetchUtc. Other tests cover refusing empty
 * or null locations, behaviour after close and reopen, and wiping with deleteDatabase.
 */
package com.rensadex.xybridcommonlibrary.measurements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementDatabaseTest {
    private MeasurementDatabase mDatabase;
    private RXN_RefLocation_t mFirst;
    private RXN_RefLocation_t mSecond;
    /**
     * Two access points with different addresses, so the fetched Wi-Fi list and the Wi-Fi cursor
     * must each yield two entries.
     */
    private final List<RadioInfo> mWifi = Arrays.<RadioInfo>asList(
            new WifiRadioInfo("00:11:22:33:44:55", -60, 54, "home", "N"),
            new WifiRadioInfo("66:77:88:99:aa:bb", -80, 0, "cafe", "G"));
    /**
     * A single GSM cell; its 3 and -70 are read back through getTa and getRxLev.
     */
    private final List<RadioInfo> mGsm = Arrays.<RadioInfo>asList(new GsmRadioInfo(302, 720, 1234, 5678, -70, 3));
    /**
     * A single CDMA cell; its 168 and -75 are read back through getRefPn and getRxLev.
     */
    private final List<RadioInfo> mCdma = Arrays.<RadioInfo>asList(new CdmaRadioInfo(4, 31, 1200, 168, -75));

    @Before
    public void setUp() {
        // open() returns the database itself, so it can be chained onto the constructor.
        mDatabase = new MeasurementDatabase(RuntimeEnvironment.getApplication()).open();
        // The two locations have negative coordinates, fractional altitudes and times 60000 ms
        // apart, and are compared with zero tolerance, so storage must keep every value unchanged.
        mFirst = new RXN_RefLocation_t(49.2827, -123.1207, 70.5, 5.0f);
        mFirst.setTime(1700000000000L);
        mSecond = new RXN_RefLocation_t(-33.8688, 151.2093, 3.25, 12.0f);
        mSecond.setTime(1700000060000L);
    }

    @After
    public void tearDown() {
        mDatabase.close();
    }

    /**
     * Every field is compared with delta 0, so a stored double or the float uncertainty that came
     * back rounded would fail.
     */
    private static void assertLocation(RXN_RefLocation_t expected, RXN_RefLocation_t actual) {
        assertEquals(expected.getTime(), actual.getTime());
        assertEquals(expected.getLat(), actual.getLat(), 0);
        assertEquals(expected.getLon(), actual.getLon(), 0);
        assertEquals(expected.getAlt(), actual.getAlt(), 0);
        assertEquals(expected.getUncertainty(), actual.getUncertainty(), 0);
    }

    @Test
    public void storesMeasurementsAndFetchesThemBack() {
        // The database stamps its own UTC, separate from the location time of 1700000000000;
        // taking the clock first lets the test bound that stamp from below.
        long before = System.currentTimeMillis();
        assertTrue(mDatabase.addMeasurement(mFirst, mGsm, mWifi));
        // A null Wi-Fi list is accepted, and this measurement then carries only one radio list.
        assertTrue(mDatabase.addMeasurement(mSecond, mCdma, null));

        // Index 0 is expected to be mFirst, so measurements come back in insertion order.
        List<RawMeasurement> measurements = mDatabase.fetchMeasurements();
        assertEquals(2, measurements.size());
        RawMeasurement first = measurements.get(0);
        assertLocation(mFirst, first.getLocation());
        assertTrue(first.getUtc() >= before);
        List<List<RadioInfo>> lists = first.getRadioInfoLists();
        // The Wi-Fi list is at index 0 and the cell list at index 1, the reverse of the argument
        // order to addMeasurement.
        assertEquals(2, lists.size());
        assertEquals(2, lists.get(0).size());
        // containsAll is used because the test does not fix the order of access points within the
        // list.
        assertTrue(lists.get(0).containsAll(mWifi));
        GsmRadioInfo gsm = (GsmRadioInfo) lists.get(1).get(0);
        assertEquals(mGsm.get(0), gsm);
        assertEquals(3, gsm.getTa());
        assertEquals(-70, gsm.getRxLev().intValue());
        RawMeasurement second = measurements.get(1);
        assertLocation(mSecond, second.getLocation());
        assertEquals(1, second.getRadioInfoLists().size());
        CdmaRadioInfo cdma = (CdmaRadioInfo) second.getRadioInfoLists().get(0).get(0);
        assertEquals(mCdma.get(0), cdma);
        assertEquals(168, cdma.getRefPn());
        assertEquals(-75, cdma.getRxLev().intValue());

        // The cursor is never moved before fetchRadioInfo reads it, so it must come back already
        // positioned on a row.
        Cursor wifi = mDatabase.fetchWifiMeasurements();
        assertEquals(2, wifi.getCount());
        WifiRadioInfo ap = (WifiRadioInfo) mDatabase.fetchRadioInfo(RadioInfoType.RADIO_TYPE_WIFI, wifi);
        // Which access point is on the current row is not fixed, so it is looked up in mWifi and
        // its SSID compared separately.
        assertTrue(mWifi.contains(ap));
        assertEquals(ap.getSsid(), ((WifiRadioInfo) mWifi.get(mWifi.indexOf(ap))).getSsid());
        assertLocation(mFirst, mDatabase.fetchLocation(wifi));
        // The cursor row and fetchMeasurements must report the same stored UTC stamp.
        assertEquals(first.getUtc(), mDatabase.fetchUtc(wifi));
        wifi.close();

        // Only the first measurement had a GSM cell, so there is one row and it belongs to mFirst;
        // the CDMA cursor likewise belongs to mSecond.
        Cursor cells = mDatabase.fetchGsmMeasurements();
        assertEquals(1, cells.getCount());
        assertEquals(mGsm.get(0), mDatabase.fetchRadioInfo(RadioInfoType.RADIO_TYPE_GSM, cells));
        assertLocation(mFirst, mDatabase.fetchLocation(cells));
        cells.close();

        cells = mDatabase.fetchCdmaMeasurements();
        assertEquals(1, cells.getCount());
        assertEquals(mCdma.get(0), mDatabase.fetchRadioInfo(RadioInfoType.RADIO_TYPE_CDMA, cells));
        assertLocation(mSecond, mDatabase.fetchLocation(cells));
        assertEquals(second.getUtc(), mDatabase.fetchUtc(cells));
        cells.close();
    }

    @Test
    public void emptyLocationIsRefused() {
        // A location built with no arguments is refused just like null, and nothing is written by
        // either call.
        assertFalse(mDatabase.addMeasurement(new RXN_RefLocation_t(), mGsm, mWifi));
        assertFalse(mDatabase.addMeasurement(null, mGsm, mWifi));
        assertTrue(mDatabase.fetchMeasurements().isEmpty());
        Cursor wifi = mDatabase.fetchWifiMeasurements();
        assertEquals(0, wifi.getCount());
        wifi.close();
    }

    @Test
    public void closedDatabaseRefusesToAddAndFetchesNothing() {
        assertTrue(mDatabase.addMeasurement(mFirst, mGsm, mWifi));
        // Once closed, adding returns false and fetching returns an empty list rather than
        // throwing; after reopening, the earlier row is still there and the refused one is not.
        mDatabase.close();
        assertFalse(mDatabase.isOpen());
        assertFalse(mDatabase.addMeasurement(mSecond, mCdma, null));
        assertTrue(mDatabase.fetchMeasurements().isEmpty());

        mDatabase.open();
        assertEquals(1, mDatabase.fetchMeasurements().size());
    }

    @Test
    public void deleteDatabaseLeavesItOpenAndEmpty() {
        assertTrue(mDatabase.addMeasurement(mFirst, mGsm, mWifi));
        // deleteDatabase leaves the database open, so a new add succeeds and becomes the only
        // measurement.
        assertTrue(mDatabase.deleteDatabase());
        assertTrue(mDatabase.isOpen());
        assertTrue(mDatabase.fetchMeasurements().isEmpty());
        assertTrue(mDatabase.addMeasurement(mSecond, mCdma, null));
        assertEquals(1, mDatabase.fetchMeasurements().size());
    }
}
