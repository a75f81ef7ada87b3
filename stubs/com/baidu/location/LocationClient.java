// Stand-in for Baidu's location SDK (a location service, not rebuilt): the fix is the device's own last
// known location (GPS when the option opens it, else the network's), reported to the listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Only sets a flag; Baidu's client begins locating when started, while this stub reports a fix
     * only through requestLocation.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Unlike Baidu's client, which returns 2 when no listener is registered and 6 for requests too
     * close together, this stub returns 0 whenever it is started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int type = BDLocation.TypeCriteriaException;
        try {
            if (option.openGps) {
                fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                type = BDLocation.TypeGpsLocation;
            }
            if (fix == null) {
                fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException e) {
            fix = null;
        }
        String city = null, province = null;
        if (fix == null) {
            type = BDLocation.TypeCriteriaException;
        } else {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    city = found.get(0).getLocality();
                    province = found.get(0).getAdminArea();
                }
            } catch (Exception e) {
                // no address for the fix
            }
        }
        final BDLocation location = fix == null ? new BDLocation(type, 0, 0, null, null)
                : new BDLocation(type, fix.getLatitude(), fix.getLongitude(), city, province);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
        });
        return 0;
    }
}
