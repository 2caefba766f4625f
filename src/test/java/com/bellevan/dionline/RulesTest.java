/*
 * Checks two helpers under Robolectric without the backend. GPSUtil's WGS-84 to BD-09 conversion
 * is checked at one known point. The test also checks that SharedPreferencesUtil stores an
 * AlarmDealBean list under a key and gives back elements that are really AlarmDealBean.
 */
package com.bellevan.dionline;

import android.content.Context;

import com.bellevan.dionline.bean.AlarmDealBean;
import com.bellevan.dionline.tools.GPSUtil;
import com.bellevan.dionline.tools.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the map and alarm screens rest on: the WGS-84 to BD-09 conversion and the stored alarm list. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void gpsPointIsConvertedToBaiduCoordinates() {
        // Latitude comes first in both the arguments and the result; both axes are checked to
        // within 1e-4 degrees.
        double[] bd = GPSUtil.gps84_To_bd09(39.915, 116.404);
        assertEquals(39.92270, bd[0], 1e-4);
        assertEquals(116.41663, bd[1], 1e-4);
    }

    @Test
    public void alarmListReadsBackTyped() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmDealBean alarm = new AlarmDealBean();
        alarm.setVehicleNum("皖A12345");
        List<AlarmDealBean> list = new ArrayList<>();
        list.add(alarm);
        SharedPreferencesUtil.setDataList(context, "GeTuiData", list);
        // The cast and the typed getter would fail if the stored list came back with untyped
        // elements instead of AlarmDealBean objects.
        ArrayList<AlarmDealBean> back = (ArrayList<AlarmDealBean>) SharedPreferencesUtil.getDataList(context, "GeTuiData");
        assertEquals("皖A12345", back.get(0).getVehicleNum());
    }
}
