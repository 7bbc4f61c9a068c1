/*
 * Writes GSM observation rows to a CSV file in the same pattern as the other per-radio writers.
 * open adds the five-line header when the file is empty. writeInfo appends the shared location
 * columns from the base class, then MCC, MNC, LAC, CID, RXLEV and TA. The MCC/MNC/LAC/CID text is
 * cached and rebuilt only when any of the four values differs from the previous record.
 */
package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;

import java.io.FileNotFoundException;
import java.io.IOException;

public class GsmCsvWriter extends CsvWriter {
	private GsmRadioInfo mCacheGsmInfo;
	private String mCacheGsmString;
	private StringBuilder mSb;
	
	protected GsmCsvWriter() {}
	
	@Override
	public void open(String filePath, String filename, boolean append) 
			throws FileNotFoundException, IOException {
		super.open(filePath, filename, append);
		// A fresh cache on each open means comparisons restart from default GsmRadioInfo values.
		mCacheGsmInfo = new GsmRadioInfo();
		mSb = new StringBuilder();
		
		if(getLength() == 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("# Filename : ").append(filename).append(LINE_BREAK);
			sb.append("# Version : ").append(Integer.toString(VERSION)).append(LINE_BREAK);
			sb.append("# Network Type : GSM").append(LINE_BREAK);
			sb.append("# Comments : ").append(LINE_BREAK);

			sb.append("UTC,LAT,LON,ALT,UNCERTAINTY,").
				append("OBSERVATION_TYPE").append(",").
				append("MCC,MNC,LAC,CID,RXLEV,TA").append(LINE_BREAK);
			super.write(sb.toString());
		}
	}
	
	@Override
	public void writeInfo(long utc, RXN_RefLocation_t location, RadioInfo radioInfo) throws IOException {		
		super.writeLocation(utc, location);

    	// Any non-GSM RadioInfo makes this cast throw ClassCastException.
    	GsmRadioInfo gsmRadioInfo = (GsmRadioInfo)radioInfo;
    	
    	// cache GSM string
    	if(mCacheGsmInfo.getMcc() != gsmRadioInfo.getMcc() ||
			mCacheGsmInfo.getMnc() != gsmRadioInfo.getMnc() ||
			mCacheGsmInfo.getLac() != gsmRadioInfo.getLac() ||
			mCacheGsmInfo.getCid() != gsmRadioInfo.getCid()) {
			
			// create string	
    		mSb.setLength(0);		
			mSb.append(Integer.toString(gsmRadioInfo.getMcc()));
			mSb.append(",");
			mSb.append(Integer.toString(gsmRadioInfo.getMnc()));
			mSb.append(",");
			mSb.append(Integer.toString(gsmRadioInfo.getLac()));
			mSb.append(",");
			mSb.append(Integer.toString(gsmRadioInfo.getCid()));
			mSb.append(",");
			
			// The cached values are updated only here, together with the string, so both always
			// describe the same cell.
			mCacheGsmInfo.setMcc(gsmRadioInfo.getMcc());
			mCacheGsmInfo.setMnc(gsmRadioInfo.getMnc());
			mCacheGsmInfo.setLac(gsmRadioInfo.getLac());
			mCacheGsmInfo.setCid(gsmRadioInfo.getCid());
			mCacheGsmString = mSb.toString();
    	}
		
		// write gsm string
		super.write(mCacheGsmString);
		
		// rx lev
		super.write(Integer.toString(gsmRadioInfo.getRxLev()));
		super.write(",");
		// ta
		if(gsmRadioInfo.getTa() > 0) {
			super.write(Integer.toString(gsmRadioInfo.getTa()));
		}
		super.write(LINE_BREAK);
	}
}
