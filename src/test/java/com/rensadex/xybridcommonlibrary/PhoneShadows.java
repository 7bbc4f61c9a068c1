package com.rensadex.xybridcommonlibrary;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test-side stand-in: makes Robolectric's SDK 35 host act, in two places, as a phone running an
 * app that targets SDK 30 or lower, which is what this library is built for. Android still
 * accepts GpsStatus listeners from such apps (Robolectric throws above SDK 30), and reports
 * neighbouring cells to them (with no telephony service Robolectric returns null). Use through
 * {@code @Config(shadows = {PhoneShadows.LocationManagerShadow.class,
 * PhoneShadows.TelephonyManagerShadow.class})}.
 */
public class PhoneShadows {

    /** Accepts and forgets GpsStatus listeners as such a phone does. */
    @Implements(LocationManager.class)
    public static class LocationManagerShadow extends ShadowLocationManager {
        private final Set<GpsStatus.Listener> mGpsStatusListeners = new HashSet<GpsStatus.Listener>();

        @Implementation
        @Override
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            mGpsStatusListeners.add(listener);
            return true;
        }

        @Implementation
        @Override
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            mGpsStatusListeners.remove(listener);
        }

        @Override
        public List<GpsStatus.Listener> getGpsStatusListeners() {
            return new ArrayList<GpsStatus.Listener>(mGpsStatusListeners);
        }
    }

    /** Reports the neighbouring cells that a test sets. */
    @Implements(TelephonyManager.class)
    public static class TelephonyManagerShadow extends ShadowTelephonyManager {
        private List<NeighboringCellInfo> mNeighboringCells = new ArrayList<NeighboringCellInfo>();

        public void setNeighboringCellInfo(List<NeighboringCellInfo> cells) {
            mNeighboringCells = cells;
        }

        @Implementation
        protected List<NeighboringCellInfo> getNeighboringCellInfo() {
            return mNeighboringCells;
        }
    }
}
