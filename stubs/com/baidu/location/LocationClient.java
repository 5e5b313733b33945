// Stand-in for the Baidu location SDK (not served by the registries), a device and server
// replacement: each start() gives one fix, taken from Android's newest last known location and,
// when the option asks for an address, from android.location.Geocoder. Coordinates are the
// device's own; no adcode is known here, so it is empty.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable fix = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /** The fix arrives later on the main thread, as the SDK's does. */
    public void start() {
        started = true;
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public boolean isStarted() {
        return started;
    }

    private void deliver() {
        BDLocation location = locate();
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        Location newest = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
        } catch (SecurityException e) {
            newest = null;
        }
        Address address = new Address("", "", "", "", "", "", "");
        if (newest == null) {
            return new BDLocation(0, 0, 0, option.coorType, BDLocation.TypeNone, address);
        }
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found = new Geocoder(context).getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address a = found.get(0);
                    address = new Address(text(a.getCountryName()), text(a.getAdminArea()), text(a.getLocality()),
                            text(a.getSubLocality()), text(a.getThoroughfare()), text(a.getAddressLine(0)), "");
                }
            } catch (IOException e) {
                // No geocoder answer: the fix goes out with the empty address.
            }
        }
        int type = LocationManager.GPS_PROVIDER.equals(newest.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        return new BDLocation(newest.getLatitude(), newest.getLongitude(), newest.getAccuracy(), option.coorType, type, address);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
