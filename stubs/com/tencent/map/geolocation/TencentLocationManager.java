// Stand-in for the Tencent location SDK (not served here): hands the requests on to
// android.location.LocationManager and reports latitude/longitude through TencentLocationListener.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixes come from one android.location provider, network when enabled and otherwise GPS, and carry
 * only latitude and longitude, unlike the Tencent SDK, which combines several sources and fills in
 * more fields.
 */
public class TencentLocationManager {

    private static TencentLocationManager instance;

    private final Context appContext;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        appContext = context.getApplicationContext();
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /**
     * 开始定位, 每隔 request 的间隔回调一次
     *
     * @return 0 成功, 1 没有可用的定位方式, 2 没有定位权限
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        // Here 1 means no enabled provider and 2 means a missing location permission; in the
        // Tencent SDK these codes report other failures.
        if (!locationManager.isProviderEnabled(provider)) {
            return 1;
        }
        removeUpdates(listener);
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                listener.onLocationChanged(new TencentLocation() {
                    @Override
                    public double getLatitude() {
                        return location.getLatitude();
                    }

                    @Override
                    public double getLongitude() {
                        return location.getLongitude();
                    }
                }, TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, 0, "disabled");
            }
        };
        try {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            return 2;
        }
        listeners.put(listener, locationListener);
        return 0;
    }

    /**
     * 停止定位
     */
    public void removeUpdates(TencentLocationListener listener) {
        LocationListener locationListener = listeners.remove(listener);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
}
