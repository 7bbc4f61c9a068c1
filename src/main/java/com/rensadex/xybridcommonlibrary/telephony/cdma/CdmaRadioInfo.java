package com.rensadex.xybridcommonlibrary.telephony.cdma;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;

/**
 * The Class CdmaRadioInfo holds CDMA-specific cellular tower information.
 */
public class CdmaRadioInfo extends RadioInfo {

	/** The NID */
	private Integer mNid;
	
	/** The SID */
	private Integer mSid;
	
	/** The Base Station ID */
	private Integer mBaseId;

	/** The Reference PN */
	private Integer mRefPn;

	/** The Base Station Latitude */
	private double mBaseLat;
	
	/** The Base Station Longitude */
	private double mBaseLon;
	
	/**
	 * Instantiates a new cdma radio information.
	 */
	public CdmaRadioInfo() {
		// Every field starts at zero, and each setter turns null into 0, so no Integer field is
		// ever null.
		super();
		
		setRadioType(RadioInfoType.RADIO_TYPE_CDMA);
		
		mNid = 0;
		mSid = 0;
		mBaseId = 0;
		mRefPn = 0;
		mBaseLat = 0.0;
		mBaseLon = 0.0;
	}
	
	/**
	 * Instantiates a new cdma radio information.
	 *
	 * @param nid the Nid
	 * @param sid the Sid
	 * @param baseId the base station ID
	 * @param refPn the Ref PN
	 * @param rxLev the reception level (rssi, ecio) in dBm
	 */
	public CdmaRadioInfo(Integer nid, Integer sid, Integer baseId, Integer refPn, Integer rxLev) {
		super();
		
		setRadioType(RadioInfoType.RADIO_TYPE_CDMA);
		
		setNid(nid);
		setSid(sid);
		setBaseId(baseId);
		setRefPn(refPn);
		setRxLev(rxLev);
		
		// Base coordinates are not constructor parameters; they stay 0.0 until setBaseLat and
		// setBaseLon are called.
		mBaseLat = 0.0;
		mBaseLon = 0.0;
	}
	
	/**
	 * Instantiates a new CDMA radio information.
	 *
	 * @param cellInfo an existing CdmaRadioInfo object
	 */
	public CdmaRadioInfo(CdmaRadioInfo cellInfo) {
		super();
		
		// The radio type is always set to CDMA here, not copied from the source object.
		setRadioType(RadioInfoType.RADIO_TYPE_CDMA);
		
		setNid(cellInfo.getNid());
		setSid(cellInfo.getSid());
		setBaseId(cellInfo.getBaseId());
		setRefPn(cellInfo.getRefPn());
		setRxLev(cellInfo.getRxLev());
		// Coordinates are copied here, unlike in the field constructor.
		setBaseLat(cellInfo.getBaseLat());
		setBaseLon(cellInfo.getBaseLon());
	}
	
	/**
	 * Gets the NID.
	 *
	 * @return the NID
	 */
	public int getNid() {
		// The Integer field is unboxed here; this relies on the setters and constructors never
		// storing null.
		return mNid;
	}
	
	/**
	 * Sets the NID.
	 *
	 * @param nid the new NID
	 */
	public void setNid(Integer nid) {
		
		// A null NID is stored as 0, so an unknown NID cannot be told apart from a reported 0.
		if (nid != null) {
			mNid = nid;
		} else {
			mNid = 0;
		}
	}

	/**
	 * Gets the SID.
	 *
	 * @return the SID
	 */
	public int getSid() {
		return mSid;
	}
	
	/**
	 * Sets the SID.
	 *
	 * @param sid the new SID
	 */
	public void setSid(Integer sid) {
		
		if (sid != null) {
			mSid = sid;
		} else {
			mSid = 0;
		}
	}

	/**
	 * Gets the Base Station ID.
	 *
	 * @return the Base Station ID
	 */
	public int getBaseId() {
		return mBaseId;
	}
	
	/**
	 * Sets the Base Station ID.
	 *
	 * @param baseId the new Base Station ID
	 */
	public void setBaseId(Integer baseId) {
		if (baseId != null) {
			mBaseId = baseId;
		} else {
			mBaseId = 0;
		}
	}
	
	/**
	 * Gets the Reference PN.
	 *
	 * @return the Reference PN
	 */
	public int getRefPn() {
		return mRefPn;
	}
	
	/**
	 * Sets the Reference PN.
	 *
	 * @param refPn the new Reference PN
	 */
	public void setRefPn(Integer refPn) {
		if (refPn != null) {
			mRefPn = refPn;
		} else {
			mRefPn = 0;
		}
	}
	
	/**
	 * Sets the Base Station Latitude.
	 *
	 * @param lat the new latitude
	 */
	public void setBaseLat(double lat) {
		mBaseLat = lat;
	}
	
	/**
	 * Gets the Base Station Latitude.
	 *
	 * @return Base Station Latitude
	 */
	public double getBaseLat() {
		return mBaseLat;
	}
	
	/**
	 * Sets the Base Station Longitude.
	 *
	 * @param lon the new longitude
	 */
	public void setBaseLon(double lon) {
		mBaseLon = lon;
	}
	
	/**
	 * Gets the Base Station Longitude.
	 *
	 * @return Base Station Longitude
	 */
	public double getBaseLon() {
		return mBaseLon;
	}
	
	/**
	 * Compare on NID, SID, and Base Station ID.
	 *
	 * @param another Another CdmaRadioInfo object to compare values to
	 * @return true, if the other is the same
	 */
	@Override
	public boolean equals(Object another) {
		
		// Only NID, SID and base station ID decide equality; reference PN, reception level and
		// coordinates are ignored.
		if (!(another instanceof CdmaRadioInfo)) {
			return false;
		}
		CdmaRadioInfo cellInfo = (CdmaRadioInfo) another;
		
		// The getters return primitive ints, so == compares values here, not Integer references.
		if ((this.getNid() == cellInfo.getNid()) && 
				(this.getSid() == cellInfo.getSid()) && 
				(this.getBaseId() == cellInfo.getBaseId())) {
			return true;
		}
		
		return false;
	}
}
