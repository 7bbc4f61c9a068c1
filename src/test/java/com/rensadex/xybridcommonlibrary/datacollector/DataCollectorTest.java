/*
 * Drives DataCollector against Robolectric's shadowed location, Wi-Fi, sensor and telephony
 * services, one source or case per test. collector() registers a receiver that records each
 * broadcast's data type and data set in order, then calls enable. Each test enables its sources,
 * calls start, feeds shadow events and idles the main looper so the broadcasts arrive. The
 * assertions check how raw platform values become library objects: a fix becomes an
 * RXN_RefLocation_t, scan results an ordered access-point list, cell locations GSM or CDMA cells
 * with signal levels, and barometer events a pressure. Other tests check that stopping, losing
 * service or disabling turns sources off.
 */
package com.rensadex.xybridcommonlibrary.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.rensadex.xybridcommonlibrary.PhoneShadows;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.sensors.PressureSensorListener;
import com.rensadex.xybridcommonlibrary.telephony.CellSiteInfo;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneShadows.LocationManagerShadow.class, PhoneShadows.TelephonyManagerShadow.class})
public class DataCollectorTest {
    private Application mApp;
    // Broadcast data types in arrival order, matched by index with mDataSets.
    private final List<Integer> mTypes = new ArrayList<Integer>();
    // The data set read at each broadcast, kept so a test can inspect it after idling.
    private final List<DataSet> mDataSets = new ArrayList<DataSet>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Registers for DATA_SET_AVAILABLE as an app does, reading the data set at each broadcast. */
    private DataCollector collector() {
        final DataCollector collector = new DataCollector(mApp);
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTypes.add(collector.getBroadcastDataType());
                mDataSets.add(collector.getDataSet());
            }
        }, new IntentFilter(DataCollector.XYBRID_DATA_SET_AVAILABLE));
        // enable comes before the per-source enables, which each test then follows with start.
        collector.enable();
        return collector;
    }

    private static void idle() {
        // Broadcasts queued on the main looper run only here, so assertions on mTypes and
        // mDataSets come after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LocationManager locationManager() {
        return (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
    }

    private WifiManager wifiManager() {
        return (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
    }

    private SensorManager sensorManager() {
        return (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
    }

    private TelephonyManager telephonyManager() {
        return (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // A fixed GPS fix whose altitude, accuracy and time are checked to reach the RXN_RefLocation_t
    // unchanged.
    private static Location fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(49.2827);
        location.setLongitude(-123.1207);
        location.setAltitude(70.5);
        location.setAccuracy(8.0f);
        location.setTime(1700000000000L);
        return location;
    }

    // Builds a service state for the shadow phone; the roaming flag feeds the cell site's roaming
    // string.
    private static ServiceState serviceState(int state, boolean roaming) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        serviceState.setRoaming(roaming);
        return serviceState;
    }

    private Sensor addBarometer() {
        // Added to the shadow sensor manager so pressure listeners registered later receive the
        // events sent below.
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager()).addSensor(barometer);
        return barometer;
    }

    private void sendPressure(Sensor barometer, float hPa) {
        // Sends one event, whose single value is the pressure in hPa, to every registered
        // listener.
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[] {hPa}).build());
    }

    @Test
    public void gpsFixGivesLocationAndDisabledSourcesAreNull() {
        DataCollector collector = collector();
        collector.enableGps();
        collector.start();
        shadowOf(locationManager()).simulateLocation(fix());
        idle();

        // Only GPS was enabled, so exactly one broadcast arrives, and it has the GPS type.
        assertEquals(Arrays.asList(DataCollector.BROADCAST_DATA_TYPE_GPS), mTypes);
        DataSet dataSet = mDataSets.get(0);
        RXN_RefLocation_t location = dataSet.getLocation();
        assertEquals(49.2827, location.getLat(), 0);
        assertEquals(-123.1207, location.getLon(), 0);
        assertEquals(70.5, location.getAlt(), 0);
        // The fix's accuracy of 8 becomes the uncertainty.
        assertEquals(8.0f, location.getUncertainty(), 0);
        assertEquals(1700000000000L, location.getTime());
        assertEquals(RXN_RefLocation_t.RXN_PositionType.GPS, location.getFixPositionType());
        // The collection time is set when the fix arrives, so it is positive.
        assertTrue(dataSet.getGpsCollectionTime() > 0);
        // Wi-Fi and telephony were not enabled.
        assertNull(dataSet.getWifiInfoList());
        assertNull(dataSet.getCellInfoList());
    }

    @Test
    public void wifiScanGivesAccessPointsStrongestFirst() {
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setBSSID("00:11:22:33:44:55");
        shadowOf(connection).setLinkSpeed(54);
        shadowOf(wifiManager()).setConnectionInfo(connection);
        shadowOf(wifiManager()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -70, 2412),
                ShadowScanResult.newInstance("party", "66:77:88:99:aa:bb", "[IBSS]", -40, 2437),
                ShadowScanResult.newInstance("cafe", "cc:dd:ee:ff:00:11", "[ESS]", -50, 2462)));

        DataCollector collector = collector();
        collector.enableWifi();
        // isWifiEnabled already turns true at enableWifi, before start.
        assertTrue(collector.isWifiEnabled());
        collector.start();
        idle();

        assertEquals(Arrays.asList(DataCollector.BROADCAST_DATA_TYPE_WIFI), mTypes);
        List<RadioInfo> aps = mDataSets.get(0).getWifiInfoList();
        // Of three results only two remain: the [IBSS] entry at -40 dBm would be strongest but is
        // absent, which leaves cafe at -50 ahead of home at -70.
        assertEquals(2, aps.size());
        WifiRadioInfo strongest = (WifiRadioInfo) aps.get(0);
        WifiRadioInfo connected = (WifiRadioInfo) aps.get(1);
        assertEquals("cc:dd:ee:ff:00:11", strongest.getMacAddress());
        assertEquals("cafe", strongest.getSsid());
        assertEquals(-50, strongest.getRxLev().intValue());
        // Only the access point whose BSSID matches the connection info gets its link speed, 54;
        // the others get 0.
        assertEquals(0, strongest.getLinkSpeed().intValue());
        assertEquals("00:11:22:33:44:55", connected.getMacAddress());
        assertEquals(54, connected.getLinkSpeed().intValue());
    }

    @Test
    public void gsmPhoneGivesServingAndNeighbouringCells() {
        TelephonyManager tm = telephonyManager();
        ShadowTelephonyManager phone = shadowOf(tm);
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        phone.setNetworkOperator("302720");
        // The operator name and EDGE network type set here are read back from the cell site info
        // below.
        phone.setNetworkOperatorName("Rogers");
        GsmCellLocation serving = new GsmCellLocation();
        serving.setLacAndCid(1234, 5678);
        phone.setCellLocation(serving);
        // Reaches the PhoneShadows subclass registered in @Config, which holds the
        // neighbouring-cell list.
        PhoneShadows.TelephonyManagerShadow neighbours = Shadow.extract(tm);
        // The second neighbour has an unknown RSSI and is dropped, so one neighbour joins the
        // serving cell to make two cells.
        neighbours.setNeighboringCellInfo(Arrays.asList(
                new NeighboringCellInfo(10, "04d21a85", TelephonyManager.NETWORK_TYPE_EDGE),
                new NeighboringCellInfo(NeighboringCellInfo.UNKNOWN_RSSI, "04d21a86", TelephonyManager.NETWORK_TYPE_EDGE)));
        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE, true));

        DataCollector collector = collector();
        collector.enableTelephony();
        collector.start();
        // ASU 20 is -113 + 2 * 20 = -73 dBm.
        phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
        // The signal strength is set after start, and after this idle the serving cell shows -73
        // dBm.
        idle();

        assertEquals(Arrays.asList(DataCollector.BROADCAST_DATA_TYPE_CELL), mTypes);
        DataSet dataSet = mDataSets.get(0);
        List<RadioInfo> cells = dataSet.getCellInfoList();
        assertEquals(2, cells.size());
        GsmRadioInfo cell = (GsmRadioInfo) cells.get(0);
        // MCC 302 and MNC 720 come from the operator string; equality is checked against a cell
        // built without a signal level, and the level is asserted on its own.
        assertEquals(new GsmRadioInfo(302, 720, 1234, 5678), cell);
        assertEquals(-73, cell.getRxLev().intValue());
        GsmRadioInfo neighbour = (GsmRadioInfo) cells.get(1);
        // The neighbour's cell string splits into LAC 0x04d2 and CID 0x1a85, with MCC and MNC
        // taken from the operator.
        assertEquals(new GsmRadioInfo(302, 720, 0x04d2, 0x1a85), neighbour);
        // An RSSI of 10 in ASU gives -113 + 2 * 10 = -93 dBm.
        assertEquals(-93, neighbour.getRxLev().intValue());
        // equals returns false both for null and for a cell of the other technology.
        assertFalse(cell.equals(null));
        assertFalse(cell.equals(new CdmaRadioInfo()));
        CellSiteInfo site = dataSet.getCellSiteInfo();
        assertEquals("Rogers", site.getNetworkOperatorName());
        // The network type and states are turned into display strings; roaming set to true gives
        // ROAMING.
        assertEquals("EDGE", site.getNetworkTypeString());
        assertEquals("IN SERVICE", site.getServiceStateString());
        assertEquals("ROAMING", site.getRoamingString());
        assertEquals(TelephonyManager.PHONE_TYPE_GSM, site.getPhoneType());
    }

    @Test
    public void cdmaPhoneGivesServingCellWithBaseStationPosition() {
        ShadowTelephonyManager phone = shadowOf(telephonyManager());
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_CDMA);
        CdmaCellLocation serving = new CdmaCellLocation();
        // Quarter seconds: 720000 / 14400 = 50 degrees, -1728000 / 14400 = -120 degrees.
        serving.setCellLocationData(1200, 720000, -1728000, 31, 4);
        phone.setCellLocation(serving);
        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE, false));

        DataCollector collector = collector();
        collector.enableTelephony();
        collector.start();
        idle();

        List<RadioInfo> cells = mDataSets.get(0).getCellInfoList();
        // With no neighbours set, a CDMA phone yields only its serving cell.
        assertEquals(1, cells.size());
        CdmaRadioInfo cell = (CdmaRadioInfo) cells.get(0);
        assertEquals(31, cell.getSid());
        assertEquals(4, cell.getNid());
        assertEquals(1200, cell.getBaseId());
        assertEquals(50.0, cell.getBaseLat(), 0);
        assertEquals(-120.0, cell.getBaseLon(), 0);
        assertFalse(cell.equals(null));
        assertFalse(cell.equals(new GsmRadioInfo()));
    }

    @Test
    public void barometerReadingReachesTheDataSetAndGivesAltitude() {
        Sensor barometer = addBarometer();
        DataCollector collector = collector();
        collector.enableGps();
        collector.start();
        sendPressure(barometer, 1000.0f);
        shadowOf(locationManager()).simulateLocation(fix());
        idle();

        // The pressure sent before the fix is carried in the data set of the GPS broadcast.
        assertEquals(1000.0f, mDataSets.get(0).getSensorInfo().getPressure(), 0);

        // A separate listener, started on its own, turns each pressure reading into an altitude.
        PressureSensorListener listener = new PressureSensorListener(mApp);
        // start reports true here, with the barometer added above.
        assertTrue(listener.start());
        sendPressure(barometer, 1000.0f);
        // 44330 * (1 - (1000 / 1013.25) ^ (1 / 5.255)) metres.
        assertEquals(110.90, listener.getAltitude(), 0.01);
        listener.stop();
    }

    @Test
    public void stoppedBarometerIsNotRead() {
        Sensor barometer = addBarometer();
        DataCollector collector = collector();
        collector.enableGps();
        collector.start();
        sendPressure(barometer, 1000.0f);
        // After the pressure sensor is stopped the next data set has no sensor info, even though a
        // reading arrived earlier.
        collector.stopPressureSensor();
        shadowOf(locationManager()).simulateLocation(fix());
        idle();

        assertNull(mDataSets.get(0).getSensorInfo());
    }

    @Test
    public void wifiThatIsOffRefusesEnable() {
        // With Wi-Fi switched off, enableWifi leaves isWifiEnabled false.
        wifiManager().setWifiEnabled(false);
        DataCollector collector = collector();
        collector.enableWifi();
        assertFalse(collector.isWifiEnabled());
    }

    @Test
    public void leavingServiceDisablesTelephony() {
        ShadowTelephonyManager phone = shadowOf(telephonyManager());
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        DataCollector collector = collector();
        collector.enableTelephony();
        collector.start();
        assertTrue(collector.isTelephonyEnabled());

        // Leaving service switches telephony off, and no broadcast is sent.
        phone.setServiceState(serviceState(ServiceState.STATE_OUT_OF_SERVICE, false));
        idle();
        assertFalse(collector.isTelephonyEnabled());
        assertTrue(mTypes.isEmpty());

        // Once service is back, enabling and starting again restarts it.
        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE, false));
        // Both enableTelephony and start are called again, and one cell broadcast follows.
        collector.enableTelephony();
        collector.start();
        idle();
        assertTrue(collector.isTelephonyEnabled());
        assertEquals(Arrays.asList(DataCollector.BROADCAST_DATA_TYPE_CELL), mTypes);
    }

    @Test
    public void disableStopsEverySource() {
        // A barometer is present, so disable has a sensor listener to remove.
        addBarometer();
        shadowOf(telephonyManager()).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        DataCollector collector = collector();
        collector.enableGps();
        collector.enableWifi();
        collector.enableTelephony();
        collector.start();
        collector.disable();

        assertFalse(collector.isWifiEnabled());
        assertFalse(collector.isTelephonyEnabled());
        // Location update listeners, GPS status listeners and sensor listeners are all removed;
        // the GPS status list comes from PhoneShadows' LocationManagerShadow.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(locationManager()).getGpsStatusListeners().isEmpty());
        assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
        // A fix after disable produces no broadcast.
        shadowOf(locationManager()).simulateLocation(fix());
        idle();
        assertTrue(mTypes.isEmpty());
    }
}
