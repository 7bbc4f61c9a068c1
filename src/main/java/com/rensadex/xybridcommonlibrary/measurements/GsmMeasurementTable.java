/*
 * Stores and reads the GSM cells seen in one measurement, as child rows in an SQLite table. Each
 * row is tied to its parent by key_meas_primary_id. The caller runs create(), then open() with the
 * database. The write and read methods only work after that, because they use the stored
 * mDatabase. addMeasurement() inserts a whole list of GsmRadioInfo in one transaction, and
 * fetchCellList() rebuilds that list for one measurement id. fetchGsmRadioInfo() maps the current
 * row of a caller-supplied cursor and tolerates a missing column by logging it.
 */
package com.rensadex.xybridcommonlibrary.measurements;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;

import java.util.ArrayList;
import java.util.List;

public class GsmMeasurementTable {
    private static final String TAG = "GsmMeasurementTable";

    /*
     * GSM Measurement Table
     */
    public static final String TABLE_NAME = "gsm_measurement_table";
    /**
     * Autoincrement row id, which the reads here never select.
     */
    public static final String KEY_PRIMARY_ID = "key_primary_id";
    /**
     * Parent measurement id shared by all cells of that measurement. For example, a list of three
     * cells saved under id 42 yields three rows holding 42.
     */
    public static final String KEY_MEAS_PRIMARY_ID = "key_meas_primary_id";

    public static final String KEY_MCC = "key_mcc";
    public static final String KEY_MNC = "key_mnc";
    public static final String KEY_LAC = "key_lac";
    public static final String KEY_CID = "key_cid";
    public static final String KEY_TA = "key_ta";
    public static final String KEY_RXLEV = "key_rxlev";

    /**
     * Assigned by open(). The insert and fetch methods dereference it directly.
     */
    private SQLiteDatabase mDatabase;

    protected GsmMeasurementTable() {}

    /**
     * Safe to call more than once because of "if not exists". An existing table keeps its old
     * columns.
     */
    protected void create(SQLiteDatabase db) {
        final String newGsmMeasurementTableQueryString = "create table if not exists "
                + TABLE_NAME
                + " ("
                + KEY_PRIMARY_ID + " integer primary key autoincrement not null"
                + "," + KEY_MEAS_PRIMARY_ID + " integer not null"
                + "," + KEY_MCC + " integer not null"
                + "," + KEY_MNC + " integer not null"
                + "," + KEY_LAC + " integer not null"
                + "," + KEY_CID + " integer not null"
                + "," + KEY_TA + " integer not null"
                + "," + KEY_RXLEV + " integer not null"
                + ");";
        db.execSQL(newGsmMeasurementTableQueryString);
    }

    /**
     * The caller keeps ownership of the database. This class never closes it.
     */
    protected void open(SQLiteDatabase db) {
        mDatabase = db;
    }

    protected boolean addMeasurement(long measurementPrimaryId, List<RadioInfo> radioInfoList) {

        Log.d(TAG, "addMeasurement()");
        boolean results = true;
        SQLiteStatement sqlStatement = null;

        // A null or empty list skips the database entirely and reports success.
        if (radioInfoList != null && radioInfoList.size() > 0) {
            mDatabase.beginTransaction();

            try {
                // The measurement id is inlined into the SQL text, and the six cell fields use
                // placeholders 1 to 6 in the column order listed.
                String queryString = "INSERT into " + TABLE_NAME + " (" +
                        KEY_MEAS_PRIMARY_ID + "," +
                        KEY_MCC + "," +
                        KEY_MNC + "," +
                        KEY_LAC + "," +
                        KEY_CID + "," +
                        KEY_TA + "," +
                        KEY_RXLEV + ")" +
                        " values (" +
                        measurementPrimaryId + "," +
                        "?,?,?,?,?,?" +
                        ")";


                sqlStatement = mDatabase.compileStatement(queryString);
                for (int i=0; i<radioInfoList.size(); i++) {
                    // Each element is cast to GsmRadioInfo. A list holding any other RadioInfo
                    // type throws here, which sends control to the catch below, so nothing from
                    // this call is kept.
                    GsmRadioInfo cellInfo = (GsmRadioInfo) radioInfoList.get(i);
                    sqlStatement.bindLong(1, cellInfo.getMcc());
                    sqlStatement.bindLong(2, cellInfo.getMnc());
                    sqlStatement.bindLong(3, cellInfo.getLac());
                    sqlStatement.bindLong(4, cellInfo.getCid());
                    sqlStatement.bindLong(5, cellInfo.getTa());
                    sqlStatement.bindLong(6, cellInfo.getRxLev());
                    // An insert that fails without throwing (-1) only clears the result. The
                    // remaining rows are still written and committed.
                    if(sqlStatement.executeInsert() < 0) {
                        results = false;
                    }
                }

                // Skipped when an exception occurs, so endTransaction() then discards all rows
                // inserted by this call.
                mDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                results = false;
                Log.e(TAG, e.getMessage());
            } finally {
                if (sqlStatement != null) {
                    sqlStatement.close();
                }
                // The statement is closed before the transaction ends, on success and failure
                // alike.
                mDatabase.endTransaction();
            }
        }
        return results;
    }

    /*
     * Fetch the GSM cell list associated with a measurement.
     */
    protected List<RadioInfo> fetchCellList(long measurementPrimaryId) {

        List<RadioInfo> radioInfoList = new ArrayList<RadioInfo>();

        mDatabase.beginTransaction();
        Cursor cursor = null;
        try {
            // The distinct query returns each distinct six-value combination once. Identical cells
            // saved twice under one measurement come back as a single GsmRadioInfo.
            cursor = mDatabase.query(true, TABLE_NAME,
                    new String[] {
                        KEY_MCC,
                        KEY_MNC,
                        KEY_LAC,
                        KEY_CID,
                        KEY_TA,
                        KEY_RXLEV
                    },
                    KEY_MEAS_PRIMARY_ID + " = " + measurementPrimaryId,
                    null, null, null, null, null);

            mDatabase.setTransactionSuccessful();

            // Nothing is added when no row matches the measurement id. The caller then receives an
            // empty list, never null.
            if (cursor != null && cursor.getCount() > 0) {

                // Move to first data record
                cursor.moveToFirst();

                do {
                    // Get GSM Cell Info from cursor
                    GsmRadioInfo cellInfo = new GsmRadioInfo();
                    cellInfo.setMcc(cursor.getInt(cursor.getColumnIndex(KEY_MCC)));
                    cellInfo.setMnc(cursor.getInt(cursor.getColumnIndex(KEY_MNC)));
                    cellInfo.setLac(cursor.getInt(cursor.getColumnIndex(KEY_LAC)));
                    cellInfo.setCid(cursor.getInt(cursor.getColumnIndex(KEY_CID)));
                    cellInfo.setTa(cursor.getInt(cursor.getColumnIndex(KEY_TA)));
                    cellInfo.setRxLev(cursor.getInt(cursor.getColumnIndex(KEY_RXLEV)));
                    // Add to list
                    radioInfoList.add(cellInfo);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // The error is only logged. The rows converted before it are returned.
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDatabase.endTransaction();
        }
        return radioInfoList;
    }

    /**
     * Reads the six GSM columns by name from the cursor's current row. The cursor must already be
     * positioned, and it stays open for the caller.
     */
    protected GsmRadioInfo fetchGsmRadioInfo(Cursor cursor) {

        GsmRadioInfo gsmCellInfo = new GsmRadioInfo();

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent. Fields
        // set before that column keep their values, and the later ones stay as the new
        // GsmRadioInfo holds them.
        try {
            // Populate GSM specific cell data fields...
        	gsmCellInfo.setMcc(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MCC)));
        	gsmCellInfo.setMnc(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MNC)));
        	gsmCellInfo.setLac(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LAC)));
        	gsmCellInfo.setCid(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_CID)));
        	gsmCellInfo.setTa(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TA)));
        	gsmCellInfo.setRxLev(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_RXLEV)));

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception trying to fetch GSM Cell Info from cursor: " + e.getMessage());
        }
        return gsmCellInfo;
    }
}
