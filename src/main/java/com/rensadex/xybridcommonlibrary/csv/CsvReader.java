/*
 * Reads data records back from CSV files laid out like those of the writers in this package, one
 * record per readLine call. After open, each readLine skips comment and column-header lines and
 * parses the next data line into a timestamp and a reference location. It then hands the split
 * tokens to the subclass through parseRadioInfo. Parsed values stay in fields until the next
 * successful readLine, so the getters must be read between calls. getCsvReader builds a reader
 * only for Wi-Fi; any other radio type raises IOException.
 */
package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class CsvReader {
	private File mFile;
	private BufferedReader mBr;
	private String mFilePath;
	private String mFilename;
	
	public static final String DEFAULT_SEPARATOR = ",";
	
	private static final int UTC_TOKEN_INDEX = 0;
	private static final int LAT_TOKEN_INDEX = 1;
	private static final int LON_TOKEN_INDEX = 2;
	private static final int ALT_TOKEN_INDEX = 3;
	private static final int UNCERTAINTY_TOKEN_INDEX = 4;

	/**
	 * Holds the last line read; it is null once the end of the file is reached.
	 */
	private String mLine;	
	private long mRecordDatetime;
	private RXN_RefLocation_t mLocation;
	
	protected CsvReader(){}
	
	public static CsvReader getCsvReader(RadioInfoType radioType) 
			throws IOException {
		if(radioType == RadioInfoType.RADIO_TYPE_WIFI) {
			return new WifiCsvReader();
		} else {
			throw new IOException("CsvWriter could not be created. " +
				"RadioType " + radioType.toString() + " does not exist.");
		}
	}
	
	public void open(String filePath, String filename) 
		throws FileNotFoundException, IOException {
		mFilePath = filePath;
		mFilename = filename;
		mFile = new File(filePath + filename);
		mBr = new BufferedReader(
			new InputStreamReader(new FileInputStream(mFile)));	
	}
	
	public void close() throws IOException { 
		if(mBr != null) {
			mBr.close();
		}
	}
	
	/**
	 * 
	 * @return True if readable record was found
	 * @throws IOException
	 */
	public boolean readLine() throws IOException, ParseException {
		boolean result = false;

		// Lines starting with "#" form the comment header and a line starting with "UTC" is the
		// column-name row; both are skipped so only data rows reach parse.
		do {
			mLine = mBr.readLine();
		} while(mLine != null && 
			(mLine.startsWith("#") || mLine.startsWith("UTC")));
		
		// After the loop mLine is either null (end of file, so false is returned) or a data row,
		// so this test is true only for a data row.
		if(mLine != null && !mLine.startsWith("#") && !mLine.startsWith("UTC")) {
			parse(mLine);
			result = true;
		}

		return result;
	}

	
    private void parse(String line) throws ParseException, NumberFormatException {
    	if(line != null) {
	    	// Tokens 0 to 4 must be present or indexing throws; token 5, the observation type, is
	    	// not read here and is left to no one.
	    	String[] tokens = line.split(DEFAULT_SEPARATOR);

			// utc
			SimpleDateFormat dateFormat = 
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date date = dateFormat.parse(tokens[UTC_TOKEN_INDEX]);
			mRecordDatetime = date.getTime();
			
			// location
			mLocation = new RXN_RefLocation_t();
			mLocation.setLat(Double.parseDouble(tokens[LAT_TOKEN_INDEX]));
			mLocation.setLon(Double.parseDouble(tokens[LON_TOKEN_INDEX]));
			mLocation.setAlt(Double.parseDouble(tokens[ALT_TOKEN_INDEX]));
			mLocation.setUncertainty(
				Float.parseFloat(tokens[UNCERTAINTY_TOKEN_INDEX]));
						
			// radio data
			parseRadioInfo(tokens);
    	}
    }

    protected abstract void parseRadioInfo(String[] tokens) 
		throws NumberFormatException;
    
    public long getRecordDatetime() { return mRecordDatetime; }
    
    public RXN_RefLocation_t getLocation() { return mLocation; }
     
    public abstract RadioInfo getRadioInfo();
	
}
