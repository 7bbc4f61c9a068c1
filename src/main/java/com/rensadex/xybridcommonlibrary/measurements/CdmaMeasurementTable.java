/*
 * Stores and reads the CDMA cells seen in one measurement, as child rows in an SQLite table. Each
 * row is keyed back to the parent by key_meas_primary_id. The caller runs create() on the
 * database, then open() with the database to use. Only after that are addMeasurement() and
 * fetchCellList() usable, since both go through mDatabase. addMeasurement() writes a whole cell
 * list in one transaction, and fetchCellList() rebuilds CdmaRadioInfo objects from the rows of one
 * measurement. fetchCdmaRadioInfo() maps the current row of a cursor the caller already holds.
 */
package com.rensadex.xybridcommonlibrary.measurements;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;

import java.util.ArrayList;
import java.util.List;

public class CdmaMeasurementTable {
    private static final String TAG = "CdmaMeasurementTable";

    /*
     * CDMA Measurement Table
     */
    public static final String TABLE_NAME = "cdma_measurement_table";
    /**
     * Per-row autoincrement id, which the fetch methods never read back.
     */
    public static final String KEY_PRIMARY_ID = "key_primary_id";
    /**
     * Foreign value linking each cell row to its parent measurement. Many rows share one value.
     */
    public static final String KEY_MEAS_PRIMARY_ID = "key_meas_primary_id";

    public static final String KEY_SID = "key_sid";
    public static final String KEY_NID = "key_nid";
    public static final String KEY_BASEID = "key_baseid";
    public static final String KEY_REFPN = "key_refpn";
    public static final String KEY_RXLEV = "key_rxlev";

    /**
     * Set by open(). It is null until then, so every method other than create() needs open()
     * first.
     */
    private SQLiteDatabase mDatabase;

    protected CdmaMeasurementTable() {}

    /**
     * The "if not exists" clause makes repeated calls harmless, but it leaves an existing table's
     * columns unchanged.
     */
    protected void create(SQLiteDatabase db) {
        final String newCdmaMeasurementTableQueryString = "create table if not exists "
                + TABLE_NAME
                + " ("
                + KEY_PRIMARY_ID + " integer primary key autoincrement not null"
                + "," + KEY_MEAS_PRIMARY_ID + " integer not null"
                + "," + KEY_SID + " integer not null"
                + "," + KEY_NID + " integer not null"
                + "," + KEY_BASEID + " integer not null"
                + "," + KEY_REFPN + " integer not null"
                + "," + KEY_RXLEV + " integer not null"
                + ");";
        db.execSQL(newCdmaMeasurementTableQueryString);
    }

    protected void open(SQLiteDatabase db) {
        mDatabase = db;
    }

    protected boolean addMeasurement(long measurementPrimaryId, List<RadioInfo> radioInfoList) {

        Log.d(TAG, "addMeasurement()");
        // Stays true for a null or empty list, because nothing is attempted.
        boolean results = true;
        SQLiteStatement sqlStatement = null;

        if (radioInfoList != null && radioInfoList.size() > 0) {
            mDatabase.beginTransaction();

            try {
                // The measurement id is concatenated into the SQL, while the five cell values are
                // bound per row.
                String queryString = "INSERT into " + TABLE_NAME + " (" +
                        KEY_MEAS_PRIMARY_ID + "," +
                        KEY_SID + "," +
                        KEY_NID + "," +
                        KEY_BASEID + "," +
                        KEY_REFPN + "," +
                        KEY_RXLEV + ")" +
                        " values (" +
                        measurementPrimaryId + "," +
                        "?,?,?,?,?" +
                        ")";


                // Compiled once and re-executed for each cell. Each pass rebinds all five slots,
                // so no value carries over from the previous row.
                sqlStatement = mDatabase.compileStatement(queryString);
                for (int i=0; i<radioInfoList.size(); i++) {
                    // Every element must be a CdmaRadioInfo. Any other RadioInfo type throws
                    // ClassCastException, which is caught below and rolls back the whole list.
                    CdmaRadioInfo cellInfo = (CdmaRadioInfo) radioInfoList.get(i);
                    sqlStatement.bindLong(1, cellInfo.getSid());
                    sqlStatement.bindLong(2, cellInfo.getNid());
                    sqlStatement.bindLong(3, cellInfo.getBaseId());
                    sqlStatement.bindLong(4, cellInfo.getRefPn());
                    sqlStatement.bindLong(5, cellInfo.getRxLev());
                    // An insert that returns -1 marks the result false, but the loop continues and
                    // the transaction still commits the other rows.
                    if(sqlStatement.executeInsert() < 0) {
                        results = false;
                    }
                }

                // Reached only when no exception was thrown. Otherwise endTransaction() rolls back
                // every insert made for this call.
                mDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                results = false;
                Log.e(TAG, e.getMessage());
            } finally {
                if (sqlStatement != null) {
                    sqlStatement.close();
                }
                // Runs on every path, so the database is never left inside an open transaction.
                mDatabase.endTransaction();
            }
        }
        return results;
    }

    /*
     * Fetch the CDMA cell list associated with a measurement.
     */
    protected List<RadioInfo> fetchCellList(long measurementPrimaryId) {

        // Returned even on failure, so the caller gets an empty or partly filled list rather than
        // null.
        List<RadioInfo> radioInfoList = new ArrayList<RadioInfo>();

        mDatabase.beginTransaction();
        Cursor cursor = null;
        try {
            // The distinct flag collapses rows with identical values. For example, two stored
            // copies of the same cell come back as one entry.
            cursor = mDatabase.query(true, TABLE_NAME,
                    new String[] {
                        KEY_SID,
                        KEY_NID,
                        KEY_BASEID,
                        KEY_REFPN,
                        KEY_RXLEV
                    },
                    KEY_MEAS_PRIMARY_ID + " = " + measurementPrimaryId,
                    null, null, null, null, null);

            // The transaction only brackets a read, so it is marked successful right after the
            // query.
            mDatabase.setTransactionSuccessful();

            // A null or empty cursor leaves the list empty.
            if (cursor != null && cursor.getCount() > 0) {

                // Move to first data record
                cursor.moveToFirst();

                do {
                    // Get CDMA Cell Info from cursor
                    CdmaRadioInfo cellInfo = new CdmaRadioInfo();
                    cellInfo.setSid(cursor.getInt(cursor.getColumnIndex(KEY_SID)));
                    cellInfo.setNid(cursor.getInt(cursor.getColumnIndex(KEY_NID)));
                    cellInfo.setBaseId(cursor.getInt(cursor.getColumnIndex(KEY_BASEID)));
                    cellInfo.setRefPn(cursor.getInt(cursor.getColumnIndex(KEY_REFPN)));
                    cellInfo.setRxLev(cursor.getInt(cursor.getColumnIndex(KEY_RXLEV)));
                    // Add to list
                    radioInfoList.add(cellInfo);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Any cells already added before the error stay in the returned list.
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
     * The cursor must already be positioned on a row that has the five CDMA columns. The caller
     * keeps ownership and closes it.
     */
    protected CdmaRadioInfo fetchCdmaRadioInfo(Cursor cursor) {

        CdmaRadioInfo cdmaCellInfo = new CdmaRadioInfo();
        try {
            // Populate CDMA specific cell data fields...
            cdmaCellInfo.setSid(cursor.getInt(cursor.getColumnIndex(KEY_SID)));
            cdmaCellInfo.setNid(cursor.getInt(cursor.getColumnIndex(KEY_NID)));
            cdmaCellInfo.setBaseId(cursor.getInt(cursor.getColumnIndex(KEY_BASEID)));
            cdmaCellInfo.setRefPn(cursor.getInt(cursor.getColumnIndex(KEY_REFPN)));
            cdmaCellInfo.setRxLev(cursor.getInt(cursor.getColumnIndex(KEY_RXLEV)));

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception trying to fetch CDMA Cell Info from cursor: " + e.getMessage());
        }
        return cdmaCellInfo;
    }
}
