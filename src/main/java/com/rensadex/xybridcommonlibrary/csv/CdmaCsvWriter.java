/*
 * Writes CDMA observation rows to a CSV file, one row per call to writeInfo after open. open lets
 * the base writer create the file and, if the file is still empty, writes the five header lines.
 * writeInfo appends the shared location columns, then the NID, SID and BASEID columns, RXLEV and
 * REFPN. The NID/SID/BASEID text is cached and rebuilt only when one of those three values differs
 * from the previous call.
 */
package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CdmaCsvWriter extends CsvWriter {
	private CdmaRadioInfo mCacheCdmaInfo;
	private String mCacheCdmaString;
	private StringBuilder mSb;
	
	protected CdmaCsvWriter() {}
	
	@Override
	public void open(String filePath, String filename, boolean append) 
			throws FileNotFoundException, IOException {
		super.open(filePath, filename, append);
		// Cache state is reset on every open, so the first record after opening is compared
		// against a fresh CdmaRadioInfo rather than the last record of an earlier session.
		mCacheCdmaInfo = new CdmaRadioInfo();	
		mSb = new StringBuilder();
		
		// Zero length means the file was just created or truncated (append false), so the header
		// is written once per file; appending to a non-empty file skips it.
		if(getLength() == 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("# Filename : ").append(filename).append(LINE_BREAK);
			sb.append("# Version : ").append(Integer.toString(VERSION)).append(LINE_BREAK);
			sb.append("# Network Type : CDMA").append(LINE_BREAK);
			sb.append("# Comments : ").append(LINE_BREAK);
		
			sb.append("UTC,LAT,LON,ALT,UNCERTAINTY,").
				append("OBSERVATION_TYPE").append(",").
				append("NID,SID,BASEID,RXLEV,REFPN").append(LINE_BREAK);
			super.write(sb.toString());
		}
	}
	
	@Override
	public void writeInfo(long utc, RXN_RefLocation_t location, RadioInfo radioInfo) throws IOException {		
		// location
		super.writeLocation(utc, location);
		
    	// Any other RadioInfo subtype makes this cast throw ClassCastException, so this writer
    	// must only be given CDMA data.
    	CdmaRadioInfo cdmaRadioInfo = (CdmaRadioInfo)radioInfo;
    	
    	// cache cdma string
    	if(mCacheCdmaInfo.getNid() != cdmaRadioInfo.getNid() ||
			mCacheCdmaInfo.getSid() != cdmaRadioInfo.getSid() ||
			mCacheCdmaInfo.getBaseId() != cdmaRadioInfo.getBaseId()) {
    		mSb.setLength(0);
			// nid, sid, baseid
			mSb.append(Integer.toString(cdmaRadioInfo.getNid()));
			mSb.append(",");
    		mSb.append(Integer.toString(cdmaRadioInfo.getSid()));
			mSb.append(",");
    		mSb.append(Integer.toString(cdmaRadioInfo.getBaseId()));
			mSb.append(",");
			
			// The cached values are updated only together with the string, so the two always
			// describe the same base station.
			mCacheCdmaInfo.setNid(cdmaRadioInfo.getNid());
			mCacheCdmaInfo.setSid(cdmaRadioInfo.getSid());
			mCacheCdmaInfo.setBaseId(cdmaRadioInfo.getBaseId());
			mCacheCdmaString = mSb.toString();
    	}
		
		// write cdma string
		super.write(mCacheCdmaString);

		// rx lev
		super.write(Integer.toString(cdmaRadioInfo.getRxLev()));
		super.write(",");
		// ref pn
		if(cdmaRadioInfo.getRefPn() > 0) {
			super.write(Integer.toString(cdmaRadioInfo.getRefPn()));			
		}
		super.write(LINE_BREAK);
	}
}
