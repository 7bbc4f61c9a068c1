/*
 * Stores lists of Wi-Fi readings in one SQLite table, each row tied to a measurement by its key,
 * and reads them back as WifiRadioInfo objects. create builds the table and open keeps the
 * database handle that addMeasurement and fetchWifiInfoList use, so open must come before either.
 * addMeasurement writes one row per WifiRadioInfo in a list inside a single transaction.
 * fetchWifiInfoList rebuilds the objects for one measurement key, and fetchWifiInfo maps one row
 * of a cursor the caller has already positioned.
 */
package com.rensadex.xybridcommonlibrary.measurements;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import java.util.ArrayList;
import java.util.List;

/* Wifi Measurement Table */
public class WifiMeasurementTable {
	
    /**
     * Rows from every measurement share this one table and are told apart by KEY_MEAS_PRIMARY_ID.
     */
    public static final String TABLE_NAME = "wifi_measurement_table";
    
    public static final String KEY_PRIMARY_ID = "key_primary_id";
    /**
     * Links a row to its measurement; many rows can carry the same value, one per Wi-Fi entry of
     * that measurement.
     */
    public static final String KEY_MEAS_PRIMARY_ID = "key_meas_primary_id";
    public static final String KEY_MAC_ADDRESS = "key_mac_address";
    public static final String KEY_SSID = "key_ssid";
    public static final String KEY_RXLEV = "key_rxlev";
    public static final String KEY_SPEED = "key_speed";
    public static final String KEY_TYPE = "key_type";
 
    /**
     * Stays null until open is called; addMeasurement and fetchWifiInfoList dereference it
     * directly.
     */
    private SQLiteDatabase mDatabase;
    
    private static final String TAG = "WifiMeasurementTable";
    
    /* Constructor is protected */
    protected WifiMeasurementTable() {
    }

    /* Create Wifi Measurement Table */
    protected void create(SQLiteDatabase db) {
    	
    	// With "if not exists", calling create on a database that already has the table leaves the
    	// table and its rows unchanged.
    	String newWifiMeasurementTableQueryString = "create table if not exists " + TABLE_NAME
                + " (" 
    			+ KEY_PRIMARY_ID + " integer primary key autoincrement not null," 
                + KEY_MEAS_PRIMARY_ID + " integer not null,"
                + KEY_MAC_ADDRESS + " string not null,"
                + KEY_SSID + " string not null,"
                + KEY_RXLEV + " integer not null,"
                + KEY_SPEED + " integer not null,"
                + KEY_TYPE + " string not null" 
                +");";
		 
		db.execSQL(newWifiMeasurementTableQueryString);
    }

    /* Open Wifi Measurement Table */
    protected void open(SQLiteDatabase db) {
        mDatabase = db;
    }
    
    /* Add a measurement to the Wifi Measurement Table */
    protected boolean addMeasurement(long measPrimaryKey, List<RadioInfo> wifiInfoList) {
        Log.d(TAG, "addMeasurement()");

        boolean isSuccess = true;
        
        // A negative key or a null list writes nothing but still returns true, because isSuccess
        // starts true.
        if (measPrimaryKey > -1L && wifiInfoList != null) {
	        SQLiteStatement sqlStatement = null;
			  
			mDatabase.beginTransaction();
			try {
		        // Compiled once and reused for every row; clearBindings after each insert resets
		        // it for the next entry.
		        sqlStatement = mDatabase.compileStatement("INSERT into "+TABLE_NAME+" ("+KEY_MEAS_PRIMARY_ID+","+KEY_MAC_ADDRESS+","+KEY_SSID+","+KEY_RXLEV+","+KEY_SPEED+","+KEY_TYPE+") values (?,?,?,?,?,?)");
		        for (RadioInfo radio : wifiInfoList) {
		        	// Entries that are not WifiRadioInfo are skipped and do not change the result.
		        	if (radio instanceof WifiRadioInfo) {
		        		WifiRadioInfo wifi = (WifiRadioInfo)radio;
			        	sqlStatement.bindLong(1, measPrimaryKey);
			        	sqlStatement.bindString(2, wifi.getMacAddress());
			        	sqlStatement.bindString(3, wifi.getSsid());
			        	// Any exception here, such as intValue on a null reading, jumps to the
			        	// catch, so setTransactionSuccessful is skipped and every row of this call
			        	// is rolled back.
			        	sqlStatement.bindLong(4, wifi.getRxLev().intValue());
			        	sqlStatement.bindLong(5, wifi.getLinkSpeed().intValue());
			        	sqlStatement.bindString(6, wifi.getType());
			
			    	    long result = sqlStatement.executeInsert();
			    	    // executeInsert returns -1 on failure; this marks the call failed, but the
			    	    // transaction is still committed, so the other rows remain.
			    	    if (result < 0) {
			    	    	isSuccess = false;
			    	    }
			    	    
			    	    sqlStatement.clearBindings();
		        	}
		        }
		        
			    // Reached only when no exception was thrown; endTransaction commits only if this
			    // flag was set.
			    mDatabase.setTransactionSuccessful();
			} catch (Exception sqle) {
				isSuccess = false;
				Log.e(TAG, sqle.getMessage());
			} finally {
				if (sqlStatement != null) {
					sqlStatement.close();
				}
			    // Runs in finally so the transaction is ended on both paths; without the success
			    // flag it rolls back.
			    mDatabase.endTransaction();
			}
        }
 
    	// Example: a list of two WifiRadioInfo and one other RadioInfo with key 5 inserts two rows
    	// with KEY_MEAS_PRIMARY_ID 5 and returns true.
    	return isSuccess;
    }
    
    /* Fetch a list of all Wifi info objects for a measurement */
    protected List<RadioInfo> fetchWifiInfoList(long primaryKey) {
    	// Returned empty when no rows match the key.
    	List<RadioInfo> radioInfoList = new ArrayList<RadioInfo>();
    	
		Cursor cursor = null;
		mDatabase.beginTransaction();
		// The first argument asks for distinct rows, so two readings with identical MAC, SSID,
		// level, speed and type come back as one object.
		cursor = mDatabase.query(true, TABLE_NAME, new String[] { KEY_MAC_ADDRESS, KEY_SSID, KEY_RXLEV, KEY_SPEED, KEY_TYPE }, KEY_MEAS_PRIMARY_ID + " = " + primaryKey, null, null, null, null, null);	
		mDatabase.setTransactionSuccessful();
		if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();   
            do {
            	// A row whose column lookup fails is logged and skipped; later rows are still
            	// read.
            	try {
	        		WifiRadioInfo wifiInfo = new WifiRadioInfo();
	    			wifiInfo.setMacAddress(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAC_ADDRESS)));
	    			wifiInfo.setSsid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SSID)));
	    			wifiInfo.setRxLev(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_RXLEV)));
	    			wifiInfo.setLinkSpeed(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_SPEED)));
	    			wifiInfo.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE)));
	    			radioInfoList.add(wifiInfo);
	            } catch (IllegalArgumentException iae) {
	        		Log.e(TAG, "Exception trying to fetch WifiInfo from cursor: " + iae.getMessage());
	        	}     		
	        } while (cursor.moveToNext());
        }
		
    	if (cursor != null) {
            cursor.close();
        }
    	
    	// The transaction opened above stays open while the cursor is read and ends only after the
    	// cursor is closed.
    	mDatabase.endTransaction();

    	return radioInfoList;
    }
    
    /* Fetch a Wifi info object */
    protected WifiRadioInfo fetchWifiInfo(Cursor cursor) {
    	WifiRadioInfo wifiInfo = new WifiRadioInfo();
    	
        try {
			wifiInfo.setMacAddress(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAC_ADDRESS)));
			wifiInfo.setSsid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SSID)));
			wifiInfo.setRxLev(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_RXLEV)));
			wifiInfo.setLinkSpeed(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_SPEED)));
			wifiInfo.setType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE)));
		} catch (IllegalArgumentException iae) {
			wifiInfo = null;
    		Log.e(TAG, "Exception trying to fetch WifiInfo from cursor: " + iae.getMessage());
    	}
        
        return wifiInfo;
    }
}
