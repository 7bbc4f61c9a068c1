package com.rensadex.xybridcommonlibrary.measurements;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * MeasurementDatabase is the database manager for storing measurements to
 * internal storage. Use this class to interface with the database in which
 * measurements are stored. MeasurementDatabase stores UTC value, location,
 * and radio information (Wi-Fi, GSM, CDMA) data for each measurement.
 */
public class MeasurementDatabase
{
    private static final String TAG = "MeasurementDatabase";
    private static final String DATABASE_NAME = "measurement_database.db";

    // Increment this when the database schema changes.
    private static final int DATABASE_VERSION = 1;

    // Database helper class:
    private class MeasurementDatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Constructing the helper also replaces the outer class's four table objects, so every
         * open() starts from fresh ones. They must exist before getWritableDatabase() can call
         * onCreate().
         */
        public MeasurementDatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mMeasurementTable = new MeasurementTable();
            mWifiMeasurementTable = new WifiMeasurementTable();
            mGsmMeasurementTable = new GsmMeasurementTable();
            mCdmaMeasurementTable = new CdmaMeasurementTable();
        }

        /**
         * SQLiteOpenHelper runs this only when the database file does not exist yet, inside
         * getWritableDatabase().
         */
        @Override
        public void onCreate(SQLiteDatabase database)
        {
            Log.d(TAG, "onCreate()");
            mMeasurementTable.create(database);
            mWifiMeasurementTable.create(database);
            mGsmMeasurementTable.create(database);
            mCdmaMeasurementTable.create(database);
        }

        /**
         * Bumping DATABASE_VERSION reaches this method, which does nothing, so existing tables
         * keep their old schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
            // Placeholder for when the database changes.
        }
    }

    /**
     * Needed again after close(), because open() builds a new helper each time.
     */
    private Context mContext = null;

    private MeasurementDatabaseHelper mMeasurementDatabaseHelper = null;
    private SQLiteDatabase mDatabase = null;
    private MeasurementTable mMeasurementTable = null;
    private WifiMeasurementTable mWifiMeasurementTable = null;
    private GsmMeasurementTable mGsmMeasurementTable = null;
    private CdmaMeasurementTable mCdmaMeasurementTable = null;

    private boolean mOpened = false;

    public MeasurementDatabase(Context context)
    {
        mOpened = false;
        mContext = context;
    }

    /**
     * Opens the database for reading and writing, or creates it if it does not exist. If already
     * open, nothing happens.
     */
    public MeasurementDatabase open()
    {
        Log.d(TAG, "open()");
        if (!mOpened)
        {
            // The flag makes repeated open() calls no-ops until close() clears it.
            mOpened = true;
            // The helper must be created first. Its constructor creates the table objects that the
            // open() calls below use.
            mMeasurementDatabaseHelper = new MeasurementDatabaseHelper(mContext);
            // On first use this creates the file and calls onCreate(). It then returns the handle
            // that all four tables share.
            mDatabase = mMeasurementDatabaseHelper.getWritableDatabase();
            mMeasurementTable.open(mDatabase);
            mWifiMeasurementTable.open(mDatabase);
            mGsmMeasurementTable.open(mDatabase);
            mCdmaMeasurementTable.open(mDatabase);
            // NORMAL syncs to disk less often than the default FULL. Writes are faster, but the
            // last transactions can be lost on power failure.
            mDatabase.execSQL("PRAGMA synchronous = NORMAL;");
        }
        return this;
    }

    /**
     * Closes the database if open, otherwise nothing happens.
     */
    public void close()
    {
        Log.d(TAG, "close()");
        if (mOpened)
        {
            mOpened = false;
            // Closing the helper closes mDatabase. The table objects keep that closed handle until
            // the next open() rebinds them.
            mMeasurementDatabaseHelper.close();
        }
    }

    /**
     * Indicates whether or not the database is open.
     *
     * @return  true if open, false otherwise.
     */
    public boolean isOpen()
    {
        return mOpened;
    }

    /**
     * Closes the database (if open), deletes the database file, and re-opens the database.
     *
     * @return  Always true.
     */
    public boolean deleteDatabase()
    {
        Log.d(TAG, "deleteDatabase()");
        close();
        // The helper is closed first so the file is not held open while it is deleted. open() then
        // rebuilds empty tables through onCreate().
        mContext.deleteDatabase(DATABASE_NAME);
        open();
        return true;
    }

    /**
     * Convenience method to start a SQLite transaction.
     */
    public void beginTransaction()
    {
        // mDatabase stays null until the first open(), so these three calls throw if made before
        // it. Transactions begun here nest with the ones the table classes start.
        mDatabase.beginTransaction();
    }

    /**
     * Convenience method to mark a SQLite transaction as successful.
     */
    public void setTransactionSuccessful()
    {
        mDatabase.setTransactionSuccessful();
    }

    /**
     * Convenience method to end a SQLite transaction.
     */
    public void endTransaction()
    {
        mDatabase.endTransaction();
    }

    /**
     * Adds a measurement to the database, defined by a RXN_RefLocation_t
     * object and two lists of RadioInfo objects containing data about
     * currently available cell towers (GSM or CDMA) and any Wi-Fi access points
     * currently in range.
     *
     * @param referenceLocation The RXN_RefLocation_t object representing the GPS
     *                          location data related to this measurement.
     * @param cellInfoList      Optional; can be null.
     *
     * @param wifiInfoList      Optional; can be null.
     *
     * @return  true if all parts of the measurement were added, false otherwise.
     */
    public boolean addMeasurement(RXN_RefLocation_t referenceLocation,
                                  List<RadioInfo> cellInfoList, List<RadioInfo> wifiInfoList)
    {
        Log.d(TAG, "addMeasurement()");
        boolean success = true;

        if (!isOpen())
        {
            Log.d(TAG, "Measurements DB not open, returning.");
            return false;
        }

        // One transaction covers the parent row and all radio rows. The inner transactions in the
        // table classes join it.
        beginTransaction();

        // Add a measurement entry:
        long measId = mMeasurementTable.addMeasurement(referenceLocation);
        // -1 comes both from a failed insert and from a null or empty location. In either case no
        // radio rows are written.
        if (measId > -1)
        {
            // Measurement added successfully:

            // Add Wi-Fi info list:
            success = mWifiMeasurementTable.addMeasurement(measId, wifiInfoList);

            // Add cell info list:
            if (cellInfoList != null && cellInfoList.size() > 0)
            {
                // The first element's type decides the table for the whole list, so the list is
                // expected to hold one cell type. Any other type is not stored and does not change
                // success.
                RadioInfoType type = cellInfoList.get(0).getRadioType();
                if (type == RadioInfoType.RADIO_TYPE_GSM)
                {
                    if (!mGsmMeasurementTable.addMeasurement(measId, cellInfoList))
                    {
                        success = false;
                    }
                }
                else if (type == RadioInfoType.RADIO_TYPE_CDMA)
                {
                    if (!mCdmaMeasurementTable.addMeasurement(measId, cellInfoList))
                    {
                        success = false;
                    }
                }
            }
        }
        else
        {
            success = false;
        }

        // The transaction is marked successful even when success is false. Rows already inserted
        // are committed, and the return value is the only sign of a partial write.
        setTransactionSuccessful();
        endTransaction();

        return success;
    }

    /**
     * Fetches list of measurements from database.
     *
     * @return  List of RawMeasurement objects containing the information from the database.
     *          If error occurs then list will be empty, never null.
     */
    public List<RawMeasurement> fetchMeasurements()
    {
        Log.d(TAG, "fetchMeasurements()");
        List<RawMeasurement> measurements = new ArrayList<RawMeasurement>();

        if (!isOpen())
        {
            Log.d(TAG, "Measurements DB not open, returning.");
            return measurements;
        }

        RawMeasurement rawMeasurement = null;

        beginTransaction();

        Cursor cursor = mMeasurementTable.fetchMeasurements();
        // The cursor is null when the query failed. With zero rows the result stays an empty list.
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                RXN_RefLocation_t location = null;
                List<RadioInfo> radioInfoList = null;
                long measId = cursor.getLong(cursor.getColumnIndex(MeasurementTable.KEY_PRIMARY_ID));
                // Autoincrement ids start at 1, so rows read from the table always pass this
                // check.
                if (measId > -1)
                {
                    long utc = cursor.getLong(cursor.getColumnIndex(MeasurementTable.KEY_UTC));

                    location = new RXN_RefLocation_t();
                    location.setTime(cursor.getLong(cursor.getColumnIndex(MeasurementTable.KEY_GPS_UTC)));
                    location.setLat(cursor.getDouble(cursor.getColumnIndex(MeasurementTable.KEY_LAT)));
                    location.setLon(cursor.getDouble(cursor.getColumnIndex(MeasurementTable.KEY_LON)));
                    location.setAlt(cursor.getFloat(cursor.getColumnIndex(MeasurementTable.KEY_ALT)));
                    location.setUncertainty(cursor.getInt(cursor.getColumnIndex(MeasurementTable.KEY_UNCERTAINTY)));

                    rawMeasurement = new RawMeasurement();
                    rawMeasurement.setUtc(utc);
                    rawMeasurement.setLocation(location);

                    // Populate Wi-Fi list:
                    radioInfoList = mWifiMeasurementTable.fetchWifiInfoList(measId);
                    if (radioInfoList != null && radioInfoList.size() > 0)
                    {
                        rawMeasurement.addRadioInfoList(radioInfoList);
                    }

                    // Populate GSM list:
                    radioInfoList = mGsmMeasurementTable.fetchCellList(measId);
                    if (radioInfoList != null && radioInfoList.size() > 0)
                    {
                        rawMeasurement.addRadioInfoList(radioInfoList);
                    }

                    // Populate CDMA list:
                    radioInfoList = mCdmaMeasurementTable.fetchCellList(measId);
                    if (radioInfoList != null && radioInfoList.size() > 0)
                    {
                        rawMeasurement.addRadioInfoList(radioInfoList);
                    }

                    measurements.add(rawMeasurement);
                }
            } while (cursor.moveToNext());
        }

        // This cursor is closed here. The cursors returned by the fetch*Measurements() methods are
        // left open for the caller.
        if (cursor != null)
        {
            cursor.close();
        }

        setTransactionSuccessful();
        endTransaction();

        return measurements;
    }

    /**
     * Fetches Wi-Fi-only measurements. This method will cause an inner join of the
     * Wi-Fi measurement table and the parent measurement table, yielding all data
     * of the queried entries. The caller should take care to only access the columns
     * of interest in the resulting Cursor object.
     *
     * @return  Cursor containing the result of the database query, or null if the
     *          database is not open.
     */
    public Cursor fetchWifiMeasurements()
    {
        Log.d(TAG, "fetchWifiMeasurements()");
        Cursor cursor = null;

        if (!isOpen())
        {
            Log.d(TAG, "Measurements DB not open, returning.");
            return cursor;
        }

        beginTransaction();

        // Example:
        // SELECT * FROM wifi_measurement_table a INNER JOIN measurement_table b ON a.key_meas_primary_id = b.key_primary_id;

        String query = "SELECT * FROM " + "wifi_measurement_table" +
                " a " + " INNER JOIN " + MeasurementTable.TABLE_NAME +
                " b " + " ON a." + "key_meas_primary_id" +
                " = b." + MeasurementTable.KEY_PRIMARY_ID;

        // SELECT * returns the columns of both tables in each row. The fetch helpers below look
        // columns up by name.
        cursor = mDatabase.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            // The cursor is positioned on the first row so the caller can read it directly. When
            // empty, it stays before the first row.
            cursor.moveToFirst();
        }

        setTransactionSuccessful();
        endTransaction();

        // The caller owns this cursor and has to close it.
        return cursor;
    }

    /**
     * Fetches GSM-only measurements. This method will cause an inner join of the
     * GSM measurement table and the parent measurement table, yielding all data
     * of the queried entries. The caller should take care to only access the columns
     * of interest in the resulting Cursor object.
     *
     * @return  Cursor containing the result of the database query, or null if the
     *          database is not open.
     */
    public Cursor fetchGsmMeasurements()
    {
        Log.d(TAG, "fetchGsmMeasurements()");
        Cursor cursor = null;

        if (!isOpen())
        {
            Log.d(TAG, "Measurements DB not open, returning.");
            return cursor;
        }

        beginTransaction();

        // Example:
        // SELECT * FROM gsm_measurement_table a INNER JOIN measurement_table b ON a.key_meas_primary_id = b.key_primary_id;

        String query = "SELECT * FROM " + "gsm_measurement_table" +
                " a " + " INNER JOIN " + MeasurementTable.TABLE_NAME +
                " b " + " ON a." + "key_meas_primary_id" +
                " = b." + MeasurementTable.KEY_PRIMARY_ID;

        cursor = mDatabase.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
        }

        setTransactionSuccessful();
        endTransaction();

        return cursor;
    }

    /**
     * Fetches CDMA-only measurements. This method will cause an inner join of the
     * CDMA measurement table and the parent measurement table, yielding all data
     * of the queried entries. The caller should take care to only access the columns
     * of interest in the resulting Cursor object.
     *
     * @return  Cursor containing the result of the database query, or null if the
     *          database is not open.
     */
    public Cursor fetchCdmaMeasurements()
    {
        Log.d(TAG, "fetchCdmaMeasurements()");
        Cursor cursor = null;

        if (!isOpen())
        {
            Log.d(TAG, "Measurements DB not open, returning.");
            return cursor;
        }

        beginTransaction();

        // Example:
        // SELECT * FROM cdma_measurement_table a INNER JOIN measurement_table b ON a.key_meas_primary_id = b.key_primary_id;

        String query = "SELECT * FROM " + "cdma_measurement_table" +
                " a " + " INNER JOIN " + MeasurementTable.TABLE_NAME +
                " b " + " ON a." + "key_meas_primary_id" +
                " = b." + MeasurementTable.KEY_PRIMARY_ID;

        cursor = mDatabase.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
        }

        setTransactionSuccessful();
        endTransaction();

        return cursor;
    }

    /**
     * Convenience method to fetch RXN_RefLocation data from the cursor passed in.
     * The valid fields in the cursor can be found in the database tables themselves.
     *
     * @param c The cursor containing raw measurement data.
     *
     * @return  RXN_RefLocation_t object filled with data from the cursor.
     */
    public RXN_RefLocation_t fetchLocation(Cursor c)
    {
        // These helpers read by column name. They work on any cursor from the fetch*Measurements()
        // joins, which carry the parent table's columns.
        return mMeasurementTable.fetchLocation(c);
    }

    /**
     * This method fetches the UTC value from the cursor.
     *
     * @param c The cursor containing raw measurement data.
     *
     * @return  UTC value as long.
     */
    public long fetchUtc(Cursor c)
    {
        return mMeasurementTable.fetchUtc(c);
    }

    /**
     * This method fetches a Wi-Fi radio object from the cursor.
     *
     * @param c The cursor containing raw measurement data.
     *
     * @return  WifiRadioInfo object filled with data from the cursor.
     */
    public WifiRadioInfo fetchWifiInfo(Cursor c)
    {
        return mWifiMeasurementTable.fetchWifiInfo(c);
    }

    /**
     * This method fetches a GSM radio info object from the cursor.
     *
     * @param c The cursor containing raw measurement data.
     * @return  GsmRadioInfo object filled with data from the cursor.
     */
    public GsmRadioInfo fetchGsmRadioInfo(Cursor c)
    {
        return mGsmMeasurementTable.fetchGsmRadioInfo(c);
    }

    /**
     * This method fetches a CDMA radio info object from the cursor.
     *
     * @param c The cursor containing raw measurement data.
     * @return  CdmaRadioInfo object filled with data from the cursor.
     */
    public CdmaRadioInfo fetchCdmaRadioInfo(Cursor c)
    {
        return mCdmaMeasurementTable.fetchCdmaRadioInfo(c);
    }

    /**
     * This method fetches a RadioInfo object of a specific type from the cursor.
     *
     * @param type  The type of RadioInfo to fetch
     * @param c     The cursor containing raw measurement data.
     * @return      The RadioInfo object containing data from the cursor, or null
     *              for an unsupported type.
     */
    public RadioInfo fetchRadioInfo(RadioInfoType type, Cursor c)
    {
        if (type == RadioInfoType.RADIO_TYPE_WIFI)
        {
            return mWifiMeasurementTable.fetchWifiInfo(c);
        }
        else if (type == RadioInfoType.RADIO_TYPE_GSM)
        {
            return mGsmMeasurementTable.fetchGsmRadioInfo(c);
        }
        else if (type == RadioInfoType.RADIO_TYPE_CDMA)
        {
            return mCdmaMeasurementTable.fetchCdmaRadioInfo(c);
        }
        // Any other type, including null, yields null.
        return null;
    }
}
