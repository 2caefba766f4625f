/*
 * Fetches the vehicle groups for the stored token and shows them in a tree list. The token and
 * role are read from preferences, the list is requested, and on code 0 the returned group list
 * replaces mDatas. A new tree adapter is then built and attached to the ListView. A network error
 * shows a toast; a non-zero code shows nothing.
 */
package com.bellevan.dionline.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ListView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.adapter.SimpleTreeAdapter;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarListBean_New;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.bellevan.dionline.tools.WeiboDialogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ChooseCar111 extends BaseActivity {
    private ListView listView;
    private TreeListViewAdapter mAdapter;
    private Dialog mWeiboDialog;
    String role;
    String token;
    /**
     * Starts empty and is replaced wholesale, not merged, by each successful response.
     */
    private List<GroupListBean> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecar111);
        initView();
        initDatas();
    }

    private void initView() {
        this.listView = (ListView) findViewById(R.id.lv_car);
    }

    private void initDatas() {
        this.token = (String) SharedPreferencesUtil.getData(this, "token", "");
        // Role is read but not used by the request in this class.
        this.role = (String) SharedPreferencesUtil.getData(this, "role", "");
        getCarList();
    }

    private void getCarList() {
        OkHttpUtils.post().url("http://203.0.113.1:8542/app/vehicle/getAllVehicle.do").addParams("token", this.token).build().execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showText(ChooseCar111.this, "请检查网络是否开启");
            }

            // Overridden with an empty body, so nothing happens before the request starts.
            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onResponse(CarListBean_New clbn, int id) {
                WeiboDialogUtils.closeDialog(ChooseCar111.this.mWeiboDialog);
                if (clbn.getCode() == 0) {
                    // Logs the vehicle count, while the tree is built from getGroupList, a
                    // separate list.
                    Log.e("DIOnline获取到的车辆列表", clbn.getGroupVehicleList().size() + "");
                    ChooseCar111.this.mDatas = clbn.getGroupList();
                    try {
                        // The adapter constructor declares IllegalAccessException. If it is
                        // thrown, the stack trace is printed and the ListView keeps no adapter.
                        ChooseCar111.this.mAdapter = new SimpleTreeAdapter<>(ChooseCar111.this.listView, ChooseCar111.this, ChooseCar111.this.mDatas, 10);
                        ChooseCar111.this.listView.setAdapter(ChooseCar111.this.mAdapter);
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
}
