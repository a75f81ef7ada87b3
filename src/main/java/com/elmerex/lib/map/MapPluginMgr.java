/*
 * Single process-wide entry point that forwards every IMapPlugin call unchanged to the AMap engine
 * obtained from GDMapManager. Answers that arrive later go the other way through the four native
 * methods, which GDMapHandler calls on the instance returned by the no-argument getInstance.
 * getInstance(Context) therefore has to run once before any callback fires, or that lookup yields
 * null.
 */
package com.elmerex.lib.map;

import android.content.Context;
import android.view.View;

import com.elmerex.lib.map.gdmap.GDMapManager;

/** The engine's entry to the map: hands each call on to the map engine (AMap) and its answers back to the engine. */
public class MapPluginMgr implements IMapPlugin {

    /**
     * Created by the first getInstance(Context) and kept for the life of the process; nothing here
     * resets it.
     */
    private static MapPluginMgr instance = null;

    private final IMapPlugin plugin;

    private MapPluginMgr(Context context) {
        // The result of GDMapManager.getInstance(context) must be usable as an IMapPlugin; this is
        // the only place the context is passed on.
        plugin = GDMapManager.getInstance(context);
    }

    /**
     * Only the first call's context matters: later calls return the existing instance and ignore
     * their argument.
     */
    public static MapPluginMgr getInstance(Context context) {
        if (instance == null) {
            instance = new MapPluginMgr(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static MapPluginMgr getInstance() {
        return instance;
    }

    /**
     * These four are implemented in native code; each takes the JSON string that GDMapHandler
     * passes through unchanged from its message object. Calling one before the native library is
     * loaded throws UnsatisfiedLinkError.
     */
    public native void nativeCurrentPositionCallback(String position);

    public native void nativeSendMapPoint(String point);

    public native void nativePoiItemDetailCallback(String detail);

    public native void nativePoiPopViewPressedCallback(String info);

    @Override
    public View getMapView() {
        return plugin.getMapView();
    }

    @Override
    public void start() {
        plugin.start();
    }

    @Override
    public void stop() {
        plugin.stop();
    }

    @Override
    public void destroyMap() {
        plugin.destroyMap();
    }

    @Override
    public void setMapViewRect(int x, int y, int width, int height) {
        plugin.setMapViewRect(x, y, width, height);
    }

    @Override
    public void setMapViewVisible(boolean bShow) {
        plugin.setMapViewVisible(bShow);
    }

    @Override
    public void setAutoLocationButton(boolean bEnabled) {
        plugin.setAutoLocationButton(bEnabled);
    }

    @Override
    public void getCurrentPosition() {
        plugin.getCurrentPosition();
    }

    @Override
    public void signPointOnMap() {
        plugin.signPointOnMap();
    }

    @Override
    public void showPoiPopView(int latitude, int longitude, String desc, boolean bRemoveCover) {
        plugin.showPoiPopView(latitude, longitude, desc, bRemoveCover);
    }

    @Override
    public void showPoisPopView(String pois, boolean bRemoveCover) {
        plugin.showPoisPopView(pois, bRemoveCover);
    }

    @Override
    public void poiSearch(String key, String cityName) {
        plugin.poiSearch(key, cityName);
    }

    @Override
    public void poiSearch(String key, int latitude, int longitude, int radius) {
        plugin.poiSearch(key, latitude, longitude, radius);
    }

    @Override
    public void geoCode(String key, String city) {
        plugin.geoCode(key, city);
    }

    @Override
    public void geoCode(int latitude, int longitude) {
        plugin.geoCode(latitude, longitude);
    }

    @Override
    public boolean searchRoute(int transitType, String startCityName, String startAddress, int startLatitude,
            int startLongitude, String endCityName, String endAddress, int endLatitude, int endLongitude) {
        // Returns the engine's answer as is; the coordinates are not checked or converted here.
        return plugin.searchRoute(transitType, startCityName, startAddress, startLatitude, startLongitude, endCityName,
                endAddress, endLatitude, endLongitude);
    }

    @Override
    public void showWeather(int latitude, int longitude, int weatherType, String title, String desc) {
        plugin.showWeather(latitude, longitude, weatherType, title, desc);
    }

    @Override
    public void drawRoute(int transitType) {
        plugin.drawRoute(transitType);
    }
}
