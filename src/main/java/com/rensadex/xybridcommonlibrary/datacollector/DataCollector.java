/*
 * Gathers GPS, WiFi, cell and pressure readings into one shared DataSet and announces each update
 * with a DATA_SET_AVAILABLE broadcast. enable() registers a receiver for three availability
 * actions. Each sub-source must also be enabled before start() so that start() starts it. Each
 * matching broadcast records which source triggered it, then collectData() copies the latest
 * reading from every enabled source into mDataSet. Clients then call getDataSet() and
 * getBroadcastDataType().
 */
package com.rensadex.xybridcommonlibrary.datacollector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.gps.GpsReceiver;
import com.rensadex.xybridcommonlibrary.sensors.PressureSensorListener;
import com.rensadex.xybridcommonlibrary.telephony.CellSiteInfo;
import com.rensadex.xybridcommonlibrary.telephony.TelephonyListener;
import com.rensadex.xybridcommonlibrary.wifi.WifiReceiver;

public class DataCollector {
	private static final String TAG = "DataCollector";

	private Context mContext = null;
	private TelephonyListener mTelephonyListener = null;
	
	private WifiReceiver mWifiReceiver = null;
	private GpsReceiver mGpsReceiver = null;
	private PressureSensorListener mPressureSensor = null;
	/**
	 * True only while the last start() actually started the sensor; it gates both stopping and
	 * reading pressure.
	 */
	private boolean mPressureSensorStarted = false;
	private DataSet mDataSet = null;
	
	public static final int BROADCAST_DATA_TYPE_NONE = 0;
	public static final int BROADCAST_DATA_TYPE_GPS = 1;
	public static final int BROADCAST_DATA_TYPE_WIFI = 2;
	public static final int BROADCAST_DATA_TYPE_CELL = 3;

	public static final String XYBRID_DATA_SET_AVAILABLE = "com.rensadex.xybridclientlibrary.DATA_SET_AVAILABLE";

	/**
	 * One Intent is reused for every announcement and carries no extras, so listeners must call
	 * getDataSet() to get the data.
	 */
	private Intent mDataSetAvailableIntent = new Intent(XYBRID_DATA_SET_AVAILABLE);

	private boolean mEnabled = false;
	
	/**
	 * Tells which availability broadcast caused the latest collection; start() resets it to NONE.
	 */
	private int mBroadcastDataType = BROADCAST_DATA_TYPE_NONE;

	public DataCollector(Context context) {
		mContext = context;
		mDataSet = new DataSet();
		mTelephonyListener = new TelephonyListener(mContext);
		mWifiReceiver = new WifiReceiver(mContext);
		mGpsReceiver = new GpsReceiver(mContext);
		mPressureSensor = new PressureSensorListener(mContext);
		mEnabled = false;
	}


	/**
	 * The mEnabled guard registers the receiver at most once. It does not enable any source; that
	 * takes separate enableGps, enableWifi or enableTelephony calls.
	 */
	public void enable() {
		if (! mEnabled) {
			mEnabled = true;

			IntentFilter filter = 
				new IntentFilter("com.rensadex.xybridclientlibrary.GPS_AVAILABLE");
			filter.addAction("com.rensadex.xybridclientlibrary.WIFI_AVAILABLE");
			filter.addAction("com.rensadex.xybridclientlibrary.CELL_AVAILABLE");

			mContext.registerReceiver(mBroadcastReceiver, filter);
		}
	}
	
	
	/**
	 * It also disables every source, so after a later enable() each source must be enabled again.
	 */
	public void disable() {
		if (mEnabled) {
			mEnabled = false;

			mContext.unregisterReceiver(mBroadcastReceiver);
			disableGps();
			disableWifi();
			disableTelephony();
			stopPressureSensor();
		}
	}

	public void enableTelephony() {
		mTelephonyListener.enable();
	}


	public void disableTelephony() {
		mTelephonyListener.disable();
	}

	public boolean isTelephonyEnabled() {
		return mTelephonyListener.isEnabled();
	}

	public void enableWifi() {
		mWifiReceiver.enable();
	}


	public void disableWifi() {
		mWifiReceiver.disable();
	}


	public boolean isWifiEnabled() {
		return mWifiReceiver.isEnabled();
	}


	public void enableGps() {
		mGpsReceiver.enable();
	}


	public void disableGps() {
		mGpsReceiver.disable();
	}


	/**
	 * Starts GPS only if it is enabled, while stopGps() stops it unconditionally.
	 */
	public void startGps() {
		if (mGpsReceiver.isEnabled()) {
			mGpsReceiver.start();
		}
	}


	public void stopGps() {
		mGpsReceiver.stop();
	}

	public void stopPressureSensor() {
		if (mPressureSensorStarted) {
			mPressureSensor.stop();
			mPressureSensorStarted = false;
		}
	}

	/**
	 * DataSet.clear() leaves sensor info untouched, so it is nulled separately here; otherwise a
	 * stale pressure reading would survive a restart.
	 */
	public void start() {
		Log.d(TAG, "start()");
		setBroadcastDataType(BROADCAST_DATA_TYPE_NONE);
		
		mDataSet.clear();
		mDataSet.setSensorInfo(null);

		if (mGpsReceiver.isEnabled()) {
			mGpsReceiver.start();
		}

		if (mWifiReceiver.isEnabled()) {
			mWifiReceiver.start();
		}

		if (mTelephonyListener.isEnabled()) {
			mTelephonyListener.start();
		}
		
		// The pressure sensor has no enable flag; whether it started decides whether collectData()
		// reads it.
		mPressureSensorStarted = mPressureSensor.start();
		
	}

	/**
	 * A disabled GPS or WiFi source nulls only its data. Its collection time keeps its old value
	 * until the next start() clears it.
	 */
	private void collectData() {
		Log.d(TAG, "collectData()");

		if (mGpsReceiver.isEnabled()) {
			mDataSet.setLocation(mGpsReceiver.getLocation());
			mDataSet.setGpsCollectionTime(mGpsReceiver.getCollectionTime());
		}
		else {
			mDataSet.setLocation(null);
		}


		if (mWifiReceiver.isEnabled()) {
			mDataSet.setWifiInfoList(mWifiReceiver.getWifiInfoList());
			mDataSet.setWifiCollectionTime(mWifiReceiver.getCollectionTime());
		}
		else {
			mDataSet.setWifiInfoList(null);
		}

		// A fresh object each call keeps fields from an earlier collection from carrying over.
		CellSiteInfo cellSiteInfo = new CellSiteInfo();
		if (mTelephonyListener.isEnabled()) {
			mDataSet.setCellInfoList(mTelephonyListener.getCellInfoList());
			// Set CellSiteInfo with whatever information is reported/available
			cellSiteInfo.setPhoneType(mTelephonyListener.getPhoneType());
			cellSiteInfo.setNetworkOperatorName(mTelephonyListener.getNetworkOperatorName());
			cellSiteInfo.setNetworkType(mTelephonyListener.getNetworkType());
			cellSiteInfo.setRoaming(mTelephonyListener.getRoaming());
			cellSiteInfo.setServiceState(mTelephonyListener.getServiceState());
			mDataSet.setCellSiteInfo(cellSiteInfo);
		}
		else {
			Log.d(TAG, "TelephonyListener not enabled, cellInfoList is NULL and cellSiteInfo is empty");
			mDataSet.setCellInfoList(null);
			// Even if telephony is not enabled, an empty CellSiteInfo is stored
			mDataSet.setCellSiteInfo(cellSiteInfo);
		}
		
		// If the sensor never started, sensor info stays null from start().
		if (mPressureSensorStarted) {
			//Set pressure sensor on Dataset
			SensorInfo sensorInfo = new SensorInfo().setPressure(mPressureSensor.getPressure());
			mDataSet.setSensorInfo(sensorInfo);
		}
		
		if (mDataSet != null) {
			Log.d(TAG, "Send DataSetAvailable broadcast...");
			mContext.sendBroadcast(mDataSetAvailableIntent);
		}
	}


	public DataSet getDataSet() {
		// Returns a new DataSet built from the current one, so later collections, which replace
		// mDataSet's fields, leave the caller's copy unchanged.
		return new DataSet(mDataSet);
	}
	
	
	/**
	 * Each action sets the type before collecting, so a listener that reads getBroadcastDataType()
	 * on DATA_SET_AVAILABLE learns the trigger. For example, WIFI_AVAILABLE gives 2.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive()");
			String action = intent.getAction();

			// GPS data available
			if (action.matches("com.rensadex.xybridclientlibrary.GPS_AVAILABLE")) {

				Log.d(TAG, "XYBRID_GPS_AVAILABLE");
				setBroadcastDataType(BROADCAST_DATA_TYPE_GPS);
				collectData();

			}
			// WiFi data available
			if (action.matches("com.rensadex.xybridclientlibrary.WIFI_AVAILABLE")) {

				Log.d(TAG, "XYBRID_WIFI_AVAILABLE");
				setBroadcastDataType(BROADCAST_DATA_TYPE_WIFI);
				collectData();

			}
			// Cell data available
			if (action.matches("com.rensadex.xybridclientlibrary.CELL_AVAILABLE")) {

				Log.d(TAG, "XYBRID_CELL_AVAILABLE");
				setBroadcastDataType(BROADCAST_DATA_TYPE_CELL);
				collectData();
				
			}
		}
	};

	/**
	 * Synchronized because receivers and client threads may read and reset the type.
	 */
	public synchronized int getBroadcastDataType() {
		return mBroadcastDataType;
	}
	private synchronized void setBroadcastDataType(int b) {
		mBroadcastDataType = b;
	}
	
}
