/*
 * Tests of the real-time location fragment on the home screen, its car chooser, and the group
 * monitor screen, along with what closing these screens must release. The static helpers reach
 * private state by reflection (field, rotation, destroyed), read the map's markers, test and end
 * timers, and add a compass sensor; other test classes reuse field. Each test picks a car or opens
 * a screen, waits for the backend's data to reach the panel and the map, and then compares text,
 * marker position and marker rotation against that data. The closing tests run pause, stop and
 * destroy, then check timers, sensor listeners, the map view and the geocoder.
 */
package com.bellevan.dionline;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.bellevan.dionline.activity.ChoseCarNewActivity_NewVersion;
import com.bellevan.dionline.activity.GroupMinitorActivity;
import com.bellevan.dionline.activity.HomeActivity;
import com.bellevan.dionline.activity.MyOrientationListener;
import com.bellevan.dionline.bean.CarListBean;
import com.bellevan.dionline.bean.CarLocationBean_new;
import com.bellevan.dionline.fragment.LocationFragment_NewVersion;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-time location with its car chooser, and group monitoring. */
public class LocationTest extends MenuTest {

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's exact runtime class, so a field
            // inherited from a superclass is not found. That NoSuchFieldException, like any
            // reflection failure, is rethrown unchecked.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The cast is unchecked, so a wrong expected type surfaces as a ClassCastException at
            // the caller's assignment, not here.
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static List<Marker> markers(BaiduMap map) {
        List<Marker> list = new ArrayList<>();
        // Keeps only markers and skips the map's other overlays.
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) list.add((Marker) o);
        return list;
    }

    /** What the geocoder stand-in answers for a point. */
    static String address(LatLng p) {
        // Locale.US keeps '.' as the decimal point whatever the default locale is. With five
        // decimals, latitude 31.86123 and longitude 117.28456 give "纬度31.86123, 经度117.28456 附近".
        return String.format(Locale.US, "纬度%.5f, 经度%.5f 附近", p.latitude, p.longitude);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Cancels a screen's 15 s refresh, which would otherwise outlive the test. */
    static void stopRefresh(Object screen) {
        Timer refresh = field(screen, "updateLocationTimer");
        // Cancelling stops further runs of the timer's tasks.
        refresh.cancel();
    }

    /** Whether a timer was cancelled (one still running is cancelled here, to end it). */
    static boolean cancelled(Timer timer) {
        try {
            // Scheduling on a cancelled Timer throws IllegalStateException, which is the sign used
            // here. If scheduling succeeds, the timer was live, the empty task does nothing, and
            // the timer is then cancelled. A second call on the same timer therefore returns true.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
        } catch (IllegalStateException cancelled) {
            return true;
        }
        timer.cancel();
        return false;
    }

    /** The degrees a marker is turned by, counter-clockwise as the map turns it. */
    static float rotation(Marker m) {
        // Reads Marker's private rotate field, unboxed to float, so a null value would throw.
        return field(m, "rotate");
    }

    static boolean destroyed(View mapView) {
        try {
            // The destroyed flag is looked up one class above the view's own class, so this only
            // works for views whose direct superclass declares it.
            java.lang.reflect.Field f = mapView.getClass().getSuperclass().getDeclaredField("destroyed");
            f.setAccessible(true);
            return f.getBoolean(mapView);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Leaves a screen: pause, stop and destroy, as closing it does. */
    static void close(Activity screen) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Calls the lifecycle callbacks directly, in the order the system uses when a screen
        // closes.
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
    }

    /** Gives the device an orientation sensor, so that the screens' compass listens to it. */
    static ShadowSensorManager compass() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor has to be added before the screen is created, so that the screen's
        // orientation listener finds one to register with. The returned shadow lets tests ask
        // whether that listener is still registered.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        return shadowOf(sensors);
    }

    @Test
    public void chosenCarIsShownWithPanelAndTheAddressOfItsOwnPosition() {
        HomeActivity home = login(0, "dyadmin", "dy123456");
        chooseCar(home, R.id.edt_type_new, "皖A23456");
        View screen = home.getWindow().getDecorView();
        // The address field is the one waited for. Once it is filled, the other panel fields are
        // read.
        waitUntil(() -> text(screen, R.id.tv_CarPos).length() > 0);
        assertEquals("皖A23456", text(screen, R.id.edt_type_new));
        assertEquals("皖A23456", text(screen, R.id.tv_carNo));
        assertEquals("在线", text(screen, R.id.tv_carSta));
        assertEquals("递谊物流", text(screen, R.id.tv_Com));
        assertEquals("SIM卡:14712340002", text(screen, R.id.tv_sim));
        // The time must have the form yyyy-MM-dd HH:mm:ss after its label.
        assertTrue(text(screen, R.id.tv_time).matches("时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(screen, R.id.tv_carLiC).matches("[0-9.]+ km"));
        BaiduMap map = ((TextureMapView) home.findViewById(R.id.id_bmapView)).getMap();
        List<Marker> cars = markers(map);
        assertEquals(1, cars.size());
        LatLng car = cars.get(0).getPosition();
        assertEquals(address(car), text(screen, R.id.tv_CarPos));
        // The map's centre is set to the car's position.
        assertEquals(car, map.getMapStatus().target);
        // the heading counts clockwise, the map turns markers counter-clockwise
        CarLocationBean_new shown = field(home.getSupportFragmentManager().findFragmentByTag("locationfragment"), "carLocation");
        // For example, a heading of 90 gives a marker rotation of 270.
        assertEquals(360 - shown.getData().getDirection(), rotation(cars.get(0)), 0f);

        // performMarkerClick returns true once a listener handles the tap, which opens the info
        // window. A tap on the map closes it again.
        assertTrue(map.performMarkerClick(cars.get(0)));
        assertNotNull(map.getInfoWindow());
        map.performMapClick(car);
        assertNull(map.getInfoWindow());
        // Ends the fragment's repeating refresh before the test finishes.
        stopRefresh(home.getSupportFragmentManager().findFragmentByTag("locationfragment"));
    }

    /** The rows of a chooser tab's list (none while its page is not made). */
    static List<String> page(ViewPager pager, int tab) {
        View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        // Returns an empty list while the tab's fragment has no view.
        return v == null ? new ArrayList<String>() : rows((ListView) v.findViewById(R.id.listView));
    }

    @Test
    public void chooserSplitsOnlineAndOfflineAndFiltersByPlate() {
        HomeActivity home = login(0, "dyadmin", "dy123456");
        home.findViewById(R.id.edt_type_new).performClick();
        ChoseCarNewActivity_NewVersion chooser = next(home);
        ViewPager pager = chooser.findViewById(R.id.vp_view);
        TabLayout tabs = chooser.findViewById(R.id.tabs);
        assertEquals("所有车辆", tabs.getTabAt(0).getText());
        // ViewPager makes the pages next to the current one, so tabs 0 and 1 fill first. Tab 2 is
        // only made once tab 1 and then tab 2 are selected.
        waitUntil(() -> page(pager, 0).size() == 4 && page(pager, 1).size() == 3);
        assertEquals(Arrays.asList("皖A12345", "皖A23456", "皖A34567", "皖B45678"), page(pager, 0));
        assertEquals(Arrays.asList("皖A12345", "皖A23456", "皖B45678"), page(pager, 1));
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        waitUntil(() -> page(pager, 2).size() > 0);
        assertEquals(Arrays.asList("皖A34567"), page(pager, 2));

        // paged back, the page keeps its view and its list: no second load adds the cars again
        tabs.getTabAt(0).select();
        settle();
        // the typed text is upper-cased; the query filters the list of the selected tab only
        ((EditText) chooser.findViewById(R.id.et_filter)).setText("a3");
        // "a3" becomes "A3", which among the four plates occurs only in 皖A34567. Page 1 keeps its
        // three rows because only the selected tab's list is filtered.
        chooser.findViewById(R.id.checkcar).performClick();
        assertEquals(Arrays.asList("皖A34567"), page(pager, 0));
        assertEquals(3, page(pager, 1).size());
        ((EditText) chooser.findViewById(R.id.et_filter)).setText("");
        chooser.findViewById(R.id.checkcar).performClick();
        // An empty filter brings back all four cars.
        assertEquals(4, page(pager, 0).size());
    }

    @Test
    public void groupMonitorShowsEveryVehicleOfTheGroupAndTheTappedOnesInfo() {
        GroupMinitorActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_local);
        BaiduMap map = ((TextureMapView) screen.findViewById(R.id.id_bmapView)).getMap();
        waitUntil(() -> {
            // Each check first lets main-looper work due within the next 500 ms run, so map work
            // posted with a delay can add the markers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return markers(map).size() > 0;
        });
        TreeSet<String> plates = new TreeSet<>();
        Marker offline = null;
        // Each marker's extra bundle carries its plate and coordinates. The position must match
        // those coordinates, and the rotation must be 360 minus the direction of the car with the
        // same plate in carDetailList. The marker of 皖A34567 is kept to tap later.
        for (Marker m : markers(map)) {
            Bundle info = m.getExtraInfo();
            plates.add(info.getString("licencePlate"));
            assertEquals(new LatLng(info.getDouble("latitude"), info.getDouble("longitude")), m.getPosition());
            for (CarListBean.CarDetailBean c : screen.carDetailList)
                if (c.getLicencePlate().equals(info.getString("licencePlate"))) assertEquals(360 - c.getDirection(), rotation(m), 0f);
            if (info.getString("licencePlate").equals("皖A34567")) offline = m;
        }
        // The TreeSet sorts the plates and merges repeats, so the check is that exactly these four
        // plates appear.
        assertEquals("[皖A12345, 皖A23456, 皖A34567, 皖B45678]", plates.toString());

        map.performMarkerClick(offline);
        // The info window is waited for, because it is not necessarily shown at the moment of the
        // tap.
        waitUntil(() -> map.getInfoWindow() != null);
        View pop = field(screen, "markerView");
        assertEquals("皖A34567", text(pop, R.id.tv_licencePlate));
        // The tapped car's status shows as not yet online.
        assertEquals("未上线", text(pop, R.id.tv_carstatus));
        assertEquals("递谊物流", text(pop, R.id.tv_company));
        // The address is the formatted point of the tapped marker's position.
        assertEquals(address(offline.getPosition()), text(pop, R.id.tv_location));
        map.performMapClick(offline.getPosition());
        assertNull(map.getInfoWindow());
    }

    @Test
    public void leavingTheLocationScreenEndsItsRefreshAndReleasesMapAndGeocoder() {
        HomeActivity home = login(0, "dyadmin", "dy123456");
        LocationFragment_NewVersion location = (LocationFragment_NewVersion) home.getSupportFragmentManager().findFragmentByTag("locationfragment");
        chooseCar(home, R.id.edt_type_new, "皖A23456");
        settle();
        // The geocoder is captured after the first car is chosen. Choosing a second car must keep
        // the same instance.
        GeoCoder geocoder = field(location, "mCoder");
        chooseCar(home, R.id.edt_type_new, "皖A12345");
        settle();
        assertSame(geocoder, field(location, "mCoder"));
        close(home);
        // The location refresh timer must already have been cancelled by closing.
        assertTrue(cancelled(field(location, "updateLocationTimer")));
        assertTrue(destroyed(field(location, "mMapView")));
        // GeoCoder's own private listener field must be cleared by closing.
        assertNull(field(geocoder, "listener"));
    }

    @Test
    public void aPagerMayShowTheLocationPageBeforeItsViewIsMade() {
        // The fragment is never attached and has no view. The test passes as long as this call
        // does not throw.
        new LocationFragment_NewVersion().setUserVisibleHint(true);
    }

    @Test
    public void closingGroupMonitorStopsLocationCompassAndMap() {
        // The compass sensor is added before the screen opens, so the screen's orientation
        // listener gets registered.
        ShadowSensorManager sensors = compass();
        GroupMinitorActivity screen = openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_local);
        MyOrientationListener heading = field(screen, "myOrientationListener");
        assertTrue(sensors.hasListener(heading));
        close(screen);
        // Closing must stop the location client, unregister the orientation listener and destroy
        // the map view.
        assertFalse(((LocationClient) field(screen, "mLocationClient")).isStarted());
        assertFalse(sensors.hasListener(heading));
        assertTrue(destroyed(screen.findViewById(R.id.id_bmapView)));
    }

    @Test
    public void groupMonitorTellsOfAFailedList() {
        // The first opening only leaves a logged-in state behind. With the backend stopped, a
        // fresh group monitor's list request fails and the network toast appears.
        openFromMenu(0, "dyadmin", "dy123456", R.id.more_window_local);
        settle();
        backend.stop();
        start(GroupMinitorActivity.class, new Intent());
        waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void groupMonitorOfTheOldPlatformClosesItsSpinnerWhenTheListFails() {
        // Platform 1 is the old platform, with role old_plantform. There, the failed list must
        // also close the loading dialog held in mWeiboDialog.
        openFromMenu(1, "keyun", "ky123456", R.id.more_window_local);
        settle();
        backend.stop();
        GroupMinitorActivity again = start(GroupMinitorActivity.class, new Intent());
        waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((Dialog) field(again, "mWeiboDialog")).isShowing());
    }
}
