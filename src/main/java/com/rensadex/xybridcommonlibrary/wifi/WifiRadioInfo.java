package com.rensadex.xybridcommonlibrary.wifi;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;

/**
 * The Class WifiRadioInfo holds data from a detected wireless access point radio source.
 */
public class WifiRadioInfo extends RadioInfo {
	
	/** The Mac address. */
	private String mMacAddress;
	
	/** The link speed in megabits per second. */
	private Integer mLinkSpeed;
	
	/** The service set identifier. */
	private String mSsid;
	
	/** The type (A, B, G, N). */
	private String mType;
	
	/**
	 * Instantiates a new wi fi info.
	 */
	public WifiRadioInfo() {
		// Defaults are an empty MAC and SSID, 0 reception level and link speed, and an empty type.
		this("", 0, 0, "", "");
	}
	
	/**
	 * Instantiates a new wi fi info with a Mac address.
	 *
	 * @param mac the mac address
	 */
	public WifiRadioInfo(String mac) {
		this(mac, 0, 0, "", "");
	}
	
	/**
	 * Instantiates a new wi fi info.
	 *
	 * @param macAddress the mac address
	 * @param rxLev the reception level in dBm
	 * @param linkSpeed the link speed in megabits per second
	 * @param ssid the service set identifier
	 * @param type (A, B, G, N)
	 */
	public WifiRadioInfo(String macAddress, Integer rxLev, Integer linkSpeed, String ssid, String type) {
		super();
		
		setRadioType(RadioInfoType.RADIO_TYPE_WIFI);
		
		setMacAddress(macAddress);
		setRxLev(rxLev);
		setLinkSpeed(linkSpeed);
		setSsid(ssid);
		setType(type);
	}
	
	/**
	 * Instantiates a new WifiRadioInfo object.
	 *
	 * @param wifiInfo an existing WifiRadioInfo object
	 */
	public WifiRadioInfo(WifiRadioInfo wifiInfo) {
		super();
		
		// Unlike the other constructors, the radio type is copied from the source instead of being
		// set to Wi-Fi.
		this.setRadioType(wifiInfo.getRadioType());
		
		setMacAddress(wifiInfo.getMacAddress());
		setRxLev(wifiInfo.getRxLev());
		setLinkSpeed(wifiInfo.getLinkSpeed());
		setSsid(wifiInfo.getSsid());
		setType(wifiInfo.getType());
	}

	/**
	 * Sets the MAC address.
	 *
	 * @param macAddress the MAC address
	 */
	public void setMacAddress(String macAddress) {
		// Null becomes "", so equals and hashCode can call methods on the MAC without a null
		// check.
		mMacAddress = macAddress == null ? "" : macAddress;
	}
	
	/**
	 * Gets the MAC address.
	 *
	 * @return the MAC address
	 */
	public String getMacAddress() {
		return mMacAddress;
	}
	
	/**
	 * Sets the link speed.
	 *
	 * @param linkSpeed the new link speed in megabits per second.
	 */
	public void setLinkSpeed(Integer linkSpeed) {
		// A null link speed is stored as 0, so the getter never returns null.
		mLinkSpeed = linkSpeed == null ? 0 : linkSpeed;
	}
	
	/**
	 * Gets the link speed.
	 *
	 * @return the link speed in megabits per second.
	 */
	public Integer getLinkSpeed() {
		return mLinkSpeed;
	}
	

	/**
	 * Sets the SSID.
	 *
	 * @param ssid the new string
	 */
	public void setSsid(String ssid) {
		mSsid = ssid == null ? "" : ssid;
	}
	
	/**
	 * Gets the SSID.
	 *
	 * @return the ssid
	 */
	public String getSsid() {
		return mSsid;
	}
	
	/**
	 * Sets the type. Type is "A", "B", "G", or "N"; anything else becomes "".
	 *
	 * @param type the type
	 */
	public void setType(String type) {
		if (type != null) {
			// The match is case-sensitive: "a" or "802.11n" is stored as "".
			if (type.equals("A") || type.equals("B") || type.equals("G") || type.equals("N")) {
				mType = type;
			} else {
				mType = "";
			}
		} else {
			mType = "";
		}
	}

	/**
	 * Gets the type (A, B, G, N or empty) 
	 *
	 * @return the type
	 */
	public String getType() {
		return mType;
	}
	
	/**
	 * Compare on MAC address.
	 *
	 * @param another the other object to compare to
	 * @return true if values are the same
	 */
	@Override
	public boolean equals(Object another) {
		
		if (another == null) {
			return false;
		}
		
		if (another == this) {
			return true;
		}
		
		if (!(another instanceof WifiRadioInfo)) {
			return false;
		}
		
		WifiRadioInfo wifiInfo = (WifiRadioInfo) another;
		
		// Only the MAC address decides equality; SSID, level, speed and type are ignored, so two
		// scans of one access point compare equal.
		if (this.getMacAddress().equals(wifiInfo.getMacAddress())) {
			return true;
		}
		
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash uses the same field as equals, so equal objects hash alike.
		return getMacAddress().hashCode();
	}
}
