package com.elmerex.lib.map.gdmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import com.amap.api.maps2d.model.Marker;
import com.calnolor.ipudong.Host;
import com.elmerex.lib.map.MapPluginMgr;
import com.elmerex.video.EngineTestBase;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.AmapServer;

/** The map plug-in: "MapLua2Java" through LuaManager, MapPluginMgr as the engine calls it, AMap's web service replaced. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends EngineTestBase {
    private AmapServer amap;
    private Host host;
    private MapPluginMgr map;
    private GDMapManager manager;

    @Before
    public void map() throws Exception {
        // The host, port, keystore property and places file must match what the map's requests
        // reach, or every search and geocode finds nothing.
        amap = new AmapServer("127.0.0.5", 443, System.getProperty("stubs.keystore"), "stubs/amap-places.json");
        host = new Host(controller);
        map = MapPluginMgr.getInstance();
        manager = GDMapManager.getInstance();
        // The 320 width set here is the one theMapViewJoinsTheActivity checks.
        map.setMapViewRect(0, 0, 320, 400);
        idle();
    }

    @After
    public void stopServer() {
        // Stops the stub after every test so the next test's setup can start a new one on the same
        // address and port.
        amap.stop();
    }

    private String heard(String expected) throws InterruptedException {
        // Unescapes \" so assertions can match plain JSON inside the heard callback text.
        return awaitEngine(expected, 1, 100).replace("\\\"", "\"");
    }

    /** The markers in view of Shanghai (the user pans the map there). */
    private List<Marker> markers() {
        // Zoom 10 over Shanghai, then a draw, so getMapScreenMarkers counts the markers inside
        // that view.
        manager.aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.newLatLngZoom(
                new com.amap.api.maps2d.model.LatLng(31.23, 121.50), 10));
        idle();
        host.display();
        return manager.aMap.getMapScreenMarkers();
    }

    @Test
    public void zoomToastAndTheAmapApp() throws Exception {
        lua("MapLua2Java", "SetMapZoom", "[\"12\"]");
        // The zoom comes back as a float string, 12 → "12.0", with status 1; an unknown action
        // gets status 5.
        assertEquals("{\"status\":1,\"message\":\"12.0\"}", lua("MapLua2Java", "GetMapZoom", "[]"));
        assertEquals("{\"status\":5,\"message\":\"INVALID_ACTION\"}", lua("MapLua2Java", "Nope", "[]"));
        lua("MapLua2Java", "ShowToast", "[\"你好\"]");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        lua("MapLua2Java", "startMapNativeApp", "[\"androidamap://route\"]");
        // Before a package named com.autonavi.minimap is installed, the call only shows a toast;
        // after it, the same call starts a VIEW intent for the URI.
        assertEquals("你没有安装高德地图哦~", ShadowToast.getTextOfLatestToast());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.autonavi.minimap";
        shadowOf(activity.getPackageManager()).installPackage(app);
        lua("MapLua2Java", "startMapNativeApp", "[\"androidamap://route\"]");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("androidamap://route", view.getDataString());
    }

    @Test
    public void theMapViewJoinsTheActivity() {
        View mapView = map.getMapView();
        assertTrue(mapView.getParent() instanceof ViewGroup);
        assertEquals(activity.getWindow().getDecorView().getRootView(), mapView.getRootView());
        assertEquals(320, mapView.getLayoutParams().width);
        map.setMapViewVisible(false);
        // Hiding narrows the view to width 1, and showing restores the 320 from setup.
        assertEquals(1, mapView.getLayoutParams().width);
        map.setMapViewVisible(true);
        assertEquals(320, mapView.getLayoutParams().width);
    }

    @Test
    public void geocodeFindsAnAddressAndAnswersEmptyForAnUnknownOne() throws Exception {
        lua("MapLua2Java", "GeoCode", "[\"世纪大道1号\",\"上海\"]");
        assertTrue(heard("nativeAsyncRet").contains("{\"latitude\":31.239703,\"longitute\":121.499718}"));
        lua("MapLua2Java", "GeoCode", "[\"不存在路9号\",\"上海\"]");
        assertTrue(heard("nativeAsyncRet").contains("\"message\":\"{}\""));
    }

    @Test
    public void reverseGeocodeAnswersTheAddress() throws Exception {
        lua("MapLua2Java", "GeoCode", "[\"世纪大道1号\",\"上海\"]");
        heard("nativeAsyncRet");
        // Coordinates are ints in 1e-6 degrees: 31239703 is 31.239703.
        map.geoCode(31239703, 121499718);
        String answer = heard("nativeAsyncRet");
        assertTrue(answer, answer.contains("{\"address\":\"浦东新区,陆家嘴街道,东方明珠广播电视塔\",\"city\":\"上海市\"}"));
        map.geoCode(23129100, 113264400); // Guangzhou: no place of the file within the radius
        answer = heard("nativeAsyncRet");
        assertTrue(answer, answer.contains("{\"address\":\"\",\"city\":\"\"}"));
    }

    @Test
    public void screenshotSavesThePicture() throws Exception {
        lua("MapLua2Java", "SetMapListen", "[]");
        lua("MapLua2Java", "GetMapScreenShot", "[]");
        host.display();
        String answer = heard("nativeAsyncRet");
        // The offset 11 is the length of "message":" including its quotes; the path runs to the
        // last quote, and its escaped slashes are restored.
        String path = answer.substring(answer.indexOf("\"message\":\"") + 11, answer.lastIndexOf("\"")).replace("\\/", "/");
        assertTrue(answer, path.endsWith(".png") && new File(path).length() > 0);
    }

    @Test
    public void poiSearchByCityAndAroundAPointDrawsAndAnswers() throws Exception {
        lua("MapLua2Java", "SetMapListen", "[]");
        map.poiSearch("科技", "上海");
        assertTrue(heard("nativeAsyncRet").contains("\"title\":\"上海科技馆\""));
        // Only one marker lies in view after the city search.
        assertEquals(1, markers().size());
        host.tapMarker("上海科技馆");
        assertTrue(heard("nativePoiItemDetailCallback").contains("\"id\":\"B00155KPXA\""));
        host.tapInfoWindow(); // its window, opened by the tap, hands on its title and description
        assertTrue(heard("nativePoiPopViewPressedCallback").contains("{\"title\":\"上海科技馆\",\"desc\":\"世纪大道2000号\"}"));
        map.poiSearch("风景", 31239703, 121499718, 5000); // 人民广场 is 2.6 km away, 天安门 is not near
        String answer = heard("nativeAsyncRet");
        assertTrue(answer, answer.contains("东方明珠广播电视塔") && answer.contains("人民广场") && !answer.contains("天安门"));
    }

    @Test
    public void currentPositionComesFromTheGps() throws Exception {
        host.gps(31.2397, 121.4997);
        map.getCurrentPosition();
        String heard = "";
        // Up to 60 rounds, each reporting the fix again and briefly waiting for the callback,
        // since the position arrives only after some ticks.
        for (int i = 0; i < 60 && !heard.contains("nativeCurrentPositionCallback"); i++) {
            host.gpsTick();
            heard += awaitEngine("nativeCurrentPositionCallback", 1, 1);
        }
        // The answer is in 1e-6 degrees, so latitude 31.2397 starts "3123".
        assertTrue(heard, heard.contains("nativeCurrentPositionCallback({\"latitude\":\"3123"));
    }

    @Test
    public void aFailedFixIsNoPosition() throws Exception {
        com.amap.api.location.AMapLocation failed = new com.amap.api.location.AMapLocation("");
        failed.setErrorCode(com.amap.api.location.AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        // The failed fix goes straight to the listener, and no position callback should follow
        // within the short wait.
        new GDMapLocationListener(manager).onLocationChanged(failed);
        String heard = awaitEngine("nativeCurrentPositionCallback", 1, 4);
        assertFalse(heard, heard.contains("nativeCurrentPositionCallback"));
    }

    @Test
    public void siteMarkersShowTheirWindowAndItsButtons() throws Exception {
        map.showPoisPopView("{\"showType\":\"12\",\"anchorImageUrl\":\"http://127.0.0.1:1/none.png\",\"pois\":[{\"id\":\"7\","
                + "\"title\":\"社区医院\",\"subtitle\":\"\",\"tel\":\"10086\",\"url\":\"\",\"latitude\":31239703,\"longitude\":121499718}]}", true);
        // The markers appear asynchronously, so this polls up to 40 × 50 ms, re-panning each time.
        for (int i = 0; i < 40 && markers().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        host.tapMarker("社区医院"); // the site's icon hangs from a corner: the user taps the icon
        View window = manager.popView; // the last fields are empty: the window still has its four parts
        assertNotNull(window);
        window.findViewById(id("tv_telephone")).performClick();
        idle();
        // The phone field's click starts an activity for a tel: URI with the poi's number.
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
        window.findViewById(id("imageView1")).performClick();
        assertTrue(heard("nativePoiPopViewPressedCallback").contains("{\"PoiId\":\"7\", \"url\":\"\"}"));
    }

    /** The latitude and longitude in what the engine heard. */
    private static double[] point(String heard) {
        // Matches quoted decimal values, so integer answers in 1e-6 degrees also parse.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"latitude\":\"([\\d.]+)\", \"longitude\":\"([\\d.]+)\"").matcher(heard);
        assertTrue(heard, m.find());
        return new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void routesAreSearchedFromTheRouteScreen() throws Exception {
        GDRouteSearch search = null;
        // For each mode the route screen is opened again, its button clicked, and up to 60 × 50 ms
        // are allowed for the results; the walk result is always awaited, and the drive or bus
        // result only for that mode.
        for (String mode : new String[] {"route_walk_btn", "route_drive_btn", "route_bus_btn"}) {
            map.searchRoute(0, "上海", "", 31239703, 121499718, "上海", "", 31219203, 121544346);
            idle();
            host.openStarted();
            assertTrue(host.top() instanceof BusRouteActivity);
            host.top().findViewById(id(mode)).performClick();
            host.openStarted();
            // Asked with the test activity, it returns the search the route screen filled.
            search = GDRouteSearch.getInstance(activity, null, null);
            for (int i = 0; i < 60 && (search.walkRouteResult == null || mode.contains("drive") && search.driveRouteResult == null
                    || mode.contains("bus") && search.busRouteResult == null); i++) {
                Thread.sleep(50);
                idle();
            }
        }
        assertTrue(search.walkRouteResult.getPaths().get(0).getDistance() > 4000);
        android.content.Context recreated = new android.view.ContextThemeWrapper(activity, 0); // a recreated activity's search is its own
        // A different context gets a search bound to that context.
        assertSame(recreated, GDRouteSearch.getInstance(recreated, null, null).context);
        assertTrue(search.driveRouteResult.getPaths().get(0).getDuration() < search.walkRouteResult.getPaths().get(0).getDuration());
        assertEquals("直达巴士(起点--终点)", search.busRouteResult.getPaths().get(0).getSteps().get(0).getBusLines().get(0).getBusLineName());
    }

    @Test
    public void eachShowTypesMarkersAnswer() throws Exception {
        // The same poi is shown under each showType that follows.
        String poi = "{\"id\":\"9\",\"title\":\"点\",\"desc\":\"描述\",\"role\":\"1\",\"radius\":100,"
                + "\"latitude\":31239703,\"longitude\":121499718,\"addr\":\"世纪大道1号\",\"time\":\"12:00\",\"type\":\"GPS\"}";
        map.showPoisPopView("{\"showType\":\"5\",\"pois\":[" + poi + "]}", true); // resource markers
        host.tapMarker("点");
        assertTrue(heard("nativePoiPopViewPressedCallback").contains("{\"PoiId\":\"9\", \"cmd\":\"Resource\"}"));
        map.showPoisPopView("{\"showType\":\"8\",\"pois\":[" + poi + "]}", true); // people, with their role's icon
        host.tapMarker("点");
        assertTrue(markers().get(0).isInfoWindowShown());
        map.showPoisPopView("{\"showType\":\"1\",\"pois\":[" + poi + "]}", true);
        assertTrue(heard("nativePoiPopViewPressedCallback").contains("{\"showType\":\"1\", \"desc\":\"描述\"}"));
        // Clears the earlier markers so the location marker is the one found by title.
        manager.aMap.clear();
        map.showPoisPopView("{\"showType\":\"14\",\"pois\":[" + poi + "]}", true); // a location, its marker titled "aaaaaa"
        host.tapMarker("aaaaaa");
        assertEquals("定位地址：世纪大道1号", ((android.widget.TextView) manager.locationView.findViewById(id("location_addr"))).getText().toString());
        map.showPoisPopView("{\"showType\":\"13\",\"pois\":[{\"isSignPointOnMap\":1}]}", false);
        host.tapMap(31.21, 121.44, false); // a tap signs the point, a long press hands it on in 1e-6 degrees
        double[] signed = point(heard("nativePoiPopViewPressedCallback"));
        assertEquals(31.21, signed[0], 1e-4);
        assertEquals(121.44, signed[1], 1e-4);
        host.tapMap(31.205, 121.43, true);
        double[] pressed = point(heard("nativeSendMapPoint"));
        // The long press answers 1e-6 degrees: 31.205 becomes 31205000, and a tolerance of 100 is
        // 1e-4 degrees.
        assertEquals(31205000, pressed[0], 100);
        assertEquals(121430000, pressed[1], 100);
        map.showPoisPopView("{\"showType\":\"13\",\"pois\":[{\"isSignPointOnMap\":0}]}", false);
        host.tapMap(31.2, 121.42, false);
        // With isSignPointOnMap 0, a tap sends no callback within the wait.
        assertFalse(awaitEngine("nativePoiPopViewPressedCallback", 1, 5).contains("nativePoiPopViewPressedCallback"));
        map.showWeather(31239703, 121499718, 0, "晴", "25℃");
        map.showPoiPopView(31239703, 121499718, "这里", true);
        // After the weather and single pop view calls, one marker is in view over Shanghai.
        assertEquals(1, markers().size());
    }
}
