package com.bellevan.dionline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bellevan.dionline.activity.LoginActivity;
import com.bellevan.dionline.videoplayer.demo.AdvancedPlayActivity;
import com.bellevan.dionline.videoplayer.demo.info.SharedPrefsStore;
import com.bellevan.dionline.videoplayer.demo.info.VideoInfo;
import com.bellevan.dionline.videoplayer.demo.popview.AllocateResourcesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class VideoScratchTest extends AppTest {
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static <T extends View> T findType(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = findType(((ViewGroup) v).getChildAt(i), c);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void fleet() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        fillLogin(login, 0, "dyadmin", "dy123456");
        waitUntil(login::isFinishing);
        AllocateResourcesActivity alloc = start(AllocateResourcesActivity.class, new Intent());
        alloc.findViewById(R.id.edt_type).performClick();
        Activity choose = next(alloc);
        ListView lv = choose.findViewById(R.id.can_content_view);
        waitUntil(() -> lv.getAdapter().getCount() > 0);
        shadowOf(lv).populateItems();
        System.out.println("CHOOSE: " + texts(choose.getWindow().getDecorView()));
        View row = null;
        for (int i = 0; i < lv.getChildCount(); i++)
            if (texts(lv.getChildAt(i)).contains("皖A23456")) row = lv.getChildAt(i);
        row.findViewById(R.id.item_layout).performClick();
        shadowOf(alloc).receiveResult(shadowOf(alloc).getNextStartedActivityForResult().intent,
                shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        alloc.findViewById(R.id.tv_road).performClick();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        waitUntil(() -> false);
    }
}
