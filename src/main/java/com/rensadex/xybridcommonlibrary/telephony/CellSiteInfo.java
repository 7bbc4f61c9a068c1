/*
 * Holds a snapshot of the cellular service state, network type, roaming flag, phone type and
 * operator name, and turns those codes into display strings. Both constructors end in the cleared
 * state unless they are given a non-null instance to copy, and clear() puts every field back to
 * its no-service default.
 */
package com.rensadex.xybridcommonlibrary.telephony;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

/**
 * Describes the cellular network environment
 */
public class CellSiteInfo {
    private int mServiceState;
    private int mNetworkType;
    private boolean mRoaming;
    private int mPhoneType;
    private String mNetworkOperatorName;
    
    public CellSiteInfo() {
        clear();
    }
    
    /**
     * Copies field by field through the getters; a null argument gives the same result as the
     * no-argument constructor. The operator name reference is shared, which is harmless because
     * Java Strings are immutable.
     */
    public CellSiteInfo(CellSiteInfo other) {
        if (other != null) {
            mServiceState = other.getServiceState();
            mNetworkType = other.getNetworkType();
            mRoaming = other.getRoaming();
            mPhoneType = other.getPhoneType();
            mNetworkOperatorName = other.getNetworkOperatorName();
        } else {
            clear();
        }
    }
    
    public void clear() {
        // A cleared instance reports "OUT OF SERVICE".
        mServiceState = ServiceState.STATE_OUT_OF_SERVICE;
        mNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        mRoaming = false;
        mPhoneType = TelephonyManager.PHONE_TYPE_NONE;
        // Empty rather than null, so a cleared instance's name can be used without a null check,
        // although the setter accepts null.
        mNetworkOperatorName = "";
    }
    
    public int getPhoneType() {
        return mPhoneType;
    }
    
    public void setPhoneType(int phoneType) {
        mPhoneType = phoneType;
    }
    
    public String getNetworkOperatorName() {
        return mNetworkOperatorName;
    }
    
    public void setNetworkOperatorName(String networkOperatorName) {
        this.mNetworkOperatorName = networkOperatorName;
    }
    
    public int getNetworkType() {
        return mNetworkType;
    }
    
    public void setNetworkType(int networkType) {
        mNetworkType = networkType;
    }
    
    /**
     * Only the listed TelephonyManager codes have cases; any other code, such as
     * NETWORK_TYPE_1xRTT, falls to the default and returns UNKNOWN, just as NETWORK_TYPE_UNKNOWN
     * does.
     */
    public String getNetworkTypeString() {
        switch (mNetworkType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return "UNKNOWN";
        }
    }
    
    public int getServiceState() {
        return mServiceState;
    }
    
    public void setServiceState(int state) {
        this.mServiceState = state;
    }
    
    /**
     * Any state outside the four ServiceState constants returns UNKNOWN, while a cleared instance
     * returns OUT OF SERVICE.
     */
    public String getServiceStateString() {
        switch (mServiceState) {
            case ServiceState.STATE_EMERGENCY_ONLY:
                return "EMERGENCY ONLY";
            
            case ServiceState.STATE_IN_SERVICE:
                return "IN SERVICE";
            
            case ServiceState.STATE_OUT_OF_SERVICE:
                return "OUT OF SERVICE";
            
            case ServiceState.STATE_POWER_OFF:
                return "POWER OFF";
            
            default:
                return "UNKNOWN";
        }
    }
    
    public boolean getRoaming() {
        return mRoaming;
    }
    
    public void setRoaming(boolean roaming) {
        mRoaming = roaming;
    }
    
    public String getRoamingString() {
        // Returns HOME whenever the flag is false, which includes a cleared instance.
        return mRoaming ? "ROAMING" : "HOME";
    }
}
