/*
 * Runs the library end to end against Robolectric's shadowed phone. The shadows are loaded with
 * two scan results, a GSM serving cell and an in-service state. A DataCollector is then enabled
 * and started while a broadcast receiver copies the latest location, access-point list and cell
 * list into three fields. Idling the main looper delivers the broadcasts: first the scan and cell,
 * then a simulated GPS fix. The collected access points are written through a Wi-Fi CsvWriter and
 * printed back as text, then stored with the cells in a MeasurementDatabase and fetched again, so
 * collection has to finish before either step reads the fields.
 */
package com.rensadex.xybridcommonlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.rensadex.xybridcommonlibrary.csv.CsvWriter;
import com.rensadex.xybridcommonlibrary.datacollector.DataCollector;
import com.rensadex.xybridcommonlibrary.datacollector.DataSet;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.measurements.MeasurementDatabase;
import com.rensadex.xybridcommonlibrary.measurements.RawMeasurement;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The library as an app uses it: run with {@code mvn -B test -Dtest=Example}. Robolectric's
 * shadows play the phone, which reports a GPS fix, two Wi-Fi access points and a GSM cell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneShadows.LocationManagerShadow.class, PhoneShadows.TelephonyManagerShadow.class})
public class Example {
    // Latest fix from a GPS broadcast; it stays null until the second idle delivers the simulated
    // location.
    private RXN_RefLocation_t mLocation;
    // Access points from the latest Wi-Fi broadcast, strongest first as DataCollectorTest shows;
    // both the CSV loop and the database call read this list.
    private List<RadioInfo> mAccessPoints;
    // Cells from the latest cell broadcast, with the serving cell first.
    private List<RadioInfo> mCells;

    @Test
    public void collectWriteAndStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The phone.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[ESS]", -62, 2412),
                ShadowScanResult.newInstance("cafe, upstairs", "66:77:88:99:aa:bb", "[ESS]", -48, 2437)));
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // In the collected cell this operator string becomes MCC 302 and MNC 720, as
        // DataCollectorTest asserts for the same value.
        phone.setNetworkOperator("302720");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1234, 5678);
        phone.setCellLocation(cell);
        // Telephony only stays on while in service; DataCollectorTest shows that an out-of-service
        // state turns it off.
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        phone.setServiceState(inService);

        // The app: collect, keeping the latest of each source from the data sets.
        final DataCollector collector = new DataCollector(app);
        // A field is replaced only when the data set carries that source, so a broadcast without
        // it keeps the earlier value.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DataSet dataSet = collector.getDataSet();
                System.out.println("DATA_SET_AVAILABLE, type " + collector.getBroadcastDataType());
                if (dataSet.getLocation() != null) {
                    mLocation = dataSet.getLocation();
                    System.out.println("  location " + mLocation.getLat() + ", " + mLocation.getLon());
                }
                if (dataSet.getWifiInfoList() != null) {
                    mAccessPoints = dataSet.getWifiInfoList();
                    for (RadioInfo ap : mAccessPoints) {
                        System.out.println("  wifi " + ((WifiRadioInfo) ap).getMacAddress() + " " + ap.getRxLev() + " dBm");
                    }
                }
                if (dataSet.getCellInfoList() != null) {
                    mCells = dataSet.getCellInfoList();
                    // The phone type is GSM, so the first cell, the serving one, is a
                    // GsmRadioInfo.
                    GsmRadioInfo serving = (GsmRadioInfo) mCells.get(0);
                    System.out.println("  cell " + serving.getMcc() + "/" + serving.getMnc() + "/" + serving.getLac() + "/" + serving.getCid());
                }
            }
        }, new IntentFilter(DataCollector.XYBRID_DATA_SET_AVAILABLE));
        // The order is enable, then each source, then start, the same order DataCollectorTest
        // uses.
        collector.enable();
        collector.enableGps();
        collector.enableWifi();
        collector.enableTelephony();
        collector.start();
        // Broadcasts are delivered when the main looper idles; the fix comes after the scan.
        shadowOf(Looper.getMainLooper()).idle();
        // The fix is simulated only after the first idle, so the scan and cell broadcasts arrive
        // while mLocation is still null.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.2827);
        fix.setLongitude(-123.1207);
        fix.setAccuracy(8.0f);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // This second idle delivers the GPS broadcast that fills mLocation.
        shadowOf(Looper.getMainLooper()).idle();
        // Every source is stopped before writing, so the receiver no longer changes the three
        // fields.
        collector.disable();

        // Write the access points to a Wi-Fi CSV file.
        String dir = app.getFilesDir().getPath() + File.separator;
        // The factory accepts only radio types that have a writer and throws IOException for the
        // rest.
        CsvWriter writer = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_WIFI);
        // With append off, the header block comes before the first record, as CsvWriterTest shows.
        writer.open(dir, "wifi.csv", false);
        // One timestamp is shared by every row in this batch.
        long utc = System.currentTimeMillis();
        for (RadioInfo ap : mAccessPoints) {
            writer.writeInfo(utc, mLocation, ap);
        }
        writer.close();
        // The count is the two access points written above.
        System.out.println("Wrote " + writer.getNumMeasurements() + " records to " + dir + "wifi.csv:");
        // The SSID containing a comma is written in double quotes by the writer's escaping, so it
        // stays one field.
        System.out.print(new String(Files.readAllBytes(new File(dir + "wifi.csv").toPath())));

        // Store them with the cells.
        MeasurementDatabase database = new MeasurementDatabase(app).open();
        // One measurement groups the fix with both radio lists.
        database.addMeasurement(mLocation, mCells, mAccessPoints);
        for (RawMeasurement measurement : database.fetchMeasurements()) {
            System.out.println("Stored at " + measurement.getLocation().getLat() + ", " + measurement.getLocation().getLon() + ":");
            for (List<RadioInfo> list : measurement.getRadioInfoLists()) {
                // The radio type is taken from each list's first entry, so every list fetched here
                // must be non-empty.
                System.out.println("  " + list.size() + " " + list.get(0).getRadioType());
            }
        }
        database.close();
    }
}
