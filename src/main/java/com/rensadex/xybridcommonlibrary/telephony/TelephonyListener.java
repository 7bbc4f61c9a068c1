/*
 * Tracks the phone's cellular state through a PhoneStateListener and builds a list of serving and
 * neighbouring cells on request. The constructor assumes in-service. enable() then lets start()
 * register for service-state and signal-strength callbacks, and those callbacks fill the shared
 * fields that the getters read. A service-state callback that is in service sends the
 * cell-available broadcast, and one that is out of service calls disable(). getCellInfoList()
 * works only while started, and it picks the GSM or CDMA collector from the phone type that the
 * last callback stored.
 */
package com.rensadex.xybridcommonlibrary.telephony;

import android.content.Context;
import android.content.Intent;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the telephony sensors
 */
public class TelephonyListener {
    private static final String TAG = "TelephonyListener";

    private Context mContext = null;
    
    // Sensor state
    private boolean mEnabled = false;
    /**
     * True from the listen() call in start() until stop(); getCellInfoList() returns null while
     * this is false.
     */
    private boolean mStarted = false;
    
    // Current cell radio state
    private TelephonyManager mTelephonyManager;
    private int mServiceState;
    /**
     * Zero until the first service-state callback, which equals PHONE_TYPE_NONE, so before then
     * getCellInfoList() matches no collector.
     */
    private int mPhoneType;
    private String mNetworkOperatorName;
    private int mNetworkType;
    private boolean mRoaming;
    /**
     * Signal level in dBm as computed in onSignalStrengthsChanged, or 0 when no valid value is
     * known; serving-cell entries take it from here.
     */
    private int mRxLev;
    
    public static final String XYBRID_CELL_AVAILABLE = "com.rensadex.xybridclientlibrary.CELL_AVAILABLE";
    private Intent mCellAvailableIntent = new Intent(XYBRID_CELL_AVAILABLE);
    

    public TelephonyListener(Context context) {
        this.mContext = context;
        
        // Initialize the service state
        mServiceState = ServiceState.STATE_IN_SERVICE;
        
        // Set up the telephony manager
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mNetworkType = mTelephonyManager.getNetworkType();
    }

    public void enable() {
        // Only the stored state is checked, and a refused call leaves mEnabled unchanged rather
        // than clearing it.
        if (mServiceState == ServiceState.STATE_IN_SERVICE) {
            mEnabled = true;
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }
    
    public void disable() {
        // The listener is unregistered before the flag drops, so a disabled instance never stays
        // registered.
        if (isStarted())
            stop();
        mEnabled = false;
    }
    
    public void start() {
        if (mTelephonyManager != null) {
            if (isEnabled()) {
                // A second start() while already listening does not register again; it only
                // re-sends the same broadcast that an in-service callback sends.
                if (isStarted()) {
                    Log.d(TAG, "Sending broadcast cell data available");
                    mContext.sendBroadcast(mCellAvailableIntent);
                } else {
                    // mStarted is set right after registering, so getCellInfoList() may run before
                    // any callback has filled mPhoneType or mRxLev.
                    mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
                    mStarted = true;
                }
            }
        }
    }

    public void stop() {
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mStarted = false;
            // Unregistered, the state is no longer tracked: assume service again, as at
            // construction, so enable() works; the next start() reports the real state.
            mServiceState = ServiceState.STATE_IN_SERVICE;
        }
    }
    
    public boolean isStarted() {
        return mStarted;
    }
    
    public List<RadioInfo> getCellInfoList() {
        Log.d(TAG, "+getCellInfoList()");
        List<RadioInfo> radioInfos = null;
        // Returns null, not an empty list, when not started, when the phone type is neither GSM
        // nor CDMA, or when collection throws.
        if (mTelephonyManager != null && isStarted()) {
            try {
                if (getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    radioInfos = collectGsmCellList();
                } else if (getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    radioInfos = collectCdmaCellList();
                }
            } catch (Exception ex) {
                Log.e(TAG, "CellSiteInfo collection error", ex);
            }
        }
        
        Log.d(TAG, "-getCellInfoList()");
        return radioInfos;
    }

    private List<RadioInfo> collectGsmCellList() {
        Log.d(TAG, "+collectGsmCellList()");
        
        // Serving cell
        GsmCellLocation cell = (GsmCellLocation) mTelephonyManager.getCellLocation();
        String networkOperator = mTelephonyManager.getNetworkOperator();
        
        // The operator string is split into three MCC digits followed by the MNC, so 310260 gives
        // MCC 310 and MNC 260. A string shorter than three characters throws, and the catch in
        // getCellInfoList() handles it.
        GsmRadioInfo servingCell = new GsmRadioInfo(Integer.parseInt(networkOperator.substring(0, 3)),  // MCC
                                            Integer.parseInt(networkOperator.substring(3)),             // MNC
                                            cell.getLac(),                                              // LAC
                                            cell.getCid(),                                              // CI
                                            getRxLev());                                                // RxLev
        Log.d(TAG, "servingCell cellID = " + servingCell.getCid());

        List<RadioInfo> gsmCellList = new ArrayList<RadioInfo>();
        gsmCellList.add(servingCell);
 
        // Neighboring cells
        List<NeighboringCellInfo> neighboringCells = mTelephonyManager.getNeighboringCellInfo();
        
        for (NeighboringCellInfo neighboringCell : neighboringCells) {
            int cellId = neighboringCell.getCid();
            int rxlev = neighboringCell.getRssi();     // NOT TO SPEC, NEEDS TRANSLATION
            
            // A neighbour whose cell ID or signal is unknown is skipped rather than added with
            // placeholder values.
            if (cellId != NeighboringCellInfo.UNKNOWN_CID && rxlev != NeighboringCellInfo.UNKNOWN_RSSI) {
                if (neighboringCell.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS
                        || neighboringCell.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
                    // GPRS and EDGE neighbours are treated as ASU and converted as -113 + 2 × ASU,
                    // so 20 gives -73.
                    rxlev = (-113 + (2 * rxlev));
                } else {
                    // Other network types subtract 115, so a reported 40 gives -75.
                    rxlev -= 115; // Makes rxlev negative
                }

                int lac = neighboringCell.getLac();
                // A neighbour entry reuses the serving cell's MCC and MNC, and its RxLev skips the
                // range check that is applied to mRxLev.
                GsmRadioInfo neighborRadioInfo = new GsmRadioInfo(
                                                    servingCell.getMcc(),    // Assume same MCC as serving cell
                                                    servingCell.getMnc(),    // Assume same MNC as serving cell
                                                    lac,                     // LAC
                                                    cellId,                  // CI
                                                    rxlev);                  // RxLev
                
                gsmCellList.add(neighborRadioInfo);
            }
        }
        
        Log.d(TAG, "-collectGsmCellList()");
        return gsmCellList;
    }

    private List<RadioInfo> collectCdmaCellList() {
        // Serving cell
        CdmaCellLocation cell = (CdmaCellLocation) mTelephonyManager.getCellLocation();
        
        // For CDMA only the serving cell is listed; no neighbours are looked up.
        CdmaRadioInfo servingCell = new CdmaRadioInfo();
        servingCell.setNid(cell.getNetworkId());
        servingCell.setSid(cell.getSystemId());
        servingCell.setBaseId(cell.getBaseStationId());
        servingCell.setRxLev(getRxLev());                // NOT TO SPEC, NEEDS TRANSLATION
        
        // TODO: Need to confirm conversion of basestation location
        if (cell.getBaseStationLatitude() != Integer.MAX_VALUE) {
            // When the value is Integer.MAX_VALUE the setter is never called. Otherwise the raw
            // value is divided by 14400, so 576000 gives 40.0.
            servingCell.setBaseLat(cell.getBaseStationLatitude() / 14400d);
        }
        
        if (cell.getBaseStationLongitude() != Integer.MAX_VALUE) {
            servingCell.setBaseLon(cell.getBaseStationLongitude() / 14400d);
        }

        List<RadioInfo> cdmaCellList = new ArrayList<RadioInfo>();
        cdmaCellList.add(servingCell);
        
        return cdmaCellList;
    }

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            Log.d(TAG, "onServiceStateChanged");
            mServiceState = serviceState.getState();
            mPhoneType = mTelephonyManager.getPhoneType();
            mNetworkType = mTelephonyManager.getNetworkType();
            mNetworkOperatorName = mTelephonyManager.getNetworkOperatorName();
            mRoaming = serviceState.getRoaming();
            
            // Leaving service calls disable(), which unregisters this listener. Returning to
            // service therefore produces no callback, and enable() and start() must be called
            // again; registering delivers the current state, which disables again if still out.
            if (mServiceState != ServiceState.STATE_IN_SERVICE) {
                disable();
            } else {
                Log.d(TAG, "Sending broadcast cell data available");
                mContext.sendBroadcast(mCellAvailableIntent);
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Log.d(TAG, "onSignalStrengthsChanged for 2.1+");
            // Network type
            switch(mNetworkType) {
                // GSM
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    // HSDPA, HSPA, HSUPA and UMTS share this formula. getGsmSignalStrength() gives
                    // 0 to 31 or 99, so 15 gives -83, while 99 gives 85 and the check below resets
                    // that to 0.
                    mRxLev = -113 + (2 * signalStrength.getGsmSignalStrength());
                    Log.d(TAG, "GSM signal strength = " + Integer.toString(mRxLev));
                    break;
                    
                // CDMA
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    // CDMA and EVDO readings are stored as dBm with no conversion.
                    mRxLev = signalStrength.getCdmaDbm();
                    Log.d(TAG, "CDMA signal strength = " + Integer.toString(mRxLev));
                    break;
                    
                // EVDO
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    mRxLev = signalStrength.getEvdoDbm();
                    Log.d(TAG, "EVDO signal strength = " + Integer.toString(mRxLev));
                    break;
                    
                default:
                    Log.d(TAG, "Could not get signal strength");
                    mRxLev = 0;
                    break;
            }
            
            // Sanity check
            if (mRxLev < -121 || mRxLev > -25) {
                // Any value outside -121 to -25 becomes 0, and so does the 0 from the default
                // case, so 0 always means that no valid reading exists.
                Log.d(TAG, "RxLev out of bounds=" + mRxLev);
                Log.d(TAG, "Setting RxLev to 0");
                mRxLev = 0;
            }
        }
    };
    
    public int getPhoneType() {
        return mPhoneType;
    }

    public String getNetworkOperatorName() {
        return mNetworkOperatorName;
    }

    public int getNetworkType() {
        return mNetworkType;
    }
    
    public int getServiceState() {
        return mServiceState;
    }
    
    public boolean getRoaming() {
        return mRoaming;
    }
    
    /**
     * Returns 0 until a signal callback has produced a value within range.
     */
    public int getRxLev() {
        return mRxLev;
    }
}
