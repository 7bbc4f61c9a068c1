/*
 * Base for one radio scan entry: a radio type plus a received level whose natural order puts the
 * strongest first.
 */
package com.rensadex.xybridcommonlibrary.datacollector;

public abstract class RadioInfo implements Comparable<Object> {

	private RadioInfoType mRadioType;
	private Integer mRxLev = 0;

	public void setRadioType(RadioInfoType radioType) {
		this.mRadioType = radioType;
	}

	public RadioInfoType getRadioType() {
		return mRadioType;
	}


	public void setRxLev(Integer rxLev) {
		// Null becomes 0, so compareTo never unboxes null.
		this.mRxLev = rxLev == null ? 0 : rxLev;
	}


	public Integer getRxLev() {
		return mRxLev;
	}


	/**
	 * The result is negated, so levels -50 and -80 sort with -50 first.
	 */
	@Override
	public int compareTo(Object another) {
		// Reverse Order for rx level
		return - this.getRxLev().compareTo(((RadioInfo)another).getRxLev());
	}

}
