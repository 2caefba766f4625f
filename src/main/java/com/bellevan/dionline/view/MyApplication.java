/*
 * Sets up process-wide state when the app starts and holds the service endpoints that other code
 * reads as static constants. Before onCreate runs, attachBaseContext installs MultiDex. onCreate
 * then stores the application context in a static field and builds one shared OkHttp client, which
 * it hands to OkHttpUtils. It then initialises the Baidu map SDK and Bugly crash reporting. The
 * endpoint constants are grouped by backend host, each full URL being that host's base plus a
 * path, and isNetworkAvailable is a stateless helper callers can use before sending a request.
 */
package com.bellevan.dionline.view;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.MemoryCookieStore;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The platform creates one instance of this class per process before any activity starts, so
 * static fields set in onCreate are in place for later components.
 */
public class MyApplication extends Application {

    /**
     * Holds the application context rather than an activity's, so keeping it static ties it to no
     * screen. It stays null until onCreate has run, so code reading it earlier gets null.
     */
    public static Context mContext;


    /**
     * Base host for the legacy endpoints; SERVER1 and SERVER2 hold the same value, so every
     * constant built from them below reaches this one host.
     */
    public static final String SERVER = "http://203.0.113.1:7289";

    /**
     * These share the host of SERVER_WuHuYiYun and SERVER_WuHu_Login, and use the same stop-shift
     * and details paths as the HK and NEW groups.
     */
    public static final String SERVER_WH_GetTingban = "http://203.0.113.5:3003/app/vehicle/getStopSetInfoByVehicleNum.do";//获取车辆停班状态和停班时间
    public static final String SERVER_WH_SetTingban = "http://203.0.113.5:3003/app/vehicle/setVehicleStopStateByObjectID.do";//设置车辆停班状态和停班时间
    public static final String SERVER_WH_GetDetail = "http://203.0.113.5:3003/app/vehicle/getDetails.do";//获取车辆详情

    public static final String SERVER1 = "http://203.0.113.1:7289";
    public static final String SERVER2 = "http://203.0.113.1:7289";
    /**
     * SERVER_NEW and SERVER_NEW3_0 share one base, but the URLs on that host below are written out
     * in full rather than built from it, so moving the host means editing each literal.
     */
    public static final String SERVER_NEW = "http://203.0.113.2:8542";
    public static final String SERVER_NEW_Login = "http://203.0.113.2:8542/app/app/login";//新登陆接口
    public static final String SERVER_NEW3_0 = "http://203.0.113.2:8542";//新的服务器接口

    /**
     * The HK endpoints repeat this base literally; the WorkTime path here has no .do suffix while
     * its siblings do.
     */
    public static final String SERVER_HK = "http://203.0.113.3:9415";
    public static final String SERVER_HK_GetAllCar = "http://203.0.113.3:9415/app/vehicle/getAllVehicle.do";
    public static final String SERVER_HK_GetDetail = "http://203.0.113.3:9415/app/vehicle/getDetails.do";
    public static final String SERVER_HK_WorkTime = "http://203.0.113.3:9415/app/vehicle/Runtime";
    public static final String SERVER_HK_GetTingban = "http://203.0.113.3:9415/app/vehicle/getStopSetInfoByVehicleNum.do";//获取车辆停班状态和停班时间
    public static final String SERVER_HK_SetTingban = "http://203.0.113.3:9415/app/vehicle/setVehicleStopStateByObjectID.do";//设置车辆停班状态和停班时间


    public static final String SERVER_NEW_GetAllCar = "http://203.0.113.2:8542/app/vehicle/getAllVehicle.do";
    public static final String SERVER_NEW_GetDetail = "http://203.0.113.2:8542/app/vehicle/getDetails.do";
    public static final String SERVER_NEW_GetTingban = "http://203.0.113.2:8542/app/vehicle/getStopSetInfoByVehicleNum.do";//获取车辆停班状态和停班时间
    public static final String SERVER_NEW_SetTingban = "http://203.0.113.2:8542/app/vehicle/setVehicleStopStateByObjectID.do";//设置车辆停班状态和停班时间
    public static final String SERVER_NEW_ClientId  = "http://203.0.113.2:8542/app/state/createOrDestroy";//注册推送的信息

    /**
     * 绍兴
     */
    public static final String Server_ShaoXin = "http://203.0.113.4:7288";
    /**
     * Endpoints here sit under the /app/vehicle prefix of the Server_ShaoXin host; the
     * vehicleUserApp group below repeats several of these paths under its own prefix.
     */
    public static final String SERVER_SX_login = "http://203.0.113.4:7288/app/app/login";//绍兴登陆接口
    public static final String SERVER_SX_GetAllCar = "http://203.0.113.4:7288/app/vehicle/getAllVehicle.do";//所有车辆列表
    public static final String SERVER_SX_Url_HisGps = "http://203.0.113.4:7288/app/vehicle/getHisGPS.do";//查询历史轨迹
    public static final String SERVER_SX_GetTingban = "http://203.0.113.4:7288/app/vehicle/getStopSetInfoByVehicleNum.do";//获取车辆停班状态和停班时间
    public static final String SERVER_SX_SetTingban = "http://203.0.113.4:7288/app/vehicle/setVehicleStopStateByObjectID.do";//设置车辆停班状态和停班时间
    public static final String SERVER_SX_Groups = "http://203.0.113.4:7288/app/vehicle/groupCarList.do";//分组信息
    public static final String SERVER_SX_WorkTime = "http://203.0.113.4:7288/app/vehicle/Runtime.do";//工作时间
    public static final String SERVER_SX_Location = "http://203.0.113.4:7288/app/vehicle/getDetails.do";//根据车辆ID 获取位置
    public static final String SERVER_SX_GetAllCarNum = "http://203.0.113.4:7288/app/vehicle/getVehicleNum.do";//获取所有车辆数 在线 静止 行驶
    public static final String SERVER_SX_Mileage = "http://203.0.113.4:7288/app/vehicle/getMileage.do";//获取里程统计

    //绍兴用户登录APP模块
    public static final String SERVER_SX_User_login = "http://203.0.113.4:7288/app/vehicleUserApp/vehicleUserLogin.do";//绍兴用户登陆接口
    /**
     * These mirror the operator paths above under /app/vehicleUserApp, and add video-info and
     * alarm-list endpoints that the operator group lacks.
     */
    public static final String SERVER_SX_User_GetAllCar = "http://203.0.113.4:7288/app/vehicleUserApp/vehicle/getAllVehicle.do";//所有车辆列表
    public static final String SERVER_SX_User_Location = "http://203.0.113.4:7288/app/vehicleUserApp/vehicle/getDetails.do";//根据车辆ID 获取位置
    public static final String SERVER_SX_User_GetAllCarNum = "http://203.0.113.4:7288/app/vehicleUserApp/vehicle/getVehicleNum.do";//获取所有车辆数 在线 静止 行驶
    public static final String SERVER_SX_User_Url_HisGps = "http://203.0.113.4:7288/app/vehicleUserApp/vehicle/getHisGPS.do";//查询历史轨迹
    public static final String SERVER_SX_User_WorkTime = "http://203.0.113.4:7288/app/vehicleUserApp/vehicle/Runtime";//工作时间
    public static final String SERVER_SX_User_VideoInfo = "http://203.0.113.4:7288/app/vehicleUserApp/vehicle/getCarInfo.do";//获取车辆视频信息接口
    public static final String SERVER_SX_User_Mileage = "http://203.0.113.4:7288/app/vehicleUserApp/vehicle/getMileage.do";//获取里程统计
    public static final String SERVER_SX_User_Arlm = "http://203.0.113.4:7288/app/vehicleUserApp/vehicle/getAlarmList.do";//获取报警信息




    //特殊接口
    public static final String SERVER_NEW_WeiLan =  "http://203.0.113.2:8542/app/vehicle/areaCheckCar.do";//新车辆围栏
    /**
     * Despite the NEW prefix, this URL points to the same host as SERVER, not SERVER_NEW.
     */
    public static final String SERVER_NEW_WorkTime = "http://203.0.113.1:7289/app/vehicle/Runtime"; //新车辆运行时间


    /**
     * 芜湖
     */
    public static final String SERVER_WuHu_Login = "http://203.0.113.5:3003/app/app/login";
    public static final String SERVER_WuHuYiYun = "http://203.0.113.5:3003";

    /**
     * Holds the same URL as SERVER_NEW_ClientId.
     */
    public static final String GetVehicleNum = "http://203.0.113.2:8542/app/state/createOrDestroy";


    /**
     * Since SERVER1 and SERVER2 are compile-time constants, these concatenations are constants
     * too, so their values are copied into the code that reads them.
     */
    public static final String Version = SERVER1 + "/account/version";//获取版本号
    public static final String ChangePassword = SERVER2 + "/account/ChangePassword";//修改密码
    public static final String Details = SERVER2 + "/vehicle/details";//查询车辆详情
    public static final String GetGuiji = SERVER2 + "/vehicle/Tracks";//获取轨迹
    public static final String Login = SERVER2 + "/account/login";//登录接口
    public static final String List = SERVER2 + "/vehicle/List";//车辆列表
    public static final String PersonalCenter = SERVER2 + "/account/PersonalCenter";//车辆 个人中心
    public static final String Tingban = SERVER2 + "/vehicle/getStopSetInfoByVehicleNum";//获取车辆停班状态和停班时间
    public static final String SetTingban = SERVER2 + "/vehicle/setVehicleStopStateByObjectID";//设置车辆停班状态和停班时间
    public static final String WorkingTime = SERVER2 + "/vehicle/Runtime";//车辆 行驶时间 工作时长
    public static final String ADDOil = SERVER2 + "/oil/add";//新增加油
    public static final String Monitoring = SERVER1 + "/vehicle/Monitoring";//监控车辆
    public static final String SearchNearby = SERVER2 + "/vehicle/SearchNearby";//搜索周边


    /**
     * Test_Login, TestClientId and TestAlarmDeal are built from this base, so pointing them
     * elsewhere needs only this value changed.
     */
    public static final String TestServer = "http://192.168.1.119:8080";//本地测试服务器
    public static final String Test_Login = TestServer + "/app/app/login";//本地测试
    public static final String TestClientId = TestServer + "/app/state/createOrDestroy";//本地测试 注册推送的信息

    public static final String CarList_New = "http://203.0.113.2:8542/app/Vehicle/GetVehicleGroup";//获取车辆列表以组形式返回

    /**
     * The vehicle-user group on the SERVER_NEW host uses the same paths as SERVER_SX_User_*,
     * differing only in host.
     */
    public static final String Login_Person = "http://203.0.113.2:8542/app/vehicleUserApp/vehicleUserLogin.do";//用户登录
    public static final String SERVER_3_User_GetAllCar = "http://203.0.113.2:8542/app/vehicleUserApp/vehicle/getAllVehicle.do";//用户车辆列表
    public static final String SERVER_3_User_GetAllCarNum = "http://203.0.113.2:8542/app/vehicleUserApp/vehicle/getVehicleNum.do";// 用户车辆总数
    public static final String SERVER_3_User_Location = "http://203.0.113.2:8542/app/vehicleUserApp/vehicle/getDetails.do";// 用户车辆位置
    public static final String SERVER_3_User_WorkTime = "http://203.0.113.2:8542/app/vehicleUserApp/vehicle/Runtime";// 用户车辆时间
    public static final String SERVER_3_User_Mileage = "http://203.0.113.2:8542/app/vehicleUserApp/vehicle/getMileage.do";//获取里程统计
    public static final String SERVER_3_User_VideoInfo = "http://203.0.113.2:8542/app/vehicleUserApp/vehicle/getCarInfo.do";//获取视频信息
    public static final String SERVER_3_User_Url_HisGps = "http://203.0.113.2:8542/app/vehicleUserApp/vehicle/getHisGPS.do";//查询历史轨迹
    public static final String SERVER_3_User_Arlm = "http://203.0.113.2:8542/app/vehicleUserApp/vehicle/getAlarmList.do";//获取报警信息

    /**
     * 报警信息处理接口
     */
    public static final String TestAlarmDeal = TestServer + "/app/alarm/dealAlarm";
    /**
     * Same path as TestAlarmDeal, but on the SERVER_NEW host.
     */
    public static final String AlarmDeal = "http://203.0.113.2:8542/app/alarm/dealAlarm";


    /**
     * 装车信息记录接口
     */

    public static final String SERVER_LOAD_ADD = "http://203.0.113.2:8542/app/cargoVehicleLoad/save";//新增数据
    /**
     * Both load-record endpoints sit under /app/cargoVehicleLoad on the SERVER_NEW host.
     */
    public static final String SERVER_LOAD_List = "http://203.0.113.2:8542/app/cargoVehicleLoad/getList";//装车记录列表


    /**
     * Runs before onCreate, so classes stored in secondary dex files can be loaded by the time
     * onCreate and the SDK setup touch them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super so the base context is already attached when MultiDex installs.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that anything the following SDK setup triggers can already read
        // mContext.
        mContext = getApplicationContext();
        //初始化okhttp

        CookieJarImpl cookieJar1 = new CookieJarImpl(new MemoryCookieStore());
        // Both timeouts are 20000 ms, i.e. 20 seconds each. The cookies live only in memory, so a
        // session cookie set by a login response is sent with later requests only until the
        // process ends.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L,TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor("DIOnline"))
                .cookieJar(cookieJar1)
                .build();
        // After this, requests made through OkHttpUtils use this client and share its cookie jar;
        // a request sent before this line would not get these settings.
        OkHttpUtils.initClient(okHttpClient);
        // The Baidu map SDK is given the application context here, once per process, ahead of any
        // map screen.
        SDKInitializer.initialize(getApplicationContext());
        // The third argument switches Bugly's debug mode on.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

    }

    /**
     * Returns true only when there is an active network and it reports itself available. When no
     * network is active, getActiveNetworkInfo gives null and the result is false. It does not test
     * whether any server can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }
}
