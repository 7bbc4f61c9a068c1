/*
 * Checks the exact text each CsvWriter produces: four comment lines and a column-name line, then
 * one CRLF-terminated row per record. Each row starts with the formatted time, four location
 * columns and an observation type, followed by the radio's own columns in header order. The
 * default zone is set to UTC so the expected time strings are fixed, and a temporary folder holds
 * the files. Other tests cover appending without a second header, the record count, quoting of
 * SSIDs, and refusing a type that has no writer.
 */
package com.rensadex.xybridcommonlibrary.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.datacollector.SensorInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;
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
import java.nio.file.Files;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CsvWriterTest {
    private static final long UTC = 1700000000123L;
    /**
     * UTC formatted in the UTC zone set by setUp; NEXT_TIME is the same instant one millisecond
     * later.
     */
    private static final String TIME = "2023-11-14 22:13:20.123";
    private static final String NEXT_TIME = "2023-11-14 22:13:20.124";
    /**
     * Located rows carry lat, lon, alt and uncertainty from the fix, and GNSS because the fix type
     * is GPS.
     */
    private static final String LOCATED = ",49.2827,-123.1207,70.5,5.0,GNSS,";
    /**
     * With a null location the four location columns are empty and the observation type is SENSOR.
     */
    private static final String UNLOCATED = ",,,,,SENSOR,";
    private static final String CRLF = "\r\n";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private TimeZone mZone;
    private String mDir;
    private RXN_RefLocation_t mLocation;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        // Without this the expected time strings would shift with the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        mDir = mFolder.getRoot().getPath() + File.separator;
        mLocation = new RXN_RefLocation_t(49.2827, -123.1207, 70.5, 5.0f);
        // This fix type is what yields GNSS in LOCATED.
        mLocation.setFixPositionType(RXN_RefLocation_t.RXN_PositionType.GPS);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(mDir + name).toPath()));
    }

    /**
     * Builds the expected header: four comment lines, then the fixed location columns and the
     * given radio columns, each line ending in CRLF.
     */
    private static String header(String name, String type, String columns) {
        return "# Filename : " + name + CRLF + "# Version : 3" + CRLF + "# Network Type : " + type
                + CRLF + "# Comments : " + CRLF + "UTC,LAT,LON,ALT,UNCERTAINTY,OBSERVATION_TYPE," + columns + CRLF;
    }

    @Test
    public void wifiWriterWritesHeaderAndRecordWithUtcColumn() throws IOException {
        CsvWriter writer = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_WIFI);
        writer.open(mDir, "wifi.csv", false);
        writer.writeInfo(UTC, mLocation, new WifiRadioInfo("00:11:22:33:44:55", -60, 54, "home", "N"));
        writer.writeInfo(UTC + 1, null, new WifiRadioInfo("66:77:88:99:aa:bb", -80, 0, "cafe", ""));
        writer.close();

        // In the second row a speed of 0 is still written as 0, while the empty type leaves the
        // last column empty.
        assertEquals(header("wifi.csv", "WIFI", "MAC,RXLEV,SSID,SPEED,TYPE")
                + TIME + LOCATED + "00:11:22:33:44:55,-60,home,54,N" + CRLF
                + NEXT_TIME + UNLOCATED + "66:77:88:99:aa:bb,-80,cafe,0," + CRLF,
                read("wifi.csv"));
        assertEquals(2, writer.getNumMeasurements());
    }

    @Test
    public void cellAndSensorWritersWriteTheirColumnsInHeaderOrder() throws IOException {
        CsvWriter gsm = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_GSM);
        gsm.open(mDir, "gsm.csv", false);
        gsm.writeInfo(UTC, mLocation, new GsmRadioInfo(302, 720, 1234, 5678, -70, 3));
        gsm.writeInfo(UTC + 1, null, new GsmRadioInfo(302, 720, 1234, 5678, -90, 0));
        gsm.close();
        // A timing advance of 0 is written as an empty column, unlike the Wi-Fi speed.
        assertEquals(header("gsm.csv", "GSM", "MCC,MNC,LAC,CID,RXLEV,TA")
                + TIME + LOCATED + "302,720,1234,5678,-70,3" + CRLF
                + NEXT_TIME + UNLOCATED + "302,720,1234,5678,-90," + CRLF,
                read("gsm.csv"));

        CsvWriter cdma = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_CDMA);
        cdma.open(mDir, "cdma.csv", false);
        cdma.writeInfo(UTC, mLocation, new CdmaRadioInfo(4, 31, 1200, 168, -75));
        cdma.writeInfo(UTC + 1, null, new CdmaRadioInfo(4, 31, 1201, 0, -85));
        cdma.close();
        // Columns follow header order, not constructor order: 168 is written last under REFPN and
        // -75 under RXLEV.
        assertEquals(header("cdma.csv", "CDMA", "NID,SID,BASEID,RXLEV,REFPN")
                + TIME + LOCATED + "4,31,1200,-75,168" + CRLF
                + NEXT_TIME + UNLOCATED + "4,31,1201,-85," + CRLF,
                read("cdma.csv"));

        // For the sensor type the factory returns a SensorCsvWriter, as this cast requires.
        SensorCsvWriter sensor = (SensorCsvWriter) CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_SENSOR);
        sensor.open(mDir, "sensor.csv", false);
        sensor.writeInfo(UTC, mLocation, new SensorInfo().setPressure(1013.25f));
        sensor.writeInfo(UTC + 1, null, new SensorInfo().setPressure(990.5f));
        sensor.close();
        // Only pressure is set, so the nine motion and field columns after it are empty.
        assertEquals(header("sensor.csv", "SENSOR",
                "PRESSURE,ACC_X,ACC_Y,ACC_Z,GYRO_X,GYRO_Y,GYRO_Z,MAG_X,MAG_Y,MAG_Z")
                + TIME + LOCATED + "1013.25,,,,,,,,," + CRLF
                + NEXT_TIME + UNLOCATED + "990.5,,,,,,,,," + CRLF,
                read("sensor.csv"));
    }

    @Test
    public void appendingAddsNoSecondHeaderAndCountsRecords() throws IOException {
        CsvWriter writer = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_WIFI);
        // Appending to a file that does not exist yet still writes the header, and the count
        // starts at 0.
        writer.open(mDir, "wifi.csv", true);
        assertEquals(0, writer.getNumMeasurements());
        writer.writeInfo(UTC, mLocation, new WifiRadioInfo("00:11:22:33:44:55"));
        writer.close();

        writer = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_WIFI);
        // Reopening in append mode adds rows without a new header.
        writer.open(mDir, "wifi.csv", true);
        writer.writeInfo(UTC + 1, mLocation, new WifiRadioInfo("66:77:88:99:aa:bb"));
        writer.writeInfo(UTC + 2, mLocation, new WifiRadioInfo("cc:dd:ee:ff:00:11"));
        writer.close();

        String text = read("wifi.csv");
        assertEquals(text.indexOf("# Filename"), text.lastIndexOf("# Filename"));
        // The count is 3 although this writer wrote only 2, so it includes the record already in
        // the file.
        assertEquals(3, writer.getNumMeasurements());
    }

    @Test
    public void ssidWithCommaOrQuoteIsQuoted() throws IOException {
        // A field with a comma or double quote is wrapped in quotes, with inner quotes and
        // backslashes escaped by a backslash. A field with neither, like the third, is left as it
        // is even when it holds a backslash.
        assertEquals("\"a,b\"", CsvWriter.escapeCsv("a,b"));
        assertEquals("\"say \\\"hi\\\" \\\\o/\"", CsvWriter.escapeCsv("say \"hi\" \\o/"));
        assertEquals("plain\\", CsvWriter.escapeCsv("plain\\"));

        CsvWriter writer = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_WIFI);
        writer.open(mDir, "wifi.csv", false);
        // The SSID goes through the same escaping in a real row, keeping its comma inside one
        // field.
        writer.writeInfo(UTC, mLocation, new WifiRadioInfo("00:11:22:33:44:55", -60, 54, "Joe's, \"Cafe\"", "G"));
        writer.close();
        assertTrue(read("wifi.csv").endsWith(
                LOCATED + "00:11:22:33:44:55,-60,\"Joe's, \\\"Cafe\\\"\",54,G" + CRLF));
    }

    @Test(expected = IOException.class)
    public void radioTypeWithoutWriterIsRefused() throws IOException {
        // A type with no writer makes the factory throw IOException.
        CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_NONE);
    }
}
