package com.rensadex.xybridcommonlibrary.datacollector;

/**
 * This class represents a Sensor Info.
 * This class wraps whatever sensor information is needed from any sensor
 * 
 * */


public class SensorInfo  {
	
	/**
	 * Every instance reports RADIO_TYPE_SENSOR. This class does not extend RadioInfo.
	 */
	private static final RadioInfoType SENSOR_TYPE = RadioInfoType.RADIO_TYPE_SENSOR;
	private float mPressure = 0;

	public RadioInfoType getRadioType() {
		return SENSOR_TYPE;
	}
	
	/**
	 * Returns this so creation and setting can be chained, as collectData() does.
	 */
	public SensorInfo setPressure(float pressure){
		mPressure = pressure;
		return this;
	}
	
	public float getPressure() {
		return mPressure;
	}
	


}
