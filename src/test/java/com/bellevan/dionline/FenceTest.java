/*
 * Exercises the fence screen on its Baidu map. draw turns coordinate pairs into map taps that
 * place polygon corners, and the search button asks for the vehicles inside. carsShown reads back
 * the car markers by their carNum extra. Corner markers carry no extra info, which is how
 * carsShown and the marker lookup tell them apart from car markers. The last test checks that
 * closing the screen removes its orientation listener from the sensor manager.
 */
package com.bellevan.dionline;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.bellevan.dionline.activity.MyOrientationListener;
import com.bellevan.dionline.activity.WeiLanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Fence: the vehicles inside a drawn area. */
public class FenceTest extends MenuTest {

    static List<String> carsShown(BaiduMap map) {
        List<String> cars = new ArrayList<>();
        for (Overlay o : map.getOverlays())
            if (o instanceof Marker && o.getExtraInfo() != null) cars.add(o.getExtraInfo().getString("carNum"));
        return cars;
    }

    static void draw(BaiduMap map, double... latLon) {
        // Needs an even count of arguments: each latitude, longitude pair is one map tap.
        for (int i = 0; i < latLon.length; i += 2) map.performMapClick(new LatLng(latLon[i], latLon[i + 1]));
    }

    @Test
    public void carsInsideTheDrawnPolygonAndTheirDetails() {
        WeiLanActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_weilan);
        BaiduMap map = ((MapView) screen.findViewById(R.id.mapView)).getMap();
        // Around the western route (皖A23456); 皖A12345 and 皖A34567 drive further east.
        draw(map, 31.77, 117.12, 31.90, 117.12, 31.90, 117.21, 31.77, 117.21);
        screen.findViewById(R.id.search_car).performClick();
        waitUntil(() -> !carsShown(map).isEmpty());
        assertEquals(List.of("皖A23456"), carsShown(map));

        Marker car = null;
        // Takes the last overlay that has extra info; with one car shown, that is the car's
        // marker.
        for (Overlay o : map.getOverlays()) if (o.getExtraInfo() != null) car = (Marker) o;
        map.performMarkerClick(car);
        // The dialog appearing is not enough: the wait also needs its 当前位置： text before the
        // details are compared.
        waitUntil(() -> dialogView() != null && texts(dialogView()).contains("当前位置："));
        String details = texts(dialogView());
        assertTrue(details, details.startsWith("皖A23456\ngps时间：") && details.contains("SIM卡：14712340002\n车辆状态：在线")
                && details.contains("所属公司：递谊物流"));
    }

    @Test
    public void searchNeedsThreeCornersAndTellsOfAnEmptyArea() {
        WeiLanActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_weilan);
        BaiduMap map = ((MapView) screen.findViewById(R.id.mapView)).getMap();
        // Two corners are too few, so the search is refused with a toast and no request is
        // awaited.
        draw(map, 31.0, 116.0, 31.1, 116.0);
        screen.findViewById(R.id.search_car).performClick();
        assertEquals("区域至少选择三个点！", ShadowToast.getTextOfLatestToast());
        // A corner marker carries no car: tapping it does nothing.
        map.performMarkerClick((Marker) map.getOverlays().get(0));
        // A third corner allows the search; this small area holds no vehicle, so the empty-area
        // toast appears and no car marker is added.
        draw(map, 31.1, 116.1);
        screen.findViewById(R.id.search_car).performClick();
        waitUntil(() -> "此区域暂无车辆！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(carsShown(map).isEmpty());
    }

    @Test
    public void closingTheFenceScreenStopsItsCompass() {
        ShadowSensorManager sensors = LocationTest.compass();
        WeiLanActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_weilan);
        MyOrientationListener heading = LocationTest.field(screen, "myOrientationListener");
        // The listener must be registered while the screen is open, so the later check shows that
        // closing removed it, not that it was never there.
        assertTrue(sensors.hasListener(heading));
        LocationTest.close(screen);
        assertFalse(sensors.hasListener(heading));
    }
}
