/*
 * Shows the signed-in user's account page: group name and vehicle counts fetched from a server
 * picked by the stored role, a push-notification switch, the app version, password change, logout
 * and an update check. initView reads token, role, user id and push flag from SharedPreferences,
 * wires the switch, builds the update popup, picks the statistics URL and starts the count
 * request, and later requests reuse those fields. The switch and logout both post to the same
 * createOrDestroy endpoint, with state 0, 1 or 2 and the push client id. The update check compares
 * the server version with the installed one, downloads the APK to external storage while a popup
 * shows a progress ring, and opens the installer only when the file's package name and signatures
 * match the running app.
 */
package com.bellevan.dionline.fragment;

import android.app.Activity;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bellevan.dionline.R;
import com.bellevan.dionline.activity.FixPwdActivity;
import com.bellevan.dionline.activity.LoginActivity;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.base.BaseFragement;
import com.bellevan.dionline.bean.PersonalCenterInfo;
import com.bellevan.dionline.bean.UpdataBean;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.Utils;
import com.bellevan.dionline.view.CustomDialog;
import com.bellevan.dionline.view.NumberCircleProgressBar;
import com.igexin.sdk.PushManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Request;

public class PersonalCenterFragment extends BaseFragement {


    /**
     * These four views are bound in initView; the first three are filled from the vehicle count
     * reply in getTotalCar, and tv_version from the installed app version.
     */
    @BindView(R.id.tv_groupName)
    TextView groupName;
    @BindView(R.id.tv_totalcar)
    TextView totalcar;
    @BindView(R.id.tv_todayonlie)
    TextView todayonline;
    @BindView(R.id.tv_version)
    TextView tv_version;

    private CustomDialog dialog;
    private View view;
    private PopupWindow popupWindow;
    private View popView;
    private NumberCircleProgressBar downloadProgressBar;
    private String OldPF_Url;
    private String NewPF_Url;
    /**
     * Statistics endpoint chosen from the stored role in initView; it stays null for any role
     * outside the five handled ones, and then getTotalCar sends nothing.
     */
    private String Url_Personcenter;

    /**
     * Replaced by the server's reply whenever getVersion gets code 0.
     */
    private UpdataBean dataBean = new UpdataBean();


    Unbinder unbinder;

    private String role;
    Unbinder viewUnbinder;


    /**
     * Read once in initView and reused by every request, so clearing the saved token later does
     * not change this copy.
     */
    private String token;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }

    };
    private String isPush;
    /**
     * Switch state, 1 on and 0 off; it keeps its default 0 when no isPush value was ever saved, so
     * the first tap turns it on.
     */
    private int isAlarm;
    private ImageView img_alarm;
    /**
     * Push client id fetched in initView and sent by both createOrDestroy calls; the + "" there
     * would turn a null id into the text "null".
     */
    public static String cid = "";
    private String userID;
    /**
     * Mirrors isAlarm after each tap and is what getClientId sends; it is 0 until the first tap.
     */
    private int state;


    @Override
    protected void initView() {
        // Binding has to happen here, before tv_version is set below and before the count reply
        // writes to the bound views.
        viewUnbinder = ButterKnife.bind(this, mView);
        token = (String) SharedPreferencesUtil.getData(getActivity(), "token", "");
        img_alarm = (ImageView) mView.findViewById(R.id.img_alarm);
        isPush = (String) SharedPreferencesUtil.getData(getActivity(), "isPush", "");
        userID = (String) SharedPreferencesUtil.getData(getActivity(), "userID", "");
        cid = PushManager.getInstance().getClientid(getActivity());
        //不为空直接设置对应图片
        if (!isPush.equals("")) {
            if (isPush.equals("1")) {

                img_alarm.setImageResource(R.mipmap.icon_kaiguan);
                isAlarm = 1;
                SharedPreferencesUtil.saveData(getActivity(), "isPush", "1");
            } else {
                img_alarm.setImageResource(R.mipmap.icon_unkaiguan);
                isAlarm = 0;
                SharedPreferencesUtil.saveData(getActivity(), "isPush", "0");
            }

        }

        img_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap flips the state, swaps the icon, saves the flag and reports it; for
                // example from on (1) a tap shows icon_unkaiguan, saves "0" and posts state=0.
                if (isAlarm == 1) {
                    img_alarm.setImageResource(R.mipmap.icon_unkaiguan);
                    isAlarm = 0;
                    state = 0;
                    SharedPreferencesUtil.saveData(getActivity(), "isPush", "0");

                } else if (isAlarm == 0) {
                    img_alarm.setImageResource(R.mipmap.icon_kaiguan);
                    isAlarm = 1;
                    state = 1;
                    SharedPreferencesUtil.saveData(getActivity(), "isPush", "1");

                }
                getClientId();

                Log.e("DI_tag_isPush", isAlarm + "");
            }
        });
        // Must run before any update check, because getVersion and downloadFile use the popup, its
        // anchor view and the progress ring created here.
        initPopWindow();
        role = (String) SharedPreferencesUtil.getData(getActivity(), "role", "");

        // Role-to-server mapping; old_plantform uses a different path than the other four, which
        // share getVehicleNum.do on their own hosts and ports.
        if (role.equals("heke_plantform")) {
             Url_Personcenter = "http://203.0.113.1:9415/app/vehicle/getVehicleNum.do";
        } else if (role.equals("new_plantform")) {
             Url_Personcenter = "http://203.0.113.2:8542/app/vehicle/getVehicleNum.do";
        } else if (role.equals("old_plantform")) {
             Url_Personcenter = "http://203.0.113.3:7289/account/PersonalCenter";
        } else if (role.equals("wuhu_plantform")) {
             Url_Personcenter = "http://203.0.113.4:3003/app/vehicle/getVehicleNum.do";
        }else  if (role.equals("shaoxin_plantform")){
            Url_Personcenter = "http://203.0.113.5:7288/app/vehicle/getVehicleNum.do";
        }

        tv_version.setText("版本号:" + Utils.getAppVersion(mContext));

        // The only request made on creation; its reply fills the three counters.
        getTotalCar();
    }

    private void getClientId() {
        // Both callbacks are empty, so a failed report leaves the switch icon and saved flag
        // changed anyway.
        OkHttpUtils.post()
                .url("http://203.0.113.2:8542/app/state/createOrDestroy")
                .addParams("state", state + "")
                .addParams("userID", userID)
                .addParams("clientId", cid + "")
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

    private void quitClientId() {
        // Same endpoint as getClientId with a fixed state of 2, used on logout; it sends the token
        // field read in initView, so it still carries the token after quit has cleared the saved
        // one.
        OkHttpUtils.post()
                .url("http://203.0.113.2:8542/app/state/createOrDestroy")
                .addParams("state", "2")
                .addParams("userID", userID + "")
                .addParams("clientId", cid + "")
                .addParams("token", token + "")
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

    void getVersion() {
        // The host and appType 2 are fixed here, whatever role is stored.
        OkHttpUtils.post()
                .url("http://203.0.113.3:7289" + "/account/version")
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

                        // A nonzero code is ignored without any message; the version test is plain
                        // string equality, so "1.2" against "1.2.0" counts as different and starts
                        // a download.
                        if (response.code == 0) {
                            dataBean = response;
                            if (Utils.getAppVersion(mContext).equals(response.version)) {
                                Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
                            } else {
                                // The popup opens over the ly_home anchor and the download starts
                                // at once; nothing asks the user first.
                                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                                downloadFile(response.downloadUrl);
                            }
                        }

                    }
                });

    }

    /**
     * 升级界面加载
     */
    void initPopWindow() {
        // 初始化PopupWindow
        view = getActivity().findViewById(R.id.ly_home);
        // The anchor comes from the host activity's layout, not this fragment's, so the activity
        // must already contain ly_home when initView runs; the inflated layout supplies the
        // progress ring looked up below.
        popView = View.inflate(getActivity(), R.layout.popupwindow_update,
                null);

        // 绑定布局文件
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句
        // Outside touches and the back key can close the popup, but nothing here cancels the
        // download, which keeps running.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        downloadProgressBar = (NumberCircleProgressBar) popView.findViewById(R.id.numbercircleprogress_bar);
    }

    /**
     * 下载APK
     *
     * @param url
     */
    public void downloadFile(String url) {
        OkHttpUtils.get().url(url)
                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory() + "", "democar.apk") {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress is a fraction from 0 to 1; for example 0.427 becomes 42 after
                        // the truncating cast.
                        downloadProgressBar.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onBefore(Request request, int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "下载错误:" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        Toast.makeText(mContext, "下载完成", Toast.LENGTH_LONG).show();
                        Log.e("DIOnline", "onResponse :" + response.getAbsolutePath());
                        // Closed before verification so that a rejected file still clears the
                        // progress display.
                        popupWindow.dismiss();
                        if (!isSignedLikeThisApp(response)) {
                            Toast.makeText(mContext, "安装包校验失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The path is built again from the same directory and name instead of
                        // using response, so both places must stay in step.
                        intent.setDataAndType(Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(), "democar.apk")),
                                "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                });
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name, and its signature array equals the installed app's element by element in the
     * same order; an APK for another package, one signed with a different key, or a failed lookup
     * of the installed package gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_personalcenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        // 复用的根视图需先从原父布局中移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @OnClick({R.id.fix_pwd, R.id.exit, R.id.update_version})
    public void onViewClicked(View view) {
        // Routes the three bound rows: password change opens FixPwdActivity, exit asks for
        // confirmation, and update starts the version check.
        switch (view.getId()) {
            case R.id.fix_pwd:
                Utils.startActivity(mContext, FixPwdActivity.class, null);
                break;
            case R.id.exit:
                quit();
                break;
            case R.id.update_version:
                getVersion();
                break;
        }
    }

    void quit() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        // The negative button carries the confirm label and performs the logout; the positive
        // button carries the cancel label and only closes the dialog.
        builder.setTitle("操作提示").setMessage("您确定要退出当前账号吗？").setNegativeButton(
                "确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The saved token and role are cleared before the logout report;
                        // quitClientId reads the in-memory fields, so the request still has them.
                        SharedPreferencesUtil.saveData(mContext, "token", "");
                        SharedPreferencesUtil.saveData(mContext, "role", "");
                        quitClientId();
                        Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show();
                        // The login screen is opened before finishAllActivity runs on the host's
                        // manager; the cast assumes the host activity is a BaseActivity.
                        Utils.startActivity(mContext, LoginActivity.class, null);
                        ((BaseActivity) getActivity()).manager.finishAllActivity();
                    }
                }).setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        // Kept in a field; nothing else in this class reads it.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void getTotalCar() {
        // Null when the stored role matched none of the branches in initView; no request is sent
        // then.
        if (Url_Personcenter!=null){
            OkHttpUtils.post()
                    .url(Url_Personcenter)
                    .addParams("token",token)
                    .build()
                    .execute(new GenericsCallback<PersonalCenterInfo>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(PersonalCenterInfo info, int id) {
                            // Counters are filled only for code 0 with a data object; otherwise,
                            // and on any error, the views keep their layout text.
                            if (info != null && info.getCode() == 0){
                                if (info.getData() != null){
                                    groupName.setText(info.getData().getGroupName() + "");
                                    // Counts get the unit 辆 appended, so 12 shows as "12辆"; the +
                                    // "" on the group name shows a null name as "null".
                                    totalcar.setText(info.getData().getTotalVehicle() + "辆");
                                    todayonline.setText(info.getData().getOnlineVehicle() +"辆");
                                }
                            }
                        }
                    });
        }


    }
}
