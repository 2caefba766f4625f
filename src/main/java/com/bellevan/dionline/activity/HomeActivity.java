/*
 * Hosts the app's main screen: a five-tab bar of fragments, push notification setup and alarm
 * handling. On creation it builds the tabs, starts the push SDK, reads the login token and stored
 * userID, and posts the push client id to the server. It then reloads cached alarm records and
 * registers two receivers for the same broadcast action. On each push broadcast, one receiver
 * bumps an unread count, rings, and posts to uiHandler to show a badge on the alarm tab. The other
 * parses the payload into an AlarmDealBean, prepends it to the cached list and saves the list. The
 * screen can also download an APK with a progress popup and launch its install, and it stores
 * video device details returned under request code 6666.
 */
package com.bellevan.dionline.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.AlarmDealBean;
import com.bellevan.dionline.fragment.AlarmDealFragment;
import com.bellevan.dionline.fragment.LocationFragment_NewVersion;
import com.bellevan.dionline.fragment.MoreWindowFragment;
import com.bellevan.dionline.fragment.PersonalCenterFragment;
import com.bellevan.dionline.fragment.VideoPlayerFragment;
import com.bellevan.dionline.service.DIOnlineIntentService;
import com.bellevan.dionline.service.DIOnlinePushService;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.videoplayer.demo.info.SharedPrefsStore;
import com.bellevan.dionline.videoplayer.demo.info.VideoInfo;
import com.bellevan.dionline.view.CustomDialog;
import com.bellevan.dionline.view.MoreWindow;
import com.bellevan.dionline.view.MyApplication;
import com.bellevan.dionline.view.NumberCircleProgressBar;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class HomeActivity extends BaseActivity {
    private static final String TAG = "DiOnline";
    private View locationView;
    private String userID;
    /**
     * Static, so it outlives a single instance; holds the time of the last back press for the
     * double-press exit in onBackPressed and starts at 0.
     */
    private static long firstTime;
    private TextView tvTab3;
    /**
     * Badge view on the alarm tab, found in initTabHost and written only by uiHandler.
     */
    private TextView tv_count;

    /**
     * Holds the tag of whichever tab is current once all five tabs have been added.
     */
    private String tag;
    private String cid;
    private String token;
    private CustomDialog dialog;
    private View view;
    private View popView;
    private PopupWindow popupWindow;
    private NumberCircleProgressBar downloadProgressBar;
    private FragmentTabHost mTabHost;
    public List personList = new ArrayList();

    /**
     * Cached alarm records, newest first; replaced from preferences in initView and written back
     * after each push in the second receiver.
     */
    private ArrayList<AlarmDealBean> alarmDealList = new ArrayList<>();

    /**
     * Counts non-empty pushes since this activity was created; it is not persisted, so the badge
     * starts again from 0 after a restart.
     */
    private int orderCount = 0;
    private BroadcastReceiverFromService1 broadcastReceiverFromService;
    private BroadcastReceiverFromService2 broadcastReceiverFromService2;
    public static String PhoneIMEI = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Tabs are built first so tv_count exists before the receivers registered in initView can
        // trigger a badge update; the popup is built last, and downloadFile relies on it for its
        // progress bar and dismiss.
        initTabHost();
        initGeiTui();
        initDataFromLoginActivity();
        getHomeActivityData();
        initView();
        initPopWindow();
    }

    /**
     * Restores the cached alarm list and registers both receivers; because both filter on the same
     * action, every matching broadcast reaches both, one counting and ringing, the other storing
     * the payload.
     */
    private void initView() {

        //从缓存中找个推送的数据
        alarmDealList = (ArrayList<AlarmDealBean>) SharedPreferencesUtil.getDataList(MyApplication.mContext, "GeTuiData");
        Log.e(TAG,alarmDealList.size()+"缓存推送数据的集合");

        //这里注册（动态的广播）
        broadcastReceiverFromService = new BroadcastReceiverFromService1();
        //注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        //添加action
        myIntentFilter.addAction("cn.com.fingerprint.action.service");
        //注册广播（将广播接收器绑定到IntentFilter上）
        registerReceiver(broadcastReceiverFromService, myIntentFilter);

        // Second receiver on the identical action, so its work runs alongside the first rather
        // than replacing it.
        broadcastReceiverFromService2 = new BroadcastReceiverFromService2();
        IntentFilter myIntentFilter2 = new IntentFilter();
        myIntentFilter2.addAction("cn.com.fingerprint.action.service");
        registerReceiver(broadcastReceiverFromService2, myIntentFilter2);
    }

    /**
     * Registers this device with the server by posting state "3", the userID, the push cid and an
     * empty token, so alarm pushes can be routed here; a null cid is sent as the text "null"
     * because of the string concatenation, and the result is only logged.
     */
    private void getClientId() {
        String postActionUrl = "http://203.0.113.18:8542/app/state/createOrDestroy";
        OkHttpUtils
                .post()
                .url(postActionUrl)
                .addParams("state", "3")
                .addParams("userID", userID)
                .addParams("clientId", cid + "")//推送用的cid
                .addParams("token", "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("DI_tag_push", "登陆成功失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("DI_tag_push", "消息登陆成功");
                    }
                });
    }

    /**
     * Starts the push SDK with the custom push service and registers the intent service that
     * receives messages; onCreate calls this before initDataFromLoginActivity reads the client id.
     */
    private void initGeiTui() {
        PushManager.getInstance().initialize(this.getApplicationContext(), DIOnlinePushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DIOnlineIntentService.class);
    }

    //收到有用的推送消息后，会响铃提示用户
    private static void startAlarm(Context context) {
        // The default notification sound; when the device has none set the URI is null and nothing
        // plays.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //根据声音的 Uri 获取 Ringtone 的对象，并给予 play 方法使其播放音频（注意：需要进行非空判断）
        if (notification == null) return;
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();
    }


    //广播接收器
    public class BroadcastReceiverFromService1 extends BroadcastReceiver {
        /**
         * Any non-empty "userNameAndId" counts as one more unhandled alarm; the ring plays for
         * every broadcast, and the badge update is handed to uiHandler with code 1.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String adel = intent.getExtras().getString("userNameAndId");
            //有数据表示有用的推送消息，然后增加未报警处理的提醒数量
            Log.e("DI_adel", adel);
            // Example: three pushes with non-empty payloads make orderCount 3, and the badge shows
            // "3".
            if (!adel.equals("")) {
                orderCount+=1;
            }

            //响铃
            startAlarm(MyApplication.mContext);
            // Sending through uiHandler moves the view update onto the looper the handler was
            // created on, the main one, since the field is set while the activity is constructed.
            Message message = new Message();
            message.what = 1;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Turns the same broadcast's JSON payload into an AlarmDealBean and persists it with the rest
     * of the list.
     */
    public class BroadcastReceiverFromService2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            //拿到Bundle对象
            Bundle bundle = intent.getExtras();

            String adel2 = bundle.getString("userNameAndId");
            Bitmap adel3 = bundle.getParcelable("bitmap_fingerprint");
            Log.e("DI_adel", adel2);

            //解析推送的报警数据，并加入缓存
            AlarmDealBean adelBean = new Gson().fromJson(adel2, AlarmDealBean.class);

            // Both branches insert at index 0, so the newest record always comes first whether or
            // not the list is empty; for example [A, B] plus C becomes [C, A, B].
            if (alarmDealList.size() > 0) {
                alarmDealList.add(0, adelBean);
            } else {
                alarmDealList.add(0, adelBean);
            }
            // The whole list is rewritten under "GeTuiData", the key initView reads, so records
            // survive a restart.
            SharedPreferencesUtil.setDataList(HomeActivity.this.getApplicationContext(), "GeTuiData", alarmDealList);

            Log.e(TAG, alarmDealList.size() + "获取广播之后的数据");

            Message message = new Message();
            message.what = 3;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Fetches the url into the root of external storage as democar.apk, driving the popup's
     * circular progress bar, and on success closes the popup and opens the package installer;
     * initPopWindow must have run first, and this method does not show the popup itself.
     */
    public void downloadFile(String url) {
        Log.e("DIOnline", "download_path:" + Environment.getExternalStorageDirectory().getAbsolutePath());
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory() + "", "democar.apk")
                {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // The callback gives a fraction from 0 to 1; it is scaled to a whole
                        // percent, so 0.437 becomes 43.
                        downloadProgressBar.setProgress((int) (progress * 100));

                        Log.e("DIOnline", "inProgress :" + (int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a toast and a log appear; the popup stays open.
                        Toast.makeText(MyApplication.mContext, "下载错误:" + e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("DIOnline", "onError :" + e.getMessage());

                    }

                    @Override
                    public void onResponse(File response, int id) {
                        Toast.makeText(MyApplication.mContext, "下载完成", Toast.LENGTH_LONG).show();
                        Log.e("DIOnline", "onResponse :" + response.getAbsolutePath());
                        popupWindow.dismiss();


                        // The file URI is rebuilt from the same directory and name passed to
                        // FileCallBack, and the APK MIME type makes ACTION_VIEW open the
                        // installer; NEW_TASK is set on the launch.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "democar.apk")), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onBefore(Request request, int id) {

                    }


                });
    }

    /**
     * Builds the update popup once from its layout at wrap-content size; the background together
     * with outside-touchable and focusable lets taps outside close it and keeps touches from
     * reaching the views beneath.
     */
    void initPopWindow() {
        view = findViewById(R.id.ly_home);
        popView = View.inflate(this, R.layout.popupwindow_update, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow以外部分可点击的事件
        popupWindow.setOutsideTouchable(true);
        //设置PopupWindow获取焦点，防止点击下层view
        popupWindow.setFocusable(true);

        // Kept in a field so downloadFile can update progress later.
        downloadProgressBar = (NumberCircleProgressBar) popView.findViewById(R.id.numbercircleprogress_bar);

    }

    /**
     * Creates and initialises MoreWindow on first use only and reuses it afterwards, showing it
     * against the tapped tab view with 30 passed through.
     */
    private void showMoreWindow(View v) {
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(this);
            mMoreWindow.init();
        }
        mMoreWindow.showMoreWindow(v, 30);
    }

    MoreWindow mMoreWindow;

    //登陆后，获取到的各种请求头数据及其它数据
    private void initDataFromLoginActivity() {
        // Expects the extras bundle set by the login screen; the token field is only replaced when
        // a token is present, and userID falls back to "" from preferences.
        Bundle bundle = getIntent().getExtras();
        String loginToken = bundle.getString("token");
        if (loginToken != null) {
            token = loginToken;
        }
        userID = (String) SharedPreferencesUtil.getData(this, "userID", "");

        cid = PushManager.getInstance().getClientid(getApplicationContext());
        // The token itself is masked in the log, showing only whether it exists.
        Log.e("DIOnLine_cid", cid + "《==》" + (loginToken == null ? "null" : "***") + "，" + PushManager.getInstance().getVersion(getApplicationContext()));

        //把当前登陆的账号和cid存到服务器上，以便服务器在报警时推送
        getClientId();
    }

    /**
     * Adds five tabs in this order, giving indices 0 to 4: location, video, popup button, alarm
     * handling, personal center.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initTabHost() {

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);// R.id.realtabcontent某个程序中实际看到tab页面的容器(FragmentLayout)

        TabHost.TabSpec tabTab1 = mTabHost.newTabSpec("locationfragment"); // tab页
        locationView = View.inflate(this, R.layout.tab_indicator_loc, null);
        ImageView ivTab1 = (ImageView) locationView.findViewById(R.id.iv_tab_icon);
        TextView tvTab1 = (TextView) locationView.findViewById(R.id.tv_tab_text);
        ivTab1.setImageResource(R.drawable.tab_location_normal);
        tvTab1.setText("实时定位");
        tabTab1.setIndicator(locationView);// 图片和文字
        mTabHost.addTab(tabTab1, LocationFragment_NewVersion.class, null);// 装载fragment和指示器


        TabHost.TabSpec tab2 = mTabHost.newTabSpec("视频播放");
        View tab2Indicator = View.inflate(this, R.layout.tab_indicator_loc, null);
        ImageView ivTab2 = (ImageView) tab2Indicator.findViewById(R.id.iv_tab_icon);
        TextView tvTab2 = (TextView) tab2Indicator.findViewById(R.id.tv_tab_text);
        ivTab2.setImageResource(R.drawable.tab_checkcar_normal);
        tvTab2.setText("视频播放");
        tab2.setIndicator(tab2Indicator);
        mTabHost.addTab(tab2, VideoPlayerFragment.class, null);//装载fragment和指示器


        TabHost.TabSpec tab4 = mTabHost.newTabSpec("弹窗按钮");
        View morewindowIndicator = View.inflate(this, R.layout.tab_indicator_mainicon, null);
        tab4.setIndicator(morewindowIndicator);// 弹窗按钮tab
        mTabHost.addTab(tab4, MoreWindowFragment.class, null);
        // Index 2 is the popup-button tab; replacing its click listener makes a tap open
        // MoreWindow instead of switching to that tab.
        mTabHost.getTabWidget().getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreWindow(v);
            }
        });

        TabHost.TabSpec tab3 = mTabHost.newTabSpec("报警处理");
        View tab3Indicator = View.inflate(this, R.layout.tab_indicator_loc, null);
        ImageView ivTab3 = (ImageView) tab3Indicator.findViewById(R.id.iv_tab_icon);
        tvTab3 = (TextView) tab3Indicator.findViewById(R.id.tv_tab_text);
        // Captured here so uiHandler can show the unread count on this tab.
        tv_count = (TextView) tab3Indicator.findViewById(R.id.tv_orderCount);
        ivTab3.setImageResource(R.drawable.tab_groupminitor_normal);
        tvTab3.setText("报警处理");
        tab3.setIndicator(tab3Indicator);
        mTabHost.addTab(tab3, AlarmDealFragment.class, null);// tab内容

        TabHost.TabSpec tab5 = mTabHost.newTabSpec("个人中心");
        View tab5Indicator = View.inflate(this, R.layout.tab_indicator_loc, null);
        ImageView ivTab5 = (ImageView) tab5Indicator.findViewById(R.id.iv_tab_icon);
        TextView tvTab5 = (TextView) tab5Indicator.findViewById(R.id.tv_tab_text);
        ivTab5.setImageResource(R.drawable.tab_personalcenter_normal);
        tvTab5.setText("个人中心");
        tab5.setIndicator(tab5Indicator);
        mTabHost.addTab(tab5, PersonalCenterFragment.class, null);

        //拿到当前Tab的tag
        tag = mTabHost.getCurrentTabTag();
    }

    /**
     * Returns the login token for callers such as fragments; it is null when the login extras
     * carried no token.
     */
    public String getHomeActivityData() {
        return token;
    }

    /**
     * FragmentTabHost tags each fragment with its tab spec tag, so passing "报警处理" finds the alarm
     * fragment once it has been created, and null before that.
     */
    public Fragment getFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(tag);
    }

    @Override
    protected void onDestroy() {
        // Both receivers registered in initView are released here, before the superclass teardown.
        unregisterReceiver(broadcastReceiverFromService);
        unregisterReceiver(broadcastReceiverFromService2);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits; for example, a press at 10000 then one at 11500
        // exits, while one at 12500 only shows the toast and restarts the window.
        if (firstTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(this.getApplicationContext(), "再按一次，确认退出!", Toast.LENGTH_SHORT).show();
        }
        firstTime = System.currentTimeMillis();
    }

    //请求码6666返回视频设备信息，存入主视频列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6666) {
            if (data == null)
                return;

            Log.e("DIOnline_road_num", data.getStringExtra("road_num"));
            String road_num = data.getStringExtra("road_num");

            Log.e("DIOnline_car_num", data.getStringExtra("car_num"));
            String car_num = data.getStringExtra("car_num");

            Log.e("DIOnline_video_car_Ip", data.getStringExtra("car_Ip"));
            String car_Ip = data.getStringExtra("car_Ip");


            Log.e("DIOnline_video_car_Port", data.getStringExtra("car_Port"));
            String car_Port = data.getStringExtra("car_Port");

            Log.e("DIOnline_videoUserName", data.getStringExtra("car_UserName"));
            String car_UserName = data.getStringExtra("car_UserName");

            // The password is deliberately masked in the log.
            Log.e("DIOnline_video_Password", "***");
            String car_Password = data.getStringExtra("car_Password");

            String car_Count = data.getStringExtra("car_VideoCount");

            String car_address = "http://" + car_Ip + ":" + car_Port;
            Log.e("DIOnline_video_address", car_address);

            VideoInfo videoInfo = new VideoInfo(car_num, car_address);
            videoInfo.setUser(car_UserName);
            videoInfo.setPwd(car_Password);
            videoInfo.setMch(road_num);
            // Appends the new device to the stored main video list through SharedPrefsStore.
            SharedPrefsStore.addToMainVideo(HomeActivity.this, videoInfo);
        }
    }

    /**
     * Acts only on code 1, showing the badge with the current orderCount.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(orderCount + "");
            }
        }
    };
}
