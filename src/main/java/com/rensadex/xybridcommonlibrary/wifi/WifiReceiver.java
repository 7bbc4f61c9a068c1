package com.rensadex.xybridcommonlibrary.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class WifiReceiver controls an Android WifiManager to see which wireless access points
 * are in range of the phone.  Start with a call to enable(), then a call to start(), then retrieve
 * with getWifiInfoList().
 */
public class WifiReceiver {

	/** Tag for debugging */
	private static final String TAG = "WifiReceiver";

	/** True if this Wifi receiver is enabled */
	private boolean mEnabled = false;
	
	/** True if a wifi scan has started */
	private boolean mStarted = false;
	
	/** The Android Wifi Manager service */
	private WifiManager mWifiManager;
	
	/** True when scan data available */
	private boolean mScanAvail = false;
	
	/** The mWifiInfoList. */
	private List<RadioInfo> mWifiInfoList = null;
	
	/** Time when data was collected. */
	private long mCollectionTime = 0;
	
	/** Android Broadcast Intent when Wifi radio info is available (SSIDs, RSSIs) */
	public static final String XYBRID_WIFI_AVAILABLE = "com.rensadex.xybridclientlibrary.WIFI_AVAILABLE";

	/** Intended mWifiAvailableIntent action to send to broadcast receiver when Wifi data available. */
	private Intent mWifiAvailableIntent = new Intent(XYBRID_WIFI_AVAILABLE);
	
	/** The maximum valid rx signal strength. */
	public static final int MAXIMUM_RX_LEV = -21;
	
	/** The Android Context with which this receiver is instantiated. */
	private Context mContext;
	
	/** The mWifiReceiver to listen to Wifi scan information added to the Android Wifi event broadcast queue. */
	private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
		
		/**
		 * Collects the scan results once a scan completes, and disables this
		 * receiver when Wifi is turned off.
		 * 
		 * @param context   the Application Context
		 * @param intent   the received intent
		 */		
		@Override
      public void onReceive(Context context, Intent intent) {
   		Log.d(TAG, "onReceive()");	

			if (intent.filterEquals(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))) {
	   		Log.d(TAG,"SCAN_RESULTS_AVAILABLE_ACTION");	

	   		// mScanAvail must be true before collectWifiInfoList runs, because that method returns
	   		// at once while it is false.
	   		mStarted = false;
	   		mScanAvail = true;
				collectWifiInfoList();
			}
			
			if (intent.filterEquals(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION))) {
				Log.d(TAG, "WIFI_STATE_CHANGED_ACTION");	

				// Any state change that leaves Wifi off unregisters this receiver, so enable()
				// must be called again once Wifi returns.
				if (!mWifiManager.isWifiEnabled()) {
					disable();
					mScanAvail = false;
				}
			}
		}
	};

	
	/**
	 * Instantiates a new WifiReceiver object.
	 *
	 * @param context   the Application Context
	 */
	public WifiReceiver(Context context) {
		super();
		
		mContext = context;

		// Look up the Android Wifi service
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	
	/**
	 * Enable this Wifi scanner (doesn't start scanning - call start() to do that).
	 */
	public void enable() {
		// This guard keeps the receiver from being registered twice. Enabling does nothing while
		// Wifi is off.
		if (!isEnabled() && mWifiManager.isWifiEnabled()) {
			Log.d(TAG,"Wifi Receiver Started");	

			mEnabled = true;
			
			IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mContext.registerReceiver(mWifiReceiver, intentFilter);
		}
	}

	
	/**
	 * Checks if this Wifi receiver is enabled.
	 * 
	 * @return true, if is enabled
	 */
	public boolean isEnabled() {
		return mEnabled;
	}
	
	
	/**
	 * Disable this Wifi scanner (stop scanning and unregister Wifi reception event handler).
	 */
	public void disable() {
		
		if (isStarted()) {
			mStarted = false;
		}

		if (isEnabled()) {
			Log.d(TAG,"Wifi Receiver Stopped");	

			mEnabled = false;

			// Unregistering happens only while enabled, matching the single registration in
			// enable(), because unregistering an unregistered receiver throws
			// IllegalArgumentException.
			mContext.unregisterReceiver(mWifiReceiver);
		}
	}

	
	/**
	 * Start a Wifi scan.
	 */
	public void start() {
		if (mWifiManager.isWifiEnabled() && isEnabled()) {
			mStarted = true;
			// The scan runs asynchronously; results arrive later through
			// SCAN_RESULTS_AVAILABLE_ACTION in onReceive.
			mWifiManager.startScan();
		}
	}
	
	
	/**
	 * Checks if a scan has started.
	 * 
	 * @return true, if a scan has started
	 */
	public boolean isStarted() {
		return mStarted;
	}


	/**
	 * Try and collect Wifi information from the scan results list onto WifiData objects.
	 */
	public void collectWifiInfoList() {
		
		// Without fresh scan data this does nothing, leaving the previous list and timestamp.
		if (mScanAvail == false || mWifiManager == null) {
			return;
		}

		if (!mWifiManager.isWifiEnabled()) {
			mScanAvail = false;
			return;
		}
		
		List<ScanResult> scanList = mWifiManager.getScanResults();
		
		if (scanList == null) {
			mScanAvail = false;
			return;
		}
		
		WifiInfo info = mWifiManager.getConnectionInfo();
		
		// The list is replaced rather than cleared, so earlier results are dropped only once new
		// scan results exist.
		mWifiInfoList = new ArrayList<RadioInfo>();
		
		for (ScanResult wifiItem : scanList) {
			
			// Ad-hoc (IBSS) networks are skipped
			if (!wifiItem.capabilities.contains("[IBSS]")) {
				
				// Put wifi data from the scan onto the WifiInfo object
				WifiRadioInfo wifiInfo = new WifiRadioInfo();
				wifiInfo.setMacAddress(wifiItem.BSSID);
				wifiInfo.setSsid(wifiItem.SSID);
				wifiInfo.setRxLev(wifiItem.level);
				
				Log.d(TAG,"SSID/MAC/RXLEV = " +	wifiInfo.getSsid() + "/" + wifiInfo.getMacAddress() + "/" + wifiInfo.getRxLev());
	
				// Connection speed isn't returned by scan results, so information for current connection 
				//  is used to add it if the the mac address is the same
				if ((info.getBSSID() != null) && (wifiInfo.getMacAddress().compareTo(info.getBSSID()) == 0)) {
					wifiInfo.setLinkSpeed(info.getLinkSpeed());
				}
				
				mWifiInfoList.add(wifiInfo);
			}
		}
		
	  	// The timestamp is set only after a full collection.
	  	mCollectionTime = System.currentTimeMillis();
	  	
		Log.d(TAG,"Sending broadcast wifi data available");	
	  	// Listeners receive the XYBRID_WIFI_AVAILABLE action and fetch the data through
	  	// getWifiInfoList.
	  	mContext.sendBroadcast(mWifiAvailableIntent);
	}

	
	/**
	 * Get the list of WifiData items for the services receiving data from the receiver.
	 *
	 * @return collected Wifi info objects or null if none collected
	 */
	public List<RadioInfo> getWifiInfoList() {
		
		if (mScanAvail) {
			
			// Each result set is handed out once; a second call before the next scan returns null
			// and resets the collection time to 0.
			mScanAvail = false;
			
			List<RadioInfo> wifiInfoList = new ArrayList<RadioInfo>();

			wifiInfoList.addAll(mWifiInfoList);
			
			// Only the returned copy is sorted, by RadioInfo's natural order; the stored list
			// keeps scan order.
			Collections.sort(wifiInfoList);
			
			return wifiInfoList;
		}
		
		mCollectionTime = 0;
		
		return null;
	}

	
	/**
	 * Get the the time when reception data was last collected.
	 *
	 * @return milliseconds since epoch when data was last collected
	 */
	public long getCollectionTime() {
		return mCollectionTime;
	}

}
