/*
 * Declares what a map engine must offer the map plug-in: handing out and placing its view,
 * lifecycle calls, locating and point marking, POI search and pop views, geocoding by address or
 * by coordinates, routes and weather. Every int latitude or longitude is in 1e-6 degrees, so
 * 39.908823 degrees travels as 39908823. All methods except getMapView and searchRoute return
 * void, so their answers must come back by some path other than the return value.
 */
package com.elmerex.lib.map;

import android.view.View;

/** A map engine the map plug-in drives (the AMap one is GDMapManager); latitudes and longitudes are in 1e-6 degrees. */
public interface IMapPlugin {

    View getMapView();

    void start();

    void stop();

    void destroyMap();

    void setMapViewRect(int x, int y, int width, int height);

    void setMapViewVisible(boolean bShow);

    void setAutoLocationButton(boolean bEnabled);

    void getCurrentPosition();

    void signPointOnMap();

    void showPoiPopView(int latitude, int longitude, String desc, boolean bRemoveCover);

    void showPoisPopView(String pois, boolean bRemoveCover);

    void poiSearch(String key, String cityName);

    void poiSearch(String key, int latitude, int longitude, int radius);

    void geoCode(String key, String city);

    void geoCode(int latitude, int longitude);

    boolean searchRoute(int transitType, String startCityName, String startAddress, int startLatitude, int startLongitude,
            String endCityName, String endAddress, int endLatitude, int endLongitude);

    void showWeather(int latitude, int longitude, int weatherType, String title, String desc);

    void drawRoute(int transitType);
}
