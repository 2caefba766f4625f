/*
 * Login screen that lets the user choose one of ten backend platforms from a drop-down list, enter
 * a user name and password, and sign in over HTTP. onCreate binds the views, builds the drop-down,
 * makes the status bar transparent, requests permissions through PermissionUtil and fills the
 * fields from saved preferences. Choosing a list row sets the shared plateformId. The login click
 * then branches on that id to a POST request, and each branch has its own endpoint, response type
 * and stored role. A response with code 0 writes the token and related values to
 * SharedPreferences, opens HomeActivity or HomePersonActivity with the group name and token, and
 * finishes this screen. A failed request or a non-zero code shows a toast and restores the button
 * label.
 */
package com.bellevan.dionline.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.UserInfoBean;
import com.bellevan.dionline.bean.UserInfoBean_New;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.PermissionUtil;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class LoginActivity extends BaseActivity {

    private String ServerUrl;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_password1)
    EditText et_password;
    @BindView(R.id.tv_plate)
    TextView tv_plate;
    /**
     * Row that anchors the platform drop-down; the popup is shown directly beneath it.
     */
    @BindView(R.id.ll_plate)
    LinearLayout ly_plate;
    @BindView(R.id.ly_login)
    LinearLayout lyLogin;

    /**
     * Platform drop-down, created once in initPopWindow; the tv_plate click handler depends on it
     * having been built during onCreate.
     */
    private PopupWindow mPopWindow;
    private PopupWindow searchPop;
    private View searchView;
    private TextView tv_19, tv_21, tv_114, tv_zx, tv_yy, tv_huaibei,tv_hk;
    private int type = 0;
    /**
     * Index of the selected platform, from 0 to 9, matching its position in plantformName. It
     * starts at 0, so a login made without opening the list takes the id-0 branch. Only the list
     * click handler changes it, and setLyLogin reads it to choose the request.
     */
    private int plateformId=0;
    /**
     * Trimmed contents of the two input fields, filled by getNamePwd just before each login
     * attempt; the locals with the same names in onCreate are separate variables.
     */
    private String name, pwd;
    /*平台名称本地数据*/
    private ArrayList<String> plantformName;
    /**
     * Label of the login button; it shows an in-progress text while a request runs and goes back
     * to the normal text on any failure.
     */
    @BindView(R.id.tv_login)
    TextView tv_login;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // This handler runs only after onCreate returns, and by then initPopWindow below has
        // created mPopWindow, so the listener can be attached first.
        tv_plate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.showAsDropDown(ly_plate);
            }
        });
        // Stops the field from saving and restoring its own text when the activity is recreated,
        // so the password comes only from preferences below.
        et_password.setSaveEnabled(false);
        initPopWindow();
        initLoginBackground();
        // Requests network, phone-state, location and storage permissions through PermissionUtil
        // when the screen opens.
        PermissionUtil.checkPermission(LoginActivity.this,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                //请求访问粗略位置
                Manifest.permission.ACCESS_COARSE_LOCATION,
                //请求访问精确位置
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE ,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Fills in the user name saved by the last login attempt; the empty default means nothing
        // was stored, and the field then keeps its layout text. The cast holds because setLyLogin
        // saves the name as a String.
        String name = (String) SharedPreferencesUtil.getData(LoginActivity.this, "username", "");
        if (!name.equals("")) {
            et_name.setText(name);
        }
        // Same for the password; setLyLogin saves both values before each request, so these are
        // the last values tried even if that login failed.
        String pwd = (String) SharedPreferencesUtil.getData(LoginActivity.this, "password", "");
        if (!pwd.equals("")) {
            et_password.setText(pwd + "");
        }
    }

    /**
     * Builds the platform drop-down: a PopupWindow as wide as its parent and as tall as its
     * content, whose list shows the ten names in id order. The final true argument makes the popup
     * focusable.
     */
    private void initPopWindow() {
        //设置PopupWindow的布局
        View convertView = LayoutInflater.from(this).inflate(R.layout.plateform_layout_listview, null);
        mPopWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        plantformName = new ArrayList<>();
        // List order is id order, so position 0 is id 0 and position 9 is id 9; the adapter shows
        // the rows in this same order.
        plantformName.add("递谊智行3.0平台");plantformName.add("客运平台");plantformName.add("货运平台");plantformName.add("通用平台");
        plantformName.add("合客智行3.0平台");plantformName.add("宜运智行3.0平台");plantformName.add("淮北智行3.0平台");plantformName.add("3.0个人用户平台");
        plantformName.add("绍兴汽运平台");plantformName.add("绍兴汽运个人用户平台");
        ListView listView = convertView.findViewById(R.id.listview_platform);
        listView.setAdapter(new PlantFormAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // PopupWindow消失，设置默认显示的条目
                tv_plate.setText(plantformName.get(i));
                // Maps the chosen name back to its id by its text, so these case labels must match
                // the strings added above exactly. A name with no matching case falls to default
                // and keeps the previous id. Example: tapping the fifth row (position 4) puts its
                // name in tv_plate and sets plateformId to 4.
                switch (plantformName.get(i).toString()){
                    case "递谊智行3.0平台":plateformId=0;break;
                    case "客运平台":plateformId=1;break;
                    case "货运平台":plateformId=2;break;
                    case "通用平台":plateformId=3;break;
                    case "合客智行3.0平台":plateformId=4;break;
                    case "宜运智行3.0平台":plateformId=5;break;
                    case "淮北智行3.0平台":plateformId=6;break;
                    case "3.0个人用户平台":plateformId=7;break;
                    case "绍兴汽运平台":plateformId=8;break;
                    case "绍兴汽运个人用户平台":plateformId=9;break;
                    default:break;
                }
                // Logs the newly chosen id under the DIonline tag at error level.
                Log.e("DIonline",plateformId+"平台");
                // Closes the drop-down once the new platform has been applied.
                mPopWindow.dismiss();
            }
        });
    }


    /**
     * Click handler for the login row. It reads the trimmed fields, rejects an empty name or
     * password with a toast, then branches on plateformId to one request per platform group. Each
     * branch saves the credentials before sending and shows the in-progress label. On code 0 it
     * stores the token and a role string, opens the next screen with groupName and token, and
     * finishes this one.
     */
    @OnClick(R.id.ly_login)
    public void setLyLogin(View view) {
        /*初始化账号和密码*/
        getNamePwd();
        // Because getNamePwd trims, a name or password of only spaces counts as empty and is
        // rejected here without any request.
        if (name.equals("") || pwd.equals("")) {
            ToastUtils.showText(getApplicationContext(), "用户名或密码不能为空");
            return;
        }

        // Ids 0, 5 and 8 parse the response as UserInfoBean_New, and every other branch parses
        // UserInfoBean. Ids 1 to 3, 7 and 9 also send the id as plantformId, while the remaining
        // branches send only name and password.
        switch (plateformId){
            case 0:
            // Posts name and password without a platform id and expects the UserInfoBean_New
            // shape, which also carries groupId, userId and isPush.
            tv_login.setText("登录中...");
            // Credentials are stored before the request, so they are kept for the next launch
            // whether or not this login succeeds.
            SharedPreferencesUtil.saveData(getApplicationContext(), "username", name);
            SharedPreferencesUtil.saveData(getApplicationContext(), "password", pwd);
            OkHttpUtils.post()
                    .url("http://203.0.113.1:8542/app/app/login")
                    .addParams("username", name)
                    .addParams("password", pwd)
                    .build()
                    .execute(new GenericsCallback<UserInfoBean_New>(new JsonGenericsSerializator()) {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The request failed, so this shows a hint and restores the button
                            // label so the user can try again.
                            ToastUtils.showText(LoginActivity.this, "请检查网络是否开启");
                            tv_login.setText("登录");
                        }

                        @Override
                        public void onResponse(UserInfoBean_New uibn, int id) {
                            // Code 0 means success; any other code shows the server's msg text and
                            // restores the label.
                            if (uibn.getCode() == 0) {
                                SharedPreferencesUtil.saveData(getApplicationContext(), "token", uibn.getToken());
                                // groupId, userId and isPush are each joined with an empty string
                                // so they are stored as text.
                                SharedPreferencesUtil.saveData(getApplicationContext(), "groupId", uibn.getGroupId()+"");
                                // The role value marks which platform family issued the token, and
                                // each branch writes its own value under this key.
                                SharedPreferencesUtil.saveData(getApplicationContext(), "role",  "new_plantform");
                                SharedPreferencesUtil.saveData(getApplicationContext(), "userID", uibn.getUserId()+"");
                                SharedPreferencesUtil.saveData(getApplicationContext(), "isPush", uibn.getIsPush()+"");
                                // Also stores the platform name shown in tv_plate, which is the
                                // name picked from the list.
                                SharedPreferencesUtil.saveData(getApplicationContext(), "plantform", tv_plate.getText().toString());
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, HomeActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("groupName",uibn.getGroupName());
                                bundle.putString("token",uibn.getToken());
                                intent.putExtras(bundle);//设置数据打包到intent中
                                // Starts the home screen and finishes this activity, so pressing
                                // Back on the home screen does not return to the login form.
                                startActivity(intent);
                                LoginActivity.this.finish();
                            } else {
                                ToastUtils.showText(LoginActivity.this, uibn.getMsg());
                                tv_login.setText("登录");
                            }
                        }
                    });
         break;

            // Ids 1, 2 and 3 share one endpoint and send the id as plantformId, so that parameter
            // is what tells them apart.
            case 1:  case 2:  case 3:
            tv_login.setText("登录中...");
            SharedPreferencesUtil.saveData(getApplicationContext(), "username", name);
            SharedPreferencesUtil.saveData(getApplicationContext(), "password", pwd);

            OkHttpUtils.post()
                    //客运 和 货运平台网址
                    .url("http://203.0.113.5:7289/account/login")
                    .addParams("username", name)
                    .addParams("password", pwd)
                    .addParams("plantformId", plateformId + "")
                    .build()
                    .execute(new GenericsCallback<UserInfoBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // This branch reports failure with a plain Toast and a different
                            // message from the other branches.
                            Toast.makeText(LoginActivity.this, "登录异常", Toast.LENGTH_SHORT).show();
                            tv_login.setText("登录");
                        }

                        @Override
                        public void onResponse(UserInfoBean uibn, int id) {

                            if (uibn.getCode() == 0) {
                                SharedPreferencesUtil.saveData(getApplicationContext(), "token", uibn.getToken());
                                // Only the token, role and platform name are saved here; this
                                // branch writes no userID, groupId or isPush.
                                SharedPreferencesUtil.saveData(getApplicationContext(), "role", "old_plantform");
                                SharedPreferencesUtil.saveData(getApplicationContext(), "plantform", tv_plate.getText().toString());
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, HomeActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("groupName",uibn.getGroupName());
                                bundle.putString("token",uibn.getToken());
                                intent.putExtras(bundle);//设置数据打包到intent中
                                startActivity(intent);
                                LoginActivity.this.finish();
                            } else {
                                ToastUtils.showText(LoginActivity.this, uibn.getMsg());
                                tv_login.setText("登录");
                            }
                        }
                    });
            break;

            // Ids 4 and 6 share this endpoint. Default also lands here, but the list only produces
            // ids 0 to 9, and each of those has its own case.
            case 4:  case 6:  default:
                tv_login.setText("登录中...");
                SharedPreferencesUtil.saveData(getApplicationContext(), "username", name);
                SharedPreferencesUtil.saveData(getApplicationContext(), "password", pwd);
                OkHttpUtils.post()
                        .url("http://203.0.113.4:9415/app/app/login")
                        .addParams("username", name)
                        .addParams("password", pwd)
                        .build()
                        .execute(new GenericsCallback<UserInfoBean>(new JsonGenericsSerializator()) {
                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.showText(LoginActivity.this, "请检查网络是否开启");
                                tv_login.setText("登录");
                            }

                            @Override
                            public void onResponse(UserInfoBean uibn, int id) {

                                if (uibn.getCode() == 0) {
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "token", uibn.getToken());
                                    // Both ids in this group store the same role value, so later
                                    // readers of the role key cannot tell 4 from 6.
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "role", "heke_plantform");
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "plantform", tv_plate.getText().toString());
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, HomeActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("groupName",uibn.getGroupName());
                                    bundle.putString("token",uibn.getToken());
                                    // Only this branch adds a role extra to the bundle passed to
                                    // the next screen.
                                    bundle.putString("role","heke");
                                    intent.putExtras(bundle);//设置数据打包到intent中
                                    startActivity(intent);
                                    LoginActivity.this.finish();
                                } else {
                                    ToastUtils.showText(LoginActivity.this, uibn.getMsg());
                                    tv_login.setText("登录");
                                }
                            }
                        });
                break;

            // Posts without a platform id and parses UserInfoBean_New; unlike case 0 it stores
            // userID and isPush but no groupId.
            case 5:
                    tv_login.setText("登录中...");
                SharedPreferencesUtil.saveData(getApplicationContext(), "username", name);
                SharedPreferencesUtil.saveData(getApplicationContext(), "password", pwd);
                OkHttpUtils.post()
                        .url("http://203.0.113.2:3003/app/app/login")
                        .addParams("username", name)
                        .addParams("password", pwd)
                        .build()
                        .execute(new GenericsCallback<UserInfoBean_New>(new JsonGenericsSerializator()) {
                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.showText(LoginActivity.this, "请检查网络是否开启");
                                tv_login.setText("登录");
                            }

                            @Override
                            public void onResponse(UserInfoBean_New uibn, int id) {

                                if (uibn.getCode() == 0) {
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "token", uibn.getToken());
                                    // The role written for id 5, distinct from every other branch.
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "role", "wuhu_plantform");
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "userID", uibn.getUserId()+"");
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "isPush", uibn.getIsPush()+"");
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "plantform", tv_plate.getText().toString());
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, HomeActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("groupName",uibn.getGroupName());
                                    bundle.putString("token",uibn.getToken());
                                    intent.putExtras(bundle);//设置数据打包到intent中
                                    startActivity(intent);
                                    LoginActivity.this.finish();
                                } else {
                                    ToastUtils.showText(LoginActivity.this, uibn.getMsg());
                                    tv_login.setText("登录");
                                }
                            }
                        });
                break;

            // Personal-user login: posts to the vehicle-user endpoint with the id, and on success
            // opens HomePersonActivity instead of HomeActivity.
            case 7:
            tv_login.setText("登录中...");
            SharedPreferencesUtil.saveData(getApplicationContext(), "username", name);
            SharedPreferencesUtil.saveData(getApplicationContext(), "password", pwd);

            OkHttpUtils.post()
                    .url("http://203.0.113.1:8542/app/vehicleUserApp/vehicleUserLogin.do")
                    .addParams("username", name)
                    .addParams("password", pwd)
                    .addParams("plantformId", plateformId + "")
                    .build()
                    .execute(new GenericsCallback<UserInfoBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(LoginActivity.this, "请检查网络是否开启", Toast.LENGTH_SHORT).show();
                            tv_login.setText("登录");
                        }

                        @Override
                        public void onResponse(UserInfoBean uibn, int id) {

                            if (uibn.getCode() == 0) {
                                SharedPreferencesUtil.saveData(getApplicationContext(), "token", uibn.getToken());
                                // Stores userID but no isPush, since this branch parses the
                                // UserInfoBean shape.
                                SharedPreferencesUtil.saveData(getApplicationContext(), "role", "3.0_user");
                                SharedPreferencesUtil.saveData(getApplicationContext(), "userID", uibn.getUserId()+"");
                                SharedPreferencesUtil.saveData(getApplicationContext(), "plantform", tv_plate.getText().toString());
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, HomePersonActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("groupName",uibn.getGroupName());
                                bundle.putString("token",uibn.getToken());
                                intent.putExtras(bundle);//设置数据打包到intent中
                                startActivity(intent);
                                LoginActivity.this.finish();
                            } else {
                                ToastUtils.showText(LoginActivity.this, uibn.getMsg());
                                tv_login.setText("登录");
                            }
                        }
                    });
            break;

            // Same request shape and response type as case 5, on a different host and with its own
            // role value.
            case 8:
                tv_login.setText("登录中...");
                SharedPreferencesUtil.saveData(getApplicationContext(), "username", name);
                SharedPreferencesUtil.saveData(getApplicationContext(), "password", pwd);
                OkHttpUtils.post()
                        .url("http://203.0.113.3:7288/app/app/login")
                        .addParams("username", name)
                        .addParams("password", pwd)
                        .build()
                        .execute(new GenericsCallback<UserInfoBean_New>(new JsonGenericsSerializator()) {
                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.showText(LoginActivity.this, "请检查网络是否开启");
                                tv_login.setText("登录");
                            }

                            @Override
                            public void onResponse(UserInfoBean_New uibn, int id) {

                                if (uibn.getCode() == 0) {
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "token", uibn.getToken());
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "role", "shaoxin_plantform");
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "userID", uibn.getUserId()+"");
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "isPush", uibn.getIsPush()+"");
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "plantform", tv_plate.getText().toString());
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, HomeActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("groupName",uibn.getGroupName());
                                    bundle.putString("token",uibn.getToken());
                                    intent.putExtras(bundle);//设置数据打包到intent中
                                    startActivity(intent);
                                    LoginActivity.this.finish();
                                } else {
                                    ToastUtils.showText(LoginActivity.this, uibn.getMsg());
                                    tv_login.setText("登录");
                                }
                            }
                        });
                break;

            // Same flow as case 7 but on the host used by case 8: it sends plantformId 9 and opens
            // HomePersonActivity on success.
            case 9:
                tv_login.setText("登录中...");
                SharedPreferencesUtil.saveData(getApplicationContext(), "username", name);
                SharedPreferencesUtil.saveData(getApplicationContext(), "password", pwd);
                OkHttpUtils.post()
                        .url("http://203.0.113.3:7288/app/vehicleUserApp/vehicleUserLogin.do")
                        .addParams("username", name)
                        .addParams("password", pwd)
                        .addParams("plantformId", plateformId + "")
                        .build()
                        .execute(new GenericsCallback<UserInfoBean>(new JsonGenericsSerializator()) {
                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(LoginActivity.this, "请检查网络是否开启", Toast.LENGTH_SHORT).show();
                                tv_login.setText("登录");
                            }

                            @Override
                            public void onResponse(UserInfoBean uibn, int id) {

                                if (uibn.getCode() == 0) {
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "token", uibn.getToken());
                                    // The role written for id 9, which keeps it apart from the
                                    // other personal-user branch.
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "role", "qy_user");
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "userID", uibn.getUserId()+"");
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "plantform", tv_plate.getText().toString());
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, HomePersonActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("groupName",uibn.getGroupName());
                                    bundle.putString("token",uibn.getToken());
                                    intent.putExtras(bundle);//设置数据打包到intent中
                                    startActivity(intent);
                                    LoginActivity.this.finish();
                                } else {
                                    ToastUtils.showText(LoginActivity.this, uibn.getMsg());
                                    tv_login.setText("登录");
                                }
                            }
                        });
                break;
        }

    }

    private void getPlantformID() {
        switch (tv_plate.getText().toString()) {
            case "递谊智行3.0平台":
                plateformId = 0;
            case "客运平台":
                plateformId = 1;
            case "货运平台":
                plateformId = 2;
            case "通用平台":
                plateformId = 3;
            case "合客智行3.0平台":
                plateformId = 4;
            case "宜运智行3.0平台":
                plateformId = 5;
            case "淮北智行3.0平台":
                plateformId = 6;
                break;
        }

        Log.e("DIonline", plateformId + "ppp");
    }

    /**
     * Copies both fields into name and pwd with leading and trailing whitespace removed.
     * setLyLogin must call this before reading them, because both stay null until the first call.
     */
    private void getNamePwd() {
        name = et_name.getText().toString().trim();
        pwd = et_password.getText().toString().trim();
    }

    /**
     * 透明状态栏，布局延伸到状态栏下 初始化登录界面背景
     */
    private void initLoginBackground() {
        // On API 21 and later, the layout is drawn under the status bar while the system insets
        // stay stable, and the bar is made transparent. Older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Time of the last Back press in milliseconds. Because it is static, it is shared by all
     * instances of this activity and survives their recreation within the process.
     */
    private static long firstTime;

    @Override
    public void onBackPressed() {
        // Exits only if this press comes within 2000 ms of the previous one. Example: with presses
        // at 10000 and 11500 ms, 12000 > 11500, so the second press exits; a second press at 12500
        // would only show the toast again.
        if (firstTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            ToastUtils.showText(LoginActivity.this, "再按一次，确认退出！");
        }
        // Updated after every press, so each toast starts a new two-second window.
        firstTime = System.currentTimeMillis();
    }

    /**
     * Adapter over plantformName. Positions double as ids, so getItemId(i) returns i and row i
     * shows the name whose platform id is i.
     */
    class PlantFormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return plantformName.size();
        }

        @Override
        public Object getItem(int i) {
            return plantformName.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on each call and sets its text from the same index in
            // plantformName.
            view = View.inflate(getApplication(), R.layout.listview_plantform, null);
            TextView tv = view.findViewById(R.id.plantform);
            tv.setText(plantformName.get(i));
            return view;
        }
    }
}
