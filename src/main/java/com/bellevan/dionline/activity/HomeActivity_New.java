/*
 * Runs the app's main screen after login: a bottom bar of five tabs, each backed by a fragment,
 * plus the background work that starts with it. onCreate builds the tabs, reads the device ID,
 * starts the push SDK, and copies the token, stored userID and push client ID into fields. It then
 * posts those three values to the server, so initDataFromLoginActivity must run before
 * getClientId. getVersion, downloadFile and isSignedLikeThisApp form the update path: compare
 * versions, download the APK while a progress popup shows, check its signature, then hand it to
 * the installer. initPopWindow must run before that path starts, because it creates the popup and
 * progress bar used there. onActivityResult turns returned camera details into a stored VideoInfo.
 */
package com.bellevan.dionline.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarListBean;
import com.bellevan.dionline.bean.UpdataBean;
import com.bellevan.dionline.fragment.AlarmDealFragment;
import com.bellevan.dionline.fragment.LocationFragment;
import com.bellevan.dionline.fragment.LocationFragment_NewVersion;
import com.bellevan.dionline.fragment.MoreWindowFragment;
import com.bellevan.dionline.fragment.PersonalCenterFragment;
import com.bellevan.dionline.fragment.VideoPlayerFragment;
import com.bellevan.dionline.service.DIOnlineIntentService;
import com.bellevan.dionline.service.DIOnlinePushService;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.Utils;
import com.bellevan.dionline.videoplayer.demo.info.SharedPrefsStore;
import com.bellevan.dionline.videoplayer.demo.info.VideoInfo;
import com.bellevan.dionline.view.CustomDialog;
import com.bellevan.dionline.view.MoreWindow;
import com.bellevan.dionline.view.MyApplication;
import com.bellevan.dionline.view.NumberCircleProgressBar;
import com.igexin.sdk.PushManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Fragments reach shared state through getHomeActivityData, getFragment and getLocationInfo.
 */
public class HomeActivity_New extends BaseActivity {

    private FragmentTabHost mTabHost; // 主页底部Tab
    /**
     * The field is static, so it lives as long as the process rather than one instance. It starts
     * at 0, so the first back press always falls outside the 2000 ms window.
     */
    private static long firstTime; // 双击按钮退出程序

    /**
     * Root layout (ly_home), used only as the anchor for showing the update popup.
     */
    private View view;
    private View popView;


    /**
     * Tag of the tab that is current when initTabHost finishes.
     */
    private String tag;
    private View locationView;
    /**
     * Created on the first tap of the centre tab and reused after that.
     */
    MoreWindow mMoreWindow;
    /**
     * Holds the circular download progress bar; it is shown when the user accepts an update and
     * dismissed when the download succeeds.
     */
    private PopupWindow popupWindow;
    private NumberCircleProgressBar downloadProgressBar;
    private CustomDialog dialog;
    /**
     * Push client ID read in initDataFromLoginActivity. If the push SDK has not registered yet it
     * can be null, and cid + "" then sends the text "null".
     */
    private String cid;
    /**
     * Read from SharedPreferences, defaulting to "" when nothing is stored.
     */
    private String userID;
    public List personList = new ArrayList();

    /**
     * Token
     */
    private String token;
    /**
     * Filled by initIMEI. It keeps its previous value if the lookup throws, and becomes null if
     * getDeviceId returns null.
     */
    public static String PhoneIMEI = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The tabs go first because later steps and fragments look up views and tabs.
        // initDataFromLoginActivity must come before getClientId, which sends token, userID and
        // cid.
        initTabHost();
        initIMEI();
        initGeiTui();
        initDataFromLoginActivity();
        getClientId();
        getHomeActivityData();
        initPopWindow();
        // Since onCreate runs on the main thread, this Handler binds to the main looper and
        // receives message 0 after 1100 ms.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        }.sendEmptyMessageDelayed(0, 1100);
    }

    /**
     * Posts state "3" with userID, cid and token. OkHttpUtils sends it asynchronously, and both
     * callbacks are empty, so success and failure are not acted on.
     */
    private void getClientId() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10:8542/app/state/createOrDestroy")
                .addParams("state","3")
                .addParams("userID", userID)
                .addParams("clientId",cid + "")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }
                });
    }



    /**
     * Uses the application context so the SDK does not keep a reference to this activity. It
     * registers the app's push service and the intent service that receives push messages.
     */
    private void initGeiTui() {
        PushManager.getInstance().initialize(this.getApplicationContext(), DIOnlinePushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DIOnlineIntentService.class);
    }

    /**
     * getDeviceId needs the phone-state permission. Any exception, including a SecurityException,
     * is caught and logged, and PhoneIMEI then keeps its previous value.
     */
    private void initIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            PhoneIMEI = tm.getDeviceId();
            Log.i("本地的另一个IEMI码", PhoneIMEI);
            if (PhoneIMEI != null && PhoneIMEI.trim().length() > 0) {

            }
        } catch (Exception e) {
            Log.e("View", "error");

        }
        // The + "" makes a null ID log as the text "null" instead of passing null to Log.
        Log.e("View", PhoneIMEI + "");
    }


    /**
     * Asks the server for the latest version of app type 2. Any difference in the version string
     * triggers the prompt, not only a newer one. For example, installed "1.2" with server "1.3"
     * prompts, and server "1.1" prompts too.
     */
    void getVersion() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.11:7289/account/version")
                .addParams("appType", "2")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<UpdataBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("DIOnline", "请求下载链接:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(UpdataBean response, int id) {
                        // Only code 0 is handled. Any other code skips the prompt without a
                        // message.
                        if (response.code == 0) {
                            Log.e("DIOnline", "当前版本" + response.version + "下载链接" + response.downloadUrl);
                            if (!Utils.getAppVersion(MyApplication.mContext).toString().equals("" + response.version.toString())) {
                                CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                        HomeActivity_New.this);
                                // The negative button is the one labelled as update and the
                                // positive one as cancel, so the listeners are attached by label
                                // rather than by button role.
                                customBuilder
                                        .setTitle("版本升级提示")
                                        .setMessage(
                                                "\n加入了新的功能\n" +
                                                        "1,修改了部分UI\n" +
                                                        "2,添加了轨迹暂停显示位置功能\n" +
                                                        "3,修复了部分bug\n"
                                        )
                                        .setNegativeButton(
                                                "更新",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // The progress popup is shown centred on the home
                                                        // layout before the download starts, so the first
                                                        // inProgress call already has a visible bar.
                                                        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                                                        downloadFile(response.downloadUrl);
                                                        dialog.dismiss();
                                                    }
                                                });
                                customBuilder.setPositiveButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                // Kept in a field so the dialog stays reachable after this
                                // callback returns.
                                dialog = customBuilder.create();
                                dialog.show();
                            }
                        }
                    }
                });
    }

    /**
     * Saves to the root of external storage as democar.apk, replacing any earlier file with that
     * name. FileCallBack reports progress as a 0..1 float.
     */
    public void downloadFile(String downloadUrl) {

        Log.e("DIOnline", "download_path:" + Environment.getExternalStorageDirectory().getAbsolutePath());
        OkHttpUtils//
                .get()//
                .url(downloadUrl)//
                .build()//
                .execute(new FileCallBack(Environment.getExternalStorageDirectory() + "", "democar.apk")//
                {
                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // The cast truncates. For example, progress 0.375f gives (int) 37.5 = 37,
                        // so the bar shows 37.
                        downloadProgressBar.setProgress((int) (100 * progress));
                        Log.e("DIOnline", "inProgress :" + (int) (100 * progress));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MyApplication.mContext, "下载错误:" + e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("DIOnline", "onError :" + e.getMessage());
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        Toast.makeText(MyApplication.mContext, "下载完成", Toast.LENGTH_LONG).show();
                        Log.e("DIOnline", "onResponse :" + file.getAbsolutePath());
                        popupWindow.dismiss();
                        // The signature check runs before install. A failing file is deleted so it
                        // cannot be opened later.
                        if (!isSignedLikeThisApp(file)) {
                            Toast.makeText(MyApplication.mContext, "安装包校验失败", Toast.LENGTH_LONG).show();
                            file.delete();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Builds the Uri from the same directory and name passed to FileCallBack,
                        // which is where the file was written.
                        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "democar.apk")), "application/vnd.android.package-archive");
                        // NEW_TASK starts the package installer in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }

                });
    }

    /**
     * Reads the archive's signatures without installing it. It returns false for an unparsable
     * APK, one with no signatures, or one whose package name differs from this app.
     * NameNotFoundException also maps to false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element with Signature.equals, so both the count
            // and the order of signatures must match the installed app.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void initPopWindow() {
        view= findViewById(R.id.ly_home);
        // Inflated without a parent, so the size comes from the WRAP_CONTENT values below.
        popView = View.inflate(this, R.layout.popupwindow_update, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The bar lives inside the popup layout, so it is looked up on popView rather than on the
        // activity.
        downloadProgressBar = (NumberCircleProgressBar) popView.findViewById(R.id.numbercircleprogress_bar);
    }

    /**
     * The window is created and init() is called once; later taps only call showMoreWindow with
     * the tapped view and 30.
     */
    private void showMoreWindow(View v) {
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(this);
            mMoreWindow.init();
        }
        mMoreWindow.showMoreWindow(v, 30);
    }

    /**
     * 获取登录数据
     */
    private void initDataFromLoginActivity() {
        // Requires the launching Intent to carry extras. The token field is only overwritten when
        // the extra is non-null.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String token = bundle.getString("token");
        if (token != null) {
            this.token = token;
        }
        String heke = bundle.getString("heke");
        userID = (String) SharedPreferencesUtil.getData(this, "userID", "");
        // Read after the push SDK was initialised in onCreate, but it may still be null if
        // registration has not finished.
        cid = PushManager.getInstance().getClientid(this.getApplicationContext());
        Log.e("DI_cid", cid + "");
    }

    /**
     * Tabs are added in this order: 0 location, 1 video, 2 more-window, 3 alarm handling, 4
     * personal centre. Indexes used elsewhere depend on this order.
     */
    private void initTabHost() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(HomeActivity_New.this, getSupportFragmentManager(), R.id.realtabcontent);

        // ***********************实时定位fragment标签配置******************************//
        TabHost.TabSpec locationTabSpec = mTabHost.newTabSpec("locationfragment");
        locationView = View.inflate(HomeActivity_New.this, R.layout.tab_indicator_loc, null);
        ImageView tab_icon = (ImageView) locationView.findViewById(R.id.iv_tab_icon);
        TextView tab_text = (TextView) locationView.findViewById(R.id.tv_tab_text);
        tab_icon.setImageResource(R.drawable.tab_location_normal);
        tab_text.setText("实时定位");
        locationTabSpec.setIndicator(locationView);
        // Each addTab registers the fragment class, and FragmentTabHost creates it when the tab is
        // first selected, using the spec tag as the fragment tag.
        mTabHost.addTab(locationTabSpec, LocationFragment_NewVersion.class, null);
        // ***************************视频播放标签配置******************************//
        TabHost.TabSpec checkCarTabSpec = mTabHost.newTabSpec("视频播放");
        View checkCarTabView = View.inflate(HomeActivity_New.this, R.layout.tab_indicator_loc, null);
        ImageView iv1 = (ImageView) checkCarTabView.findViewById(R.id.iv_tab_icon);
        TextView tv1 = (TextView) checkCarTabView.findViewById(R.id.tv_tab_text);
        iv1.setImageResource(R.drawable.tab_checkcar_normal);
        tv1.setText("视频播放");
        checkCarTabSpec.setIndicator(checkCarTabView);
        mTabHost.addTab(checkCarTabSpec, VideoPlayerFragment.class, null);
        // ***********************弹窗Fragment标签配置******************************//
        TabHost.TabSpec moreTabSpec = mTabHost.newTabSpec("弹窗按钮");
        View moreTabView = View.inflate(HomeActivity_New.this, R.layout.tab_indicator_mainicon, null);
        moreTabSpec.setIndicator(moreTabView);
        mTabHost.addTab(moreTabSpec, MoreWindowFragment.class, null);
        // Index 2 is the third tab added above. Setting a click listener on its indicator replaces
        // the TabWidget's own, so a tap opens the MoreWindow popup instead of switching to
        // MoreWindowFragment.
        mTabHost.getTabWidget().getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreWindow(v);
            }
        });
        // ***********************报警处理fragment标签配置******************************//
        TabHost.TabSpec teamMonitorTabSpec = mTabHost.newTabSpec("报警处理");
        View teamMonitorTabView = View.inflate(HomeActivity_New.this, R.layout.tab_indicator_loc, null);
        ImageView tab_icon_teamMonitor = (ImageView) teamMonitorTabView.findViewById(R.id.iv_tab_icon);
        TextView tab_text_teamMonitor = (TextView) teamMonitorTabView.findViewById(R.id.tv_tab_text);
        tab_icon_teamMonitor.setImageResource(R.drawable.tab_groupminitor_normal);
        tab_text_teamMonitor.setText("报警处理");
        teamMonitorTabSpec.setIndicator(teamMonitorTabView);
        mTabHost.addTab(teamMonitorTabSpec, AlarmDealFragment.class, null);
        // ***************************个人中心标签配置******************************//
        TabHost.TabSpec personalCenterTabSpec = mTabHost.newTabSpec("个人中心");
        View personalCenterTabView = View.inflate(HomeActivity_New.this, R.layout.tab_indicator_loc, null);
        ImageView iv3 = (ImageView) personalCenterTabView.findViewById(R.id.iv_tab_icon);
        TextView tv3 = (TextView) personalCenterTabView.findViewById(R.id.tv_tab_text);
        iv3.setImageResource(R.drawable.tab_personalcenter_normal);
        tv3.setText("个人中心");
        personalCenterTabSpec.setIndicator(personalCenterTabView);
        mTabHost.addTab(personalCenterTabSpec, PersonalCenterFragment.class, null);
        // Adding the first tab to an empty host makes it current, so this is "locationfragment".
        tag = mTabHost.getCurrentTabTag();
    }

    /**
     * 返回token
     *
     * @return token
     */
    public String getHomeActivityData() {
        return token;
    }

    /**
     * 根据tab获得对应的fragment
     *
     * @param tag
     * @return
     */
    public Fragment getFragment(String tag) {
        // The tab spec tag doubles as the fragment tag. The call returns null for a tab whose
        // fragment has not been created yet.
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void onBackPressed() {

        // The timestamp updates on every press. Presses at 0 ms and 1500 ms exit; presses at 0 ms
        // and 2500 ms show the toast again.
        if (firstTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), "再按一次，确认退出!", Toast.LENGTH_SHORT).show();
        }
        firstTime = System.currentTimeMillis();
    }

    /**
     * Switches to tab 0 and casts its fragment to LocationFragment. This depends on the fragment
     * for that tag already being in the FragmentManager and being of that type.
     */
    public void getLocationInfo (CarListBean.CarDetailBean carDetailBean) {
        // 进入定位界面显示车辆位置信息
        mTabHost.setCurrentTab(0);
        LocationFragment checkCarFragment = (LocationFragment) getFragment(mTabHost.getCurrentTabTag());
        checkCarFragment.setLocationInfo(carDetailBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 6666, and only when result data is present. The extras come
        // back as strings.
        if (requestCode == 6666 && data != null) {
            Log.e("DIOnline_road_num", data.getStringExtra("road_num"));
            String road_num = data.getStringExtra("road_num");
            Log.e("DIOnline_car_num", data.getStringExtra("car_num"));
            String car_num = data.getStringExtra("car_num");
            String car_Ip =  data.getStringExtra("car_Ip");
            Log.e("DIOnline_video_car_Ip", data.getStringExtra("car_Ip"));
            String car_Port =  data.getStringExtra("car_Port");
            Log.e("DIOnline_video_car_Port", data.getStringExtra("car_Port"));
            String car_UserName =  data.getStringExtra("car_UserName");
            Log.e("DIOnline_videoUserName", data.getStringExtra("car_UserName"));
            String car_Password =  data.getStringExtra("car_Password");
            String VideoCount = data.getStringExtra("car_VideoCount");
            String car_VideoPaddress = "http://"+car_Ip+":"+car_Port;
            Log.e("DIOnline_video_address", car_VideoPaddress);
            // Stores car_num as the name, the built URL as the address, and road_num as the
            // channel (setMch), along with the user and password.
            VideoInfo info = new VideoInfo(car_num, car_VideoPaddress);
            info.setUser(car_UserName);
            info.setPwd(car_Password);
            info.setMch(road_num);
            // Persisted through SharedPrefsStore, so the entry survives after this activity ends.
            SharedPrefsStore.addToMainVideo(this, info);

        }
    }
}
