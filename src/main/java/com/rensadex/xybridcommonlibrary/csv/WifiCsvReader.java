/*
 * Parses the Wi-Fi columns of a data row, which follow the six shared columns, into a new
 * WifiRadioInfo for each record; getRadioInfo returns it until the next parse.
 */
package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

public class WifiCsvReader extends CsvReader {
	WifiRadioInfo mRadioInfo;
	
	private static final int MAC_TOKEN_INDEX = 6;
	private static final int RXLEV_TOKEN_INDEX = 7;
	private static final int SSID_TOKEN_INDEX = 8;	
	private static final int SPEED_TOKEN_INDEX = 9;
	private static final int TYPE_TOKEN_INDEX = 10;
	
	protected WifiCsvReader() {}
	
    @Override
    protected void parseRadioInfo(String[] tokens) throws NumberFormatException {
  		// MAC at index 6 is required, and the later fields are optional because String.split drops
  		// trailing empty tokens. For example, a row whose SSID, SPEED and TYPE are empty yields
  		// eight tokens, so only MAC and RXLEV are set.
  		mRadioInfo = new WifiRadioInfo();

		// MAC Address
		mRadioInfo.setMacAddress(tokens[MAC_TOKEN_INDEX]);		

		if(tokens.length > RXLEV_TOKEN_INDEX) {
			mRadioInfo.setRxLev(
				Integer.parseInt(tokens[RXLEV_TOKEN_INDEX]));						
		}
		if(tokens.length > SSID_TOKEN_INDEX) {
			mRadioInfo.setSsid(tokens[SSID_TOKEN_INDEX]);
		}
		if(tokens.length > SPEED_TOKEN_INDEX) {
			mRadioInfo.setLinkSpeed(
				Integer.parseInt(tokens[SPEED_TOKEN_INDEX]));
		}
		if(tokens.length > TYPE_TOKEN_INDEX) {
			mRadioInfo.setType(tokens[TYPE_TOKEN_INDEX]);
		}   	
    }
    
    @Override
    public RadioInfo getRadioInfo() { return mRadioInfo; }
}
