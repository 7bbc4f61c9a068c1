package com.rensadex.xybridcommonlibrary.datacollector;

import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.CellSiteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Location, list and cell site setters and getters copy their argument. Lists are shallow copies,
 * so RadioInfo elements are shared.
 */
public class DataSet {
	private RXN_RefLocation_t mLocation = null;
	private List<RadioInfo> mWifiInfoList = null;
	private List<RadioInfo> mCellInfoList = null;
	private SensorInfo mSensorInfo = null;
	private long mGpsCollectionTime = 0;
	private long mWifiCollectionTime = 0;
	private CellSiteInfo mCellSiteInfo = null;

	
	public DataSet() {
		clear();		
	}

	
	/**
	 * Goes through the setters so each field is copied the same way. SensorInfo is copied by
	 * reference only.
	 */
	public DataSet(DataSet dataSet) {
		setCellSiteInfo(dataSet.getCellSiteInfo());
		setLocation(dataSet.getLocation());
		setWifiInfoList(dataSet.getWifiInfoList());
		setCellInfoList(dataSet.getCellInfoList());
		setSensorInfo(dataSet.getSensorInfo());
		setGpsCollectionTime(dataSet.getGpsCollectionTime());
		setWifiCollectionTime(dataSet.getWifiCollectionTime());
	}


	/**
	 * Sensor info is not reset here. Cell site info becomes empty rather than null, so
	 * getCellSiteInfo() never returns null.
	 */
	public void clear() {
		mLocation = null;
		mWifiInfoList = null;
		mCellInfoList = null;
		mGpsCollectionTime = 0;
		mWifiCollectionTime = 0;
		mCellSiteInfo = new CellSiteInfo();
	}

	/**	Retrieves device location.
	 * @return a copy of the RXN_RefLocation_t location object populated in DataSet.  Null otherwise.
	 */
	public RXN_RefLocation_t getLocation() {
		if (mLocation != null) {
			return new RXN_RefLocation_t(mLocation);
		}
		return null;
	}


	/** Sets device location information.
	 * @param location - Info to be set, null if location is to be cleared
	 */
	public void setLocation(RXN_RefLocation_t location) {
		if (location != null) {
			mLocation = new RXN_RefLocation_t(location);
		}
		else {
			mLocation = null;
		}
	}


	/**Retrieves "cell scan" data, such as a list of <cell-ID, signal-strength> pairs.
	 * @return a copy of the cell info list populated in DataSet. Null otherwise.
	 */
	public List<RadioInfo> getCellInfoList() {
		// Shallow copy: adding or removing entries doesn't affect the stored list, but the
		// RadioInfo objects are the same.
		if (mCellInfoList != null) {
			List<RadioInfo> cellInfoList = new ArrayList<RadioInfo>();
			cellInfoList.addAll(mCellInfoList);
			return cellInfoList;
		}
		return null;
	}


	/** Sets <cell-ID, signal-strength> pairs of "cell scan" data
	 * @param cellInfoList - cell list info to be set, null if it is to be cleared
	 */
	public void setCellInfoList(List<RadioInfo> cellInfoList) {
		if (cellInfoList != null) {
			mCellInfoList = new ArrayList<RadioInfo>();
			mCellInfoList.addAll(cellInfoList);
		}
		else {
			mCellInfoList = null;
		}
	}


	/**	Retrieves "WiFi scan" data, such as a list of <ap-MAC, signal-strength> pairs.
	 * @return a copy of the Wifi info list populated in DataSet.  Null otherwise.
	 */
	public List<RadioInfo> getWifiInfoList() {
		if (mWifiInfoList != null) {
			List<RadioInfo> wifiInfoList = new ArrayList<RadioInfo>();
			wifiInfoList.addAll(mWifiInfoList);
			return wifiInfoList;
		}
		return null;
	}


	/**	Sets <AP-MAC, signal-strength> pairs of "WiFi scan" data
	 * @param wifiInfoList - Wifi list info to be set, null if it is to be cleared
	 */
	public void  setWifiInfoList(List<RadioInfo> wifiInfoList) {
		if ( wifiInfoList != null) {
			mWifiInfoList = new ArrayList<RadioInfo>();
			mWifiInfoList.addAll(wifiInfoList);
		}
		else {
			mWifiInfoList = null;
		}

	}
	
	/** Sets a SensorInfo as part of the Dataset
	 * @param 	sensorInfo - SensorInfo
	 */
	public void setSensorInfo(SensorInfo sensorInfo){
		// Stores the caller's object itself, so later changes to it show up here.
		if (sensorInfo != null){
			mSensorInfo = sensorInfo;
		}
		else {
			mSensorInfo = null;
		}
	}

	/** Retrieves the SensorInfo stored in the Dataset
	 * @return 	sensorInfo  - the stored SensorInfo, or null
	 */
	public SensorInfo getSensorInfo(){
		return mSensorInfo;
	}
	
	public long getGpsCollectionTime() {
		return mGpsCollectionTime;
	}
	public void setGpsCollectionTime(long collectionTime) {
		mGpsCollectionTime = collectionTime;
	}


	public long getWifiCollectionTime() {
		return mWifiCollectionTime;
	}
	public void setWifiCollectionTime(long collectionTime) {
		mWifiCollectionTime = collectionTime;
	}
	
	/**
	 * Never returns null; a missing value is first replaced with an empty CellSiteInfo.
	 */
	public CellSiteInfo getCellSiteInfo(){
		if (mCellSiteInfo != null) {
			return new CellSiteInfo(mCellSiteInfo);
		}
		mCellSiteInfo = new CellSiteInfo();
		return new CellSiteInfo(mCellSiteInfo);
	}
	
	/**
	 * Null is stored as an empty CellSiteInfo, keeping the field non-null.
	 */
	public void setCellSiteInfo(CellSiteInfo cellSiteInfo){
		if (cellSiteInfo != null){
			mCellSiteInfo = new CellSiteInfo(cellSiteInfo);
		}
		else{
			mCellSiteInfo = new CellSiteInfo();
		}
	}
	
	

}
