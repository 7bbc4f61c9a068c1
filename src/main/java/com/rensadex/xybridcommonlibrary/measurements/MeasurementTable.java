package com.rensadex.xybridcommonlibrary.measurements;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;

/**
 * Measurement table is used to keep track of the location and time of each
 * measurement. The radio tables do not contain location data and instead
 * reference the primary key of this table.
 */
public class MeasurementTable
{
    private static final String TAG = "MeasurementTable";

    public static final String TABLE_NAME = "measurement_table";

    //The UTC timestamp of the measurement (in ms):
    public static final String KEY_UTC = "key_utc";

    //UTC time of the user location fix:
    public static final String KEY_GPS_UTC = "key_gps_utc";

    //Latitude of the user fix:
    public static final String KEY_LAT = "key_lat";

    //Longitude of the user fix:
    public static final String KEY_LON = "key_lon";

    //Altitude of the user fix:
    public static final String KEY_ALT = "key_alt";

    //Uncertainty value of the user fix:
    public static final String KEY_UNCERTAINTY = "key_uncertainty";

    //Primary key of the table:
    public static final String KEY_PRIMARY_ID = "key_primary_id";

    private SQLiteDatabase mDatabase = null;

    protected MeasurementTable()
    {

    }

    /**
     * Protected method to create the measurement table.
     *
     * @param database  The database to which this table belongs.
     */
    protected void create(SQLiteDatabase database)
    {
        // The columns are declared integer, but latitude, longitude and altitude are written as
        // floating point. SQLite's integer affinity keeps non-integral values as REAL, so
        // fractions survive. "if not exists" lets this run against an existing table.
        String newMeasurementTableQueryString = "create table if not exists " + TABLE_NAME + " (" +
                KEY_PRIMARY_ID + " integer primary key autoincrement not null," +
                KEY_UTC + " integer not null," +
                KEY_GPS_UTC + " integer not null," +
                KEY_LAT + " integer not null," +
                KEY_LON + " integer not null," +
                KEY_ALT + " integer not null," +
                KEY_UNCERTAINTY + " integer not null" +
                ");";

        database.execSQL(newMeasurementTableQueryString);
    }

    /**
     * Protected method to open the measurement table.
     *
     * @param database  The database containing this table.
     */
    protected void open(SQLiteDatabase database)
    {
        mDatabase = database;
    }

    /**
     * Protected method to add a GPS measurement (location + UTC) to the measurement table.
     *
     * @param location  The RXN_RefLocation_t object representing the measurement to be added.
     *                  This location should not be null or empty.
     *
     * @return  The primary key ID of the entry that was added, or -1 if the entry failed to
     *          be added successfully.
     */
    protected long addMeasurement(RXN_RefLocation_t location)
    {
        // -1 matches SQLiteDatabase.insert()'s failure value, so the caller checks a single
        // sentinel.
        long id = -1;

        // Rejected before any transaction starts, so nothing is written.
        if (location == null || location.isEmpty())
        {
            return id;
        }

        // Called from MeasurementDatabase, this nests inside the caller's transaction. If it ends
        // unmarked, the enclosing transaction is rolled back too.
        mDatabase.beginTransaction();

        // This is the wall-clock time of storing the row, in milliseconds. It is separate from the
        // fix time in KEY_GPS_UTC.
        long utc = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put(KEY_UTC, utc);
        values.put(KEY_GPS_UTC, location.getTime());
        values.put(KEY_LAT, location.getLat());
        values.put(KEY_LON, location.getLon());
        values.put(KEY_ALT, location.getAlt());
        values.put(KEY_UNCERTAINTY, location.getUncertainty());

        try
        {
            id = mDatabase.insert(TABLE_NAME, null, values);
            mDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        finally
        {
            mDatabase.endTransaction();
        }
        return id;
    }

    /**
     * Protected method to query all entries of the measurement table.
     *
     * @return  Cursor over all entries, or null if the query failed.
     */
    protected Cursor fetchMeasurements()
    {
        mDatabase.beginTransaction();

        Cursor c = null;
        try
        {
            // distinct has no effect here, since the primary key makes every row unique. There is
            // no ORDER BY, so the row order is not fixed.
            c = mDatabase.query(true, TABLE_NAME, new String[] {
                    KEY_PRIMARY_ID,
                    KEY_UTC,
                    KEY_GPS_UTC,
                    KEY_LAT,
                    KEY_LON,
                    KEY_ALT,
                    KEY_UNCERTAINTY }, null, null, null, null, null, null);

            mDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        finally
        {
            mDatabase.endTransaction();
        }
        // This is null if the query threw.
        return c;
    }

    /**
     * Convenience method to fetch the measurement UTC value from the cursor passed in.
     *
     * @param c The cursor containing raw measurement data.
     * @return  The UTC value, or 0 if the column is missing.
     */
    protected long fetchUtc(Cursor c)
    {
        // 0 is returned when the cursor has no UTC column.
        long utc = 0;
        try
        {
            utc = c.getLong(c.getColumnIndexOrThrow(KEY_UTC));
        }
        catch (IllegalArgumentException iae)
        {
            Log.e(TAG, "Exception trying to fetch UTC from cursor: " + iae.getMessage());
        }
        return utc;
    }

    /**
     * Convenience method to fetch RXN_RefLocation data from the cursor passed in.
     * The valid fields in the cursor are defined in this class' KEY_* members.
     *
     * @param c The cursor containing raw measurement data.
     * @return  The RXN_RefLocation_t object filled with data from the cursor.
     */
    protected RXN_RefLocation_t fetchLocation(Cursor c)
    {
        // The result is never null. If a column is missing, the fields set before it keep their
        // values and the rest stay at their defaults.
        RXN_RefLocation_t location = new RXN_RefLocation_t();
        try
        {
            location.setTime(c.getLong(c.getColumnIndexOrThrow(KEY_GPS_UTC)));
            location.setLat(c.getDouble(c.getColumnIndexOrThrow(KEY_LAT)));
            location.setLon(c.getDouble(c.getColumnIndexOrThrow(KEY_LON)));
            location.setAlt(c.getFloat(c.getColumnIndexOrThrow(KEY_ALT)));
            location.setUncertainty(c.getInt(c.getColumnIndexOrThrow(KEY_UNCERTAINTY)));
        }
        catch (IllegalArgumentException iae)
        {
            Log.e(TAG, "Exception trying to fetch location from cursor: " + iae.getMessage());
        }
        return location;
    }
}
