/*
 * Base for the per-radio CSV writers. It owns the buffered output file, writes the location
 * columns shared by every row and counts the records already in the file. getCsvWriter picks a
 * subclass by radio type, and callers then call open, writeInfo once per record, and finally
 * close. Subclasses extend open to write a header on empty files. Their writeInfo calls
 * writeLocation first, then appends their own columns and the line break through write.
 */
package com.rensadex.xybridcommonlibrary.csv;

import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CsvWriter {
	private File mFile;
	private BufferedOutputStream mBos;
	private String mFilePath;
	private String mFilename;
	/**
	 * Zero means no location string is cached yet; writeLocation treats it as a forced rebuild.
	 */
	private long mCacheUtc;
	private String mCacheGpsLocationString;
	private StringBuilder mSb;
	
	public static final int VERSION = 3;
    public static final String DEFAULT_SEPARATOR = ",";
    /**
     * Rows end with CR LF; getNumLines counts only the LF byte, so each row still counts once.
     */
    public static final String LINE_BREAK = "\r\n";
    
	private static final int BUFFER_SIZE = 8192;
	/**
	 * Matches the header the subclasses write: four "#" lines plus the column-name row.
	 */
	private static final int NUM_HEADER_LINES = 5;
	/**
	 * Multiplying by 1e8, rounding and dividing back keeps eight decimal places. For example,
	 * 51.123456789 becomes 5112345678.9, rounds to 5112345679 and prints as 51.12345679.
	 */
	private static final double ROUND_VALUE_SIG_FIGS_8 = 100000000D;
	
	protected CsvWriter() { }

	public static CsvWriter getCsvWriter(RadioInfoType radioType) 
			throws IOException {
		if(radioType == RadioInfoType.RADIO_TYPE_WIFI) {
			return new WifiCsvWriter();
		} else if(radioType == RadioInfoType.RADIO_TYPE_GSM) {
			return new GsmCsvWriter();
		} else if(radioType == RadioInfoType.RADIO_TYPE_CDMA) {
			return new CdmaCsvWriter();
		} else if(radioType == RadioInfoType.RADIO_TYPE_SENSOR) {
			return new SensorCsvWriter();
		} else {
			throw new IOException("CsvWriter could not be created. " +
				"RadioType " + radioType.toString() + " does not exist.");
		}
	}
	
	public void open(String filePath, String filename, boolean append) 
			throws FileNotFoundException, IOException {
		mFilePath = filePath;
		mFilename = filename;
		mFile = new File(filePath + filename);
		// With append false the file is truncated, so getLength then returns zero and the subclass
		// writes a fresh header.
		mBos = new BufferedOutputStream(
			new FileOutputStream(mFile, append), BUFFER_SIZE);
		
		mSb = new StringBuilder();
	}
	
	public void close() throws IOException { 
		if(mBos != null) {
			// Closing the buffered stream pushes out rows still held in the 8192-byte buffer;
			// until then they are not in the file.
			mBos.close();
		}
	}
	
	/**
	 * Writes a single record to csv.
	 * @param utc
	 * @param location
	 * @param radioInfo
	 * @throws IOException
	 */
	public abstract void writeInfo(long utc, 
		RXN_RefLocation_t location, RadioInfo radioInfo) throws IOException;
	
	protected void write(String data) throws IOException {
		// Bytes use the platform default charset and stay in the buffer until it fills,
		// getNumLines flushes, or close is called.
		mBos.write(data.getBytes());
	}
	
	public long getLength() {
		// File.length sees only bytes already flushed, so after writes it can be smaller than what
		// has been passed to write.
		return mFile.length();
	}
	
	private int getNumLines() {
		int count = 0; 
		InputStream is = null;
		try {
			// Lines still in the buffer count too.
			if(mBos != null) {
				mBos.flush();
			}
			is = new BufferedInputStream(
				new FileInputStream(mFilePath + mFilename));
			byte[] c = new byte[1024];
			int readChars = 0;
			// Counts every '\n' byte in 1024-byte chunks; a final row without a line break is not
			// counted.
			while ((readChars = is.read(c)) != -1) {				
				for(int i = 0; i < readChars; i++) {
					if(c[i] == '\n') {
						count++;
					}
				}
			}
			
			is.close();
		} catch(Exception e) {
			// Any failure is logged and the count gathered so far is returned, so callers may see
			// zero instead of an error.
			Log.e("CsvWriter", "Exception trying to count number of lines: " + mFilePath + mFilename);
		}
		return count;
	}
	
	public long getNumMeasurements() {
		long count = getNumLines();
		// A file holding only the header has 5 lines, which gives zero measurements; counts below
		// 5 also clamp to zero instead of going negative.
		if(count > NUM_HEADER_LINES) {
			count -= NUM_HEADER_LINES;
		} else {
			count = 0;
		}
		return count;
	}

	/**
	 * Writes the location columns, reusing the cached string while utc is unchanged.
	 * @param utc
	 * @param location
	 * @throws IOException
	 */
	protected void writeLocation(long utc, RXN_RefLocation_t location) 
		throws IOException {
		
		// Records that share a utc get the location text of the first of them, even if a later
		// call passes a different location.
		if(mCacheUtc == 0 || utc != mCacheUtc) {
			mSb.setLength(0);
			mSb.append(TimeUtil.ConvertUTCTimeString(utc));
			mSb.append(",");
			
			// With no location the four position fields stay empty and SENSOR fills the
			// observation type, giving "<time>,,,,,SENSOR," before the radio columns.
			if(location == null || location.isEmpty()) {
		    	mSb.append(",");
		    	mSb.append(",");
		    	mSb.append(",");
		    	mSb.append(",");
		    	mSb.append("SENSOR");
		    	mSb.append(",");
			} else {
		    	mSb.append(
		    		(Math.round(location.getLat()*ROUND_VALUE_SIG_FIGS_8))/
		    		ROUND_VALUE_SIG_FIGS_8);
		    	mSb.append(",");
		    	mSb.append(
		    		(Math.round(location.getLon()*ROUND_VALUE_SIG_FIGS_8))/
		    		ROUND_VALUE_SIG_FIGS_8);
		    	mSb.append(",");
		    	mSb.append(Double.toString(location.getAlt()));
		    	mSb.append(",");
		    	mSb.append(Float.toString(location.getUncertainty()));
		    	mSb.append(",");
	    		
	    		// Fix Position Type
	    		switch(location.getFixPositionType()) {
	    			case GPS:
	    				mSb.append("GNSS");
	    				break;
	    			case SURVEY:
	    				mSb.append("SURVEY");
	    				break;
	    			case TRUTH:
	    				mSb.append("TRUTH");
	    				break;
	    			// A fix type other than the three listed leaves the observation type column
	    			// empty.
	    			default:
	    				break;
	    		}
		    	mSb.append(",");
			}
			mCacheUtc = utc;
			mCacheGpsLocationString = mSb.toString();
		}
		write(mCacheGpsLocationString);		
	}
	
	
    public static String escapeCsv(String value) {
        // Only values containing a comma or a double quote change. Backslashes are doubled, quotes
        // become \" and the whole value is wrapped in quotes, so a"b becomes "a\"b" and a,b
        // becomes "a,b". The value must be non-null.
        if ((value.contains(",") || 
        	 value.contains("\""))) {
            // escape any existing \ characters
            String escapedString = value.replace("\\", "\\\\");

            // escape any existing " characters
            escapedString = escapedString.replace("\"", "\\\"");

            // add new quotes
            escapedString = "\"" + escapedString + "\"";
            return escapedString;
        }

        return value;
    }
}
