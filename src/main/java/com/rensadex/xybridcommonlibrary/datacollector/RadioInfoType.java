/*
 * Kinds of scan source; each prints as a short lowercase label such as "wifi".
 */
package com.rensadex.xybridcommonlibrary.datacollector;

public enum RadioInfoType {
	RADIO_TYPE_NONE("none"), RADIO_TYPE_WIFI("wifi"), RADIO_TYPE_GSM("gsm"), RADIO_TYPE_CDMA("cdma"), RADIO_TYPE_SENSOR("sensor");

	private String name;

	private RadioInfoType(String name) {
		this.name = name;
	}

	public String toString() {
		return this.name;
	}


};
