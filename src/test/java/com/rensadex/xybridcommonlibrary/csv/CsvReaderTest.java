/*
 * Checks that a Wi-Fi CSV written by CsvWriter is read back by CsvReader record by record, with
 * the same time, location and access-point fields. A second test checks that asking for a reader
 * of another radio type fails. The default time zone is swapped before each test and restored
 * afterwards, so the formatted times must parse back to the same milliseconds.
 */
package com.rensadex.xybridcommonlibrary.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CsvReaderTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * The zone in force before the test, put back in tearDown so later tests keep their zone.
     */
    private TimeZone mZone;

    @Before
    public void setUp() {
        // Writer and reader both use the default zone; one away from UTC shows they agree.
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /**
     * Advances the reader one line and compares every parsed column with the values given to the
     * writer. Location fields use zero tolerance, so their text form must round-trip exactly.
     */
    private static void assertRecord(CsvReader reader, long utc, RXN_RefLocation_t location, WifiRadioInfo wifi)
            throws IOException, ParseException {
        assertTrue(reader.readLine());
        // The millisecond part must survive formatting and parsing: 123 and 999 here.
        assertEquals(utc, reader.getRecordDatetime());
        RXN_RefLocation_t read = reader.getLocation();
        assertEquals(location.getLat(), read.getLat(), 0);
        assertEquals(location.getLon(), read.getLon(), 0);
        assertEquals(location.getAlt(), read.getAlt(), 0);
        assertEquals(location.getUncertainty(), read.getUncertainty(), 0);
        WifiRadioInfo readWifi = (WifiRadioInfo) reader.getRadioInfo();
        assertEquals(wifi.getMacAddress(), readWifi.getMacAddress());
        assertEquals(wifi.getRxLev(), readWifi.getRxLev());
        assertEquals(wifi.getSsid(), readWifi.getSsid());
        assertEquals(wifi.getLinkSpeed(), readWifi.getLinkSpeed());
        assertEquals(wifi.getType(), readWifi.getType());
    }

    @Test
    public void wifiReaderReadsBackWhatTheWifiWriterWrote() throws IOException, ParseException {
        String dir = mFolder.getRoot().getPath() + File.separator;
        RXN_RefLocation_t first = new RXN_RefLocation_t(49.2827, -123.1207, 70.5, 5.0f);
        RXN_RefLocation_t second = new RXN_RefLocation_t(-33.8688, 151.2093, 3.25, 12.5f);
        WifiRadioInfo home = new WifiRadioInfo("00:11:22:33:44:55", -60, 54, "home", "N");
        // A link speed of 0 and an empty type check that missing values also read back unchanged.
        WifiRadioInfo cafe = new WifiRadioInfo("66:77:88:99:aa:bb", -82, 0, "cafe", "");

        CsvWriter writer = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_WIFI);
        writer.open(dir, "wifi.csv", false);
        writer.writeInfo(1700000000123L, first, home);
        writer.writeInfo(1700000060999L, second, cafe);
        writer.close();

        CsvReader reader = CsvReader.getCsvReader(RadioInfoType.RADIO_TYPE_WIFI);
        reader.open(dir, "wifi.csv");
        assertRecord(reader, 1700000000123L, first, home);
        assertRecord(reader, 1700000060999L, second, cafe);
        // After the two records the reader reports no further lines.
        assertFalse(reader.readLine());
        reader.close();
    }

    @Test(expected = IOException.class)
    public void onlyWifiHasAReader() throws IOException {
        // GSM has a writer, as CsvWriterTest shows, but no reader, so this throws IOException.
        CsvReader.getCsvReader(RadioInfoType.RADIO_TYPE_GSM);
    }
}
