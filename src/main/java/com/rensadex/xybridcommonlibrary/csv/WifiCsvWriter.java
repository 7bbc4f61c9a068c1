/*
 * Writes Wi-Fi scan rows, one access point per writeInfo call. open adds the WIFI header to an
 * empty file. writeInfo appends the shared location columns, then MAC, RXLEV, SSID, SPEED and
 * TYPE.
 */
package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import java.io.FileNotFoundException;
import java.io.IOException;

public class WifiCsvWriter extends CsvWriter {
	
	protected WifiCsvWriter() {}
	
	@Override
	public void open(String filePath, String filename, boolean append) 
			throws FileNotFoundException, IOException {
		super.open(filePath, filename, append);

		if(getLength() == 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("# Filename : ").append(filename).append(LINE_BREAK);
			sb.append("# Version : ").append(Integer.toString(VERSION)).append(LINE_BREAK);
			sb.append("# Network Type : WIFI").append(LINE_BREAK);
			sb.append("# Comments : ").append(LINE_BREAK);
		
			sb.append("UTC,LAT,LON,ALT,UNCERTAINTY,").
				append("OBSERVATION_TYPE").append(",").
				append("MAC,RXLEV,SSID,SPEED,TYPE").
				append(LINE_BREAK);
			super.write(sb.toString());
		}
	}
	
	@Override
	public void writeInfo(long utc, RXN_RefLocation_t location, RadioInfo radioInfo) throws IOException {
		// location
		super.writeLocation(utc, location);
		
		// wifi data
    	WifiRadioInfo wifiInfo = (WifiRadioInfo)radioInfo;
    	// The cast requires a WifiRadioInfo. RxLev and link speed are objects written through
    	// toString, so both must be non-null.
    	super.write(wifiInfo.getMacAddress());
		super.write(DEFAULT_SEPARATOR);
    	super.write(wifiInfo.getRxLev().toString());
		super.write(DEFAULT_SEPARATOR);
    	// Only the SSID goes through escapeCsv, so an SSID containing a comma is wrapped in
    	// quotes.
    	super.write(escapeCsv(wifiInfo.getSsid()));
		super.write(DEFAULT_SEPARATOR);
    	super.write(wifiInfo.getLinkSpeed().toString());
		super.write(DEFAULT_SEPARATOR);
    	// An empty type leaves the last column empty; the separator before it is still written.
    	if(wifiInfo.getType().length() > 0) {
			super.write(wifiInfo.getType());
		}
		super.write(LINE_BREAK);
	}
}
