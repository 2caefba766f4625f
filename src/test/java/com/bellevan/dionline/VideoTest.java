/*
 * Tests video channels end to end. Channels are added through the channel screen,
 * AllocateResourcesActivity or AllocateResourcesPersonActivity, from the home video tab or
 * VideoMainActivity. The saved channel list is then checked, and AdvancedPlayActivity plays HLS
 * through the gateway run by the test backend, whose gatewaySessions state is read back. Screens
 * are built with ActivityController so their lifecycle can be stepped, and results of screens
 * started for a result are handed back by hand with receiveResult. tick() advances the main
 * looper's clock 100 ms per check so delayed polls run. play() records every console text into
 * console, which tests check by membership, not by order.
 */
package com.bellevan.dionline;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellevan.dionline.activity.HomeActivity;
import com.bellevan.dionline.activity.LoginActivity;
import com.bellevan.dionline.videoplayer.demo.AdvancedPlayActivity;
import com.bellevan.dionline.videoplayer.demo.VideoMainActivity;
import com.bellevan.dionline.videoplayer.demo.info.VideoInfo;
import com.bellevan.dionline.videoplayer.widget.BDCloudVideoView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding video channels (fleet and personal users), the saved list and the HLS player against the gateway stand-in. */
public class VideoTest extends AppTest {
    /**
     * Texts seen on the player's console across play() calls in one test, in first-seen order with
     * repeats dropped; player() clears it before each new screen.
     */
    private final Set<String> console = new LinkedHashSet<>();

    /** Like waitUntil, but the app's clock runs along (its delayed polls and messages come due). */
    private static void tick(BooleanSupplier cond) {
        waitUntil(() -> {
            // Advancing the paused main looper's clock runs messages that came due; plain
            // waitUntil leaves delayed messages pending, which closingDuringTheStreamPollEndsIt
            // relies on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    /** Ticks until cond, collecting every text the player's console shows meanwhile. */
    private void play(AdvancedPlayActivity p, BooleanSupplier cond) {
        TextView tv = p.findViewById(R.id.tv_console);
        tick(() -> {
            // The console is sampled once per tick, so a text shown and replaced within one 100 ms
            // step is not recorded.
            console.add(tv.getText().toString());
            return cond.getAsBoolean();
        });
    }

    /**
     * Returns the first view of type whose text equals text, depth first. A null text matches any
     * view of the type without the TextView cast, so a non-null text is only valid when type is a
     * TextView kind.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString();
    }

    /**
     * The video view is looked up under view_holder; null means none is attached, as after a
     * refused gateway login.
     */
    private static BDCloudVideoView player(Activity a) {
        return find(a.findViewById(R.id.view_holder), BDCloudVideoView.class, null);
    }

    private static boolean playing(Activity a) {
        return player(a) != null && player(a).getCurrentPlayerState() == BDCloudVideoView.PlayerState.PLAYING;
    }

    /** The gateway's subscriptions as "plate_channel", in subscription order. */
    private String subscriptions() {
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<String, JsonElement> s : backend.state().getAsJsonObject("gatewaySessions").entrySet())
            for (java.util.Map.Entry<String, JsonElement> sub : s.getValue().getAsJsonObject().getAsJsonObject("subs").entrySet()) {
                JsonObject o = sub.getValue().getAsJsonObject();
                sb.append(o.get("plate").getAsString()).append('_').append(o.get("mch").getAsInt()).append(' ');
            }
        return sb.toString().trim();
    }

    /** On the channel screen: picks the car in the car list (running before first) and hands it to the channel screen. */
    private static void pickCar(Activity alloc, String plate, Runnable before) {
        alloc.findViewById(R.id.edt_type).performClick();
        Activity chooser = next(alloc);
        ListView lv = chooser.findViewById(R.id.can_content_view);
        // The car list loads from the server, so the wait comes before populateItems lays out the
        // rows that getChildAt reads.
        tick(() -> lv.getAdapter().getCount() > 0);
        shadowOf(lv).populateItems();
        // before runs after the list is loaded but before the tap, so a test can stop the backend
        // and make the car's settings request fail.
        before.run();
        for (int i = 0; i < lv.getChildCount(); i++)
            if (texts(lv.getChildAt(i)).contains(plate)) lv.getChildAt(i).findViewById(R.id.item_layout).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result is passed to the channel screen together with the intent it was
        // started with.
        ShadowActivity.IntentForResult asked = shadowOf(alloc).getNextStartedActivityForResult();
        shadowOf(alloc).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** On the channel screen: picks the car in the car list and waits for the car's video settings (getCarInfo). */
    private static void chooseCar(Activity alloc, String plate) throws Exception {
        pickCar(alloc, plate, () -> {});
        // videoPlayerConfig is the channel screen's private field read by reflection; non-null
        // means the car's video settings have arrived.
        Field config = alloc.getClass().getDeclaredField("videoPlayerConfig");
        config.setAccessible(true);
        waitUntil(() -> {
            try {
                return config.get(alloc) != null;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Opens the channel picker, checks its choices, picks channel. */
    private static void pickChannel(Activity alloc, String choices, int channel) {
        // With a car chosen, tv_road opens a dialog holding one NumberPicker.
        alloc.findViewById(R.id.tv_road).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker np = find(picker, NumberPicker.class, null);
        // The displayed values list the car's channels, e.g. "[1, 2]" for a car with two.
        assertEquals(choices, Arrays.toString(np.getDisplayedValues()));
        // Picker values count from 0, so channel 3 is value 2.
        np.setValue(channel - 1);
        find(picker, TextView.class, "确定").performClick();
        assertEquals(channel + "号通道", ((TextView) alloc.findViewById(R.id.tv_road)).getText().toString());
    }

    /** Picks channel, confirms; returns the channel screen's result to host. */
    private static void chooseChannel(Activity host, Activity alloc, String choices, int channel) {
        pickChannel(alloc, choices, channel);
        alloc.findViewById(R.id.icon_shuaixuan).performClick();
        assertTrue(alloc.isFinishing());
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        // The list screen starts the channel screen with request code 6666, and the result is
        // returned under that request.
        assertEquals(6666, asked.requestCode);
        shadowOf(host).receiveResult(asked.intent, shadowOf(alloc).getResultCode(), shadowOf(alloc).getResultIntent());
    }

    /** Adds one channel from the video list screen of host (pausing it meanwhile, as the channel screen covers it). */
    private static void addChannel(ActivityController<? extends Activity> host, String plate, String choices, int channel) throws Exception {
        // The host is paused and stopped while the channel screen covers it and restarted after
        // the result, the lifecycle a device would give it.
        host.get().findViewById(R.id.tv_video_add).performClick();
        Activity alloc = next(host.get());
        host.pause().stop();
        chooseCar(alloc, plate);
        chooseChannel(host.get(), alloc, choices, channel);
        host.restart().resume();
    }

    @Test
    public void fleetUserAddsChannelsAndPlaysThem() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        fillLogin(login, 0, "dyadmin", "dy123456");
        waitUntil(login::isFinishing);
        // Home is built through a controller from the login screen's started intent so addChannel
        // can step its lifecycle.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        ((TabHost) home.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Runs the main looper's pending work after switching to the video tab so its empty state
        // shows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.get().findViewById(R.id.lv_video);
        assertTrue(texts(home.get().findViewById(R.id.tv_video_empty)).contains("暂无视频"));

        addChannel(home, "皖A23456", "[1, 2]", 2);
        addChannel(home, "皖A12345", "[1, 2, 3, 4]", 3);
        shadowOf(list).populateItems();
        // Each saved channel shows its plate, then the channel and the gateway address, in the
        // order added.
        assertEquals("皖A23456\n2号通道  http://203.0.113.60:6604\n皖A12345\n3号通道  http://203.0.113.60:6604\n", texts(list));

        // Tapping row 0 only records the intent; the player is built from it through a controller
        // so it can be destroyed later.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<AdvancedPlayActivity> pc = Robolectric.buildActivity(AdvancedPlayActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        AdvancedPlayActivity p = pc.get();
        // login, subscribe, then the playlist is polled until the gateway has the first segment
        play(p, () -> playing(p) && console.toString().contains("视频文件处理完成"));
        assertEquals("皖A23456", title(p));
        // At this point the gateway holds exactly one subscription, the first channel's.
        assertEquals("皖A23456_2", subscriptions());
        assertTrue(console.toString(), console.containsAll(Arrays.asList("登录成功", "发起订阅请求..", "订阅成功,视频数据处理中,请稍候（1）")));

        // next: the second saved channel is subscribed in the same session and played in the same view
        p.findViewById(R.id.ibtn_mc_next).performClick();
        play(p, () -> title(p).equals("皖A12345") && playing(p));
        // Only the end is checked, because the first subscription can still be in the same
        // session.
        assertTrue(subscriptions().endsWith("皖A12345_3"));
        p.findViewById(R.id.ibtn_mc_next).performClick();
        // Next on the last saved channel only shows a toast.
        assertEquals("已经是最后一个", ShadowToast.getTextOfLatestToast());

        // stop before any download: nothing to join, the console stays
        p.findViewById(R.id.tv_mc_download_stop).performClick();
        // Stopping with no download running must not show the download-ended text.
        assertFalse(((TextView) p.findViewById(R.id.tv_console)).getText().toString().equals("缓存结束"));

        // download: the playlist's segments are saved into the app's folder and joined into index.ts
        p.findViewById(R.id.tv_mc_download).performClick();
        TextView tv = p.findViewById(R.id.tv_console);
        tick(() -> tv.getText().toString().startsWith("缓存第"));
        // info_console shows "缓存路径：" followed by the folder, so stripping the prefix gives the
        // download folder.
        String dir = ((TextView) p.findViewById(R.id.info_console)).getText().toString().replace("缓存路径：", "");
        p.findViewById(R.id.tv_mc_download_stop).performClick();
        assertEquals("缓存结束", tv.getText().toString());
        byte[] joined = Files.readAllBytes(new File(dir, "index.ts").toPath());
        // The joined file must be whole MPEG-TS packets: a length that is a multiple of 188,
        // starting with the 0x47 sync byte.
        assertTrue(joined.length > 0 && joined.length % 188 == 0 && joined[0] == 0x47);

        p.findViewById(R.id.ibtn_mc_pre).performClick();
        play(p, () -> title(p).equals("皖A23456") && playing(p));
        p.findViewById(R.id.ibtn_mc_pre).performClick();
        // Previous on the first saved channel only shows a toast.
        assertEquals("已经是第一个", ShadowToast.getTextOfLatestToast());

        // closing unsubscribes and logs out: no session is left on the gateway
        pc.pause().stop().destroy();
        // the console shows waiting messages in no fixed order
        play(p, () -> console.containsAll(Arrays.asList("退订成功", "退出登录成功")));
        // No session may be left on the gateway once the player is closed.
        assertEquals(0, backend.state().getAsJsonObject("gatewaySessions").size());
    }

    @Test
    public void personalUserAddsChannelFromVideoButton() throws Exception {
        // Platform 7 logs in a personal user, whose home screen opens the video list through
        // more_window_video.
        Activity home = login(7, "13800000001", "123456");
        home.findViewById(R.id.more_window_video).performClick();
        ActivityController<VideoMainActivity> main = Robolectric.buildActivity(VideoMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        addChannel(main, "皖A12345", "[1, 2, 3, 4]", 4);
        ListView list = main.get().findViewById(R.id.lv_video);
        shadowOf(list).populateItems();
        assertEquals("皖A12345\n4号通道  http://203.0.113.60:6604\n", texts(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row's VideoInfo travels as a parcelable extra of the started intent.
        VideoInfo info = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra("videoInfo");
        // The playlist URL is the gateway base, "/hls/", the URL-encoded plate, "_", the channel
        // and ".m3u8"; for 皖A12345 on channel 4 it ends in _4.m3u8.
        assertEquals("http://203.0.113.60:6604/hls/" + android.net.Uri.encode("皖A12345") + "_4.m3u8", info.getUrl());
    }

    @Test
    public void channelScreenChecksCarAndChannel() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        fillLogin(login, 0, "dyadmin", "dy123456");
        waitUntil(login::isFinishing);
        // The channel screen is started directly after login, with no list screen behind it.
        Activity alloc = start(com.bellevan.dionline.videoplayer.demo.popview.AllocateResourcesActivity.class, new Intent());
        alloc.findViewById(R.id.tv_road).performClick();
        // Without a car the channel picker refuses, and without a channel confirming refuses; each
        // shows its toast.
        assertEquals("请选择车辆号", ShadowToast.getTextOfLatestToast());
        alloc.findViewById(R.id.icon_shuaixuan).performClick();
        assertEquals("请先选择通道号", ShadowToast.getTextOfLatestToast());
        chooseCar(alloc, "皖A34567");
        alloc.findViewById(R.id.tv_road).performClick();
        // 皖A34567 has no video channels, so the picker refuses and the screen stays open.
        assertEquals("当前车辆无通道号", ShadowToast.getTextOfLatestToast());
        assertFalse(alloc.isFinishing());
    }

    /** Restarts the stand-in with one car's number of video channels changed. */
    private void restartWithVideoCount(String plate, int count) throws IOException {
        // The data file comes from the stubserver.data system property, or the default path when
        // it is unset.
        Path data = Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement v : json.getAsJsonArray("vehicles"))
            if (v.getAsJsonObject().get("plate").getAsString().equals(plate)) v.getAsJsonObject().addProperty("videoCount", count);
        // The changed data is written to a temporary copy. The backend is restarted on it with
        // port 0 passed in, and its real port is read back into http.proxyPort so the app's
        // requests reach the new backend.
        Path changed = Files.createTempFile("data", ".json");
        Files.write(changed, json.toString().getBytes(StandardCharsets.UTF_8));
        backend.stop();
        backend = Backend.start(0, changed);
        System.setProperty("http.proxyPort", "" + backend.port());
    }

    @Test
    public void channelScreenFollowsTheChosenCar() throws Exception {
        // 皖A12345 is given one channel so its picker offers just "[1]".
        restartWithVideoCount("皖A12345", 1);
        LoginActivity login = start(LoginActivity.class, null);
        fillLogin(login, 0, "dyadmin", "dy123456");
        waitUntil(login::isFinishing);
        Activity alloc = start(com.bellevan.dionline.videoplayer.demo.popview.AllocateResourcesActivity.class, new Intent());
        chooseCar(alloc, "皖A23456");
        pickChannel(alloc, "[1, 2]", 2);
        // another car: the channel is chosen anew, and a car with one channel offers it
        chooseCar(alloc, "皖A12345");
        // Choosing another car clears the chosen channel.
        assertEquals("", ((TextView) alloc.findViewById(R.id.tv_road)).getText().toString());
        pickChannel(alloc, "[1]", 1);
        // the next car's settings can't be fetched: the failure shows and the last car's settings aren't returned
        pickCar(alloc, "皖A23456", backend::stop);
        waitUntil(() -> "请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming must not close the screen, since the previous car's settings are not returned
        // for this car.
        alloc.findViewById(R.id.icon_shuaixuan).performClick();
        assertFalse(alloc.isFinishing());
    }

    @Test
    public void shaoxinUserPicksFromItsCars() {
        LoginActivity login = start(LoginActivity.class, null);
        // Platform 8 logs in the sxqy user, whose car list holds 浙D56789.
        fillLogin(login, 8, "sxqy", "sx123456");
        waitUntil(login::isFinishing);
        Activity alloc = start(com.bellevan.dionline.videoplayer.demo.popview.AllocateResourcesActivity.class, new Intent());
        pickCar(alloc, "浙D56789", () -> {});
        // The chosen plate is shown even though its settings never arrive.
        assertEquals("浙D56789", ((TextView) alloc.findViewById(R.id.edt_type)).getText().toString());
        // the code names no address of this platform for a car's video settings: the failure shows
        waitUntil(() -> "请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void personalChannelScreenFollowsTheChosenCar() throws Exception {
        restartWithVideoCount("皖A12345", 1);
        login(7, "13800000001", "123456");
        Activity alloc = start(com.bellevan.dionline.videoplayer.demo.popview.AllocateResourcesPersonActivity.class, new Intent());
        chooseCar(alloc, "皖A12345");
        pickChannel(alloc, "[1]", 1);
        // on a new screen the car's settings can't be fetched: the failure shows and confirming returns nothing
        alloc = start(com.bellevan.dionline.videoplayer.demo.popview.AllocateResourcesPersonActivity.class, new Intent());
        // The backend is stopped before the tap, so this screen never gets the car's settings.
        pickCar(alloc, "皖A12345", backend::stop);
        waitUntil(() -> "请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        // Without settings the picker offers four channels, though the data gives this car one,
        // and confirming still leaves the screen open.
        pickChannel(alloc, "[1, 2, 3, 4]", 4);
        alloc.findViewById(R.id.icon_shuaixuan).performClick();
        assertFalse(alloc.isFinishing());
    }

    /**
     * Builds a player straight from a VideoInfo with the given channel and password, waits until
     * the console shows shows, and asserts no video view was attached.
     */
    private ActivityController<AdvancedPlayActivity> player(String plate, String channel, String password, String shows) {
        VideoInfo info = new VideoInfo(plate, "http://203.0.113.60:6604");
        info.setUser("hlsuser");
        info.setPwd(password);
        info.setMch(channel);
        ActivityController<AdvancedPlayActivity> pc = Robolectric.buildActivity(AdvancedPlayActivity.class,
                new Intent().putExtra("videoInfo", info)).setup();
        console.clear();
        play(pc.get(), () -> console.contains(shows));
        assertEquals(null, player(pc.get()));
        return pc;
    }

    @Test
    public void gatewayRefusalsShowTheirMessage() {
        // A wrong password is refused at the gateway login, and the gateway's answer is shown in
        // the message.
        player("皖A12345", "1", "wrong", "登录失败：{\"result\":1,\"msg\":\"用户名或密码错误\"}");
        // 浙D67890 is offline: the session is opened, the subscription refused; closing still logs out
        ActivityController<AdvancedPlayActivity> pc = player("浙D67890", "1", "hls2024", "订阅失败：{\"result\":5,\"msg\":\"设备不在线\"}");
        // Closing after the refused subscription still logs out, leaving no session on the
        // gateway.
        pc.pause().stop().destroy();
        play(pc.get(), () -> console.contains("退出登录成功"));
        assertEquals(0, backend.state().getAsJsonObject("gatewaySessions").size());
    }

    @Test
    public void closingDuringTheStreamPollEndsIt() throws Exception {
        VideoInfo info = new VideoInfo("皖A12345", "http://203.0.113.60:6604");
        info.setUser("hlsuser");
        info.setPwd("hls2024");
        info.setMch("1");
        ActivityController<AdvancedPlayActivity> pc = Robolectric.buildActivity(AdvancedPlayActivity.class,
                new Intent().putExtra("videoInfo", info)).setup();
        // doTestMediaPlaySum is the player's private poll counter, read by reflection.
        Field polls = AdvancedPlayActivity.class.getDeclaredField("doTestMediaPlaySum");
        polls.setAccessible(true);
        // the app's clock stands still: the stream is not ready at the first poll, whose retry then waits
        waitUntil(() -> {
            try {
                return polls.getInt(pc.get()) == 1;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        Thread.sleep(100); // the retry is posted just after the count
        pc.pause().stop().destroy();
        // Ticks up to 51 times after destroy, about 5 s of app clock, and the count is still 1, so
        // the pending retry never ran and no video view was attached.
        play(pc.get(), () -> console.containsAll(Arrays.asList("退订成功", "退出登录成功")));
        int[] ticks = {0};
        play(pc.get(), () -> ++ticks[0] > 50);
        assertEquals(1, polls.getInt(pc.get()));
        assertEquals(null, player(pc.get()));
    }
}
