package com.rensadex.xybridcommonlibrary.telephony.gsm;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;

/**
 * The Class GsmRadioInfo holds GSM-specific cellular tower information.
 */
public class GsmRadioInfo extends RadioInfo {

	/** Mobile Country Code */
	private Integer mMcc;
	
	/** Mobile Network Code */
	private Integer mMnc;
	
	/** Location Area Code */
	private Integer mLac;
	
	/** Cell Identification */
	private Integer mCid;
	
	/** Timing Advance */
	private Integer mTa;

	/**
	 * Instantiates a new GSM radio info.
	 */
	public GsmRadioInfo() {
		super();
		
		setRadioType(RadioInfoType.RADIO_TYPE_GSM);
		
		// All fields start at 0 so the int getters can unbox them without a null check.
		mMcc = 0;
		mMnc = 0;
		mLac = 0;
		mCid = 0;
		mTa = 0;
	}
	
	/**
	 * Instantiates a new GSM radio info.
	 *
	 * @param mcc  mobile country code
	 * @param mnc  mobile network code
	 * @param lac  location area code
	 * @param cid  cell identification
	 */
	public GsmRadioInfo(Integer mcc, Integer mnc, Integer lac, Integer cid) {
		// Missing reception level and timing advance are passed on as 0.
		this(mcc, mnc, lac, cid, 0, 0);
	}
	
	/**
	 * Instantiates a new GSM radio info.
	 *
	 * @param mcc  mobile country code
	 * @param mnc  mobile network code
	 * @param lac  location area code
	 * @param cid  cell identification
	 * @param rxLev  the reception level in dBm
	 */
	public GsmRadioInfo(Integer mcc, Integer mnc, Integer lac, Integer cid, Integer rxLev) {
		// A missing timing advance is passed on as 0.
		this(mcc, mnc, lac, cid, rxLev, 0);
	}
	
	/**
	 * Instantiates a new GSM radio info.
	 *
	 * @param mcc  mobile country code
	 * @param mnc  mobile network code
	 * @param lac  location area code
	 * @param cid  cell identification
	 * @param rxLev  the reception level in dBm
	 * @param ta  timing advance
	 */
	public GsmRadioInfo(Integer mcc, Integer mnc, Integer lac, Integer cid, Integer rxLev, Integer ta) {
		super();
		
		setRadioType(RadioInfoType.RADIO_TYPE_GSM);
		
		// Each setter turns null into 0, so no field is null after construction.
		setMcc(mcc);
		setMnc(mnc);
		setLac(lac);
		setCid(cid);
		setRxLev(rxLev);
		setTa(ta);
	}
	
	/**
	 * Instantiates a new GSM radio info.
	 *
	 * @param cellInfo an existing GsmRadioInfo object
	 */
	public GsmRadioInfo(GsmRadioInfo cellInfo) {
		super();
		
		// The radio type is always set to GSM, not copied from the source object.
		setRadioType(RadioInfoType.RADIO_TYPE_GSM);
		
		setMcc(cellInfo.getMcc());
		setMnc(cellInfo.getMnc());
		setLac(cellInfo.getLac());
		setCid(cellInfo.getCid());
		setRxLev(cellInfo.getRxLev());
		setTa(cellInfo.getTa());
	}
	
	/**
	 * Gets the MCC.
	 *
	 * @return the MCC
	 */
	public int getMcc() {
		// The field is unboxed; this relies on the setters never storing null.
		return mMcc;
	}
	
	/**
	 * Sets the MCC.
	 *
	 * @param mcc the new MCC
	 */
	public void setMcc(Integer mcc) {
	
		// A null MCC is stored as 0, so it cannot be told apart from a reported 0.
		if (mcc != null) {
			mMcc = mcc;
		} else {
			mMcc = 0;
		}
	}

	/**
	 * Gets the MNC.
	 *
	 * @return the MNC
	 */
	public int getMnc() {
		return mMnc;
	}
	
	/**
	 * Sets the MNC.
	 *
	 * @param mnc the new MNC
	 */
	public void setMnc(Integer mnc) {
		if (mnc != null) {
			mMnc = mnc;
		} else {
			mMnc = 0;
		}
	}

	/**
	 * Gets the LAC.
	 *
	 * @return the LAC
	 */
	public int getLac() {
		return mLac;
	}
	
	/**
	 * Sets the LAC.
	 *
	 * @param lac the new LAC
	 */
	public void setLac(Integer lac) {
		if (lac != null) {
			mLac = lac;
		} else {
			mLac = 0;
		}
	}
	
	/**
	 * Gets the CID.
	 *
	 * @return the CID
	 */
	public int getCid() {
		return mCid;
	}
	
	/**
	 * Sets the CID.
	 *
	 * @param cid the new CID
	 */
	public void setCid(Integer cid) {
		if (cid != null) {
			mCid = cid;
		} else {
			mCid = 0;
		}
	}

	/**
	 * Gets the Timing Advance.
	 *
	 * @return the Timing Advance
	 */
	public int getTa() {
		return mTa;
	}
	
	/**
	 * Sets the Timing Advance
	 *
	 * @param ta the new Timing Advance
	 */
	public void setTa(Integer ta) {
		if (ta != null) {
			mTa = ta;
		} else {
			mTa = 0;
		}
	}
	
	/**
	 * Compare on MCC, MNC, LAC, and CID
	 *
	 * @param another the other object to compare to
	 * @return true if values are the same
	 */
	@Override
	public boolean equals(Object another) {
		// Equality uses MCC, MNC, LAC and CID only; reception level and timing advance have no
		// effect.
		if (!(another instanceof GsmRadioInfo)) {
			return false;
		}
		GsmRadioInfo cellInfo = (GsmRadioInfo) another;

		// The getters return primitive ints, so == compares values.
		if ((this.getMcc() == cellInfo.getMcc()) && (this.getMnc() == cellInfo.getMnc()) &&
				(this.getLac() == cellInfo.getLac()) && (this.getCid() == cellInfo.getCid())) {
			return true;
		}

		return false;
	}
}
