/*
 * Tests the personal home screen: the chosen car on the map with its info panel and address, the
 * info window, satellite view, the four buttons, what is released on leaving and a failed car
 * choice. Each case logs in with a personal account through the inherited login helper and chooses
 * a car through the plate box. Expected panel values come from the backend data, and the address
 * and marker rotation are checked with LocationTest helpers.
 */
package com.bellevan.dionline;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.bellevan.dionline.activity.HomePersonActivity;
import com.bellevan.dionline.activity.TrackPlayerWindowGuiJiHF;
import com.bellevan.dionline.activity.WindowAlarmQueryPersonActivity;
import com.bellevan.dionline.activity.WindowMileagePersonActivity;
import com.bellevan.dionline.bean.CarLocationBean_new;
import com.bellevan.dionline.videoplayer.demo.VideoMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.bellevan.dionline.LocationTest.address;
import static com.bellevan.dionline.LocationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal home: the own car on the map, its panel and address, satellite view, the four buttons. */
public class PersonHomeTest extends MenuTest {

    @Test
    public void ownCarOnTheMapAndTheButtonsOpenTheirScreens() {
        HomePersonActivity home = login(9, "13900000002", "654321");
        View screen = home.getWindow().getDecorView();
        // Choosing a car starts its location request; the panel fills only after the answer and
        // the reverse geocoding, hence the wait on the address.
        chooseCar(home, R.id.edt_type_new, "浙D56789");
        waitUntil(() -> text(screen, R.id.tv_CarPos).length() > 0);
        assertEquals("浙D56789", text(screen, R.id.edt_type_new));
        assertEquals("浙D56789", text(screen, R.id.tv_carNo));
        assertEquals("在线", text(screen, R.id.tv_carSta));
        assertEquals("绍兴汽运", text(screen, R.id.tv_Com));
        assertEquals("SIM卡:14712340005", text(screen, R.id.tv_sim));
        BaiduMap map = ((TextureMapView) home.findViewById(R.id.id_bmapView)).getMap();
        List<Marker> cars = LocationTest.markers(map);
        // Only the one chosen car is marked on the map.
        assertEquals(1, cars.size());
        LatLng car = cars.get(0).getPosition();
        // The panel address must equal what LocationTest.address gives for the marker's position.
        assertEquals(address(car), text(screen, R.id.tv_CarPos));
        CarLocationBean_new shown = LocationTest.field(home, "carLocation");
        // The marker rotation must be 360 minus the direction in the stored location, so a
        // direction of 90 gives 270.
        assertEquals(360 - shown.getData().getDirection(), LocationTest.rotation(cars.get(0)), 0f);
        map.performMarkerClick(cars.get(0));
        assertNotNull(map.getInfoWindow());
        // Clicking the map, even on the car's own position, must close the info window.
        map.performMapClick(car);
        assertNull(map.getInfoWindow());
        LocationTest.stopRefresh(home);

        home.findViewById(R.id.weixing).performClick();
        // The weixing button switches the map to satellite type.
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());

        // Buttons and expected screens are paired by index; each click must make that exact class
        // the next started activity.
        int[] buttons = {R.id.more_window_gjhf, R.id.more_window_licheng, R.id.more_window_look, R.id.more_window_video};
        Class<?>[] screens = {TrackPlayerWindowGuiJiHF.class, WindowMileagePersonActivity.class,
                WindowAlarmQueryPersonActivity.class, VideoMainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Activity opened = next(home);
            assertSame(screens[i], opened.getClass());
        }
    }

    @Test
    public void leavingTheHomeEndsItsRefreshAndReleasesMapAndGeocoder() {
        HomePersonActivity home = login(9, "13900000002", "654321");
        chooseCar(home, R.id.edt_type_new, "浙D56789");
        // Settling after each choice lets its location and geocoding finish before the field is
        // read.
        settle();
        GeoCoder geocoder = LocationTest.field(home, "mCoder");
        chooseCar(home, R.id.edt_type_new, "浙D56789");
        settle();
        // Choosing the same car again must keep the same GeoCoder instead of creating another.
        assertSame(geocoder, LocationTest.field(home, "mCoder"));
        LocationTest.close(home);
        // After closing, the refresh timer must be cancelled, the map destroyed and the geocoder's
        // listener cleared.
        assertTrue(LocationTest.cancelled(LocationTest.field(home, "updateLocationTimer")));
        assertTrue(LocationTest.destroyed(home.findViewById(R.id.id_bmapView)));
        assertNull(LocationTest.field(geocoder, "listener"));
    }

    @Test
    public void aCarPickedWhileTheNetworkIsDownIsToldOf() {
        HomePersonActivity home = login(9, "13900000002", "654321");
        // The plate box starts the car chooser for a result, and that request is answered by hand
        // below.
        home.findViewById(R.id.edt_type_new).performClick();
        settle();
        // With the backend stopped, the location request for the returned car fails.
        backend.stop();
        // Result code 1223 with objectId 5 and the plate is the answer the home takes as a chosen
        // car.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 1223,
                new Intent().putExtra("objectId", 5).putExtra("vehicleNum", "浙D56789"));
        // The failed request must be reported with the network-check toast.
        waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        LocationTest.stopRefresh(home);
    }
}
