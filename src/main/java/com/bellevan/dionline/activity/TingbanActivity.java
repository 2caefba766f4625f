/*
 * Lets the user look up vehicles by a typed plate number and set a chosen vehicle's stop state on
 * a server. onCreate binds the views, wires the back, search and keyboard-search actions, and
 * picks a pair of server endpoints from the "role" value saved in shared preferences. getData
 * posts the token and the current carNum to the lookup endpoint and swaps the result into
 * listData, which the anonymous adapter reads on every call. Each row's button opens a confirm
 * dialog whose confirm action calls setBan, which posts that row's ObjectID and, on success,
 * reruns getData so the list shows the new state.
 */
package com.bellevan.dionline.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.AddResultBean;
import com.bellevan.dionline.bean.TingbanListBean;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.bellevan.dionline.view.CustomDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

import okhttp3.Call;

public class TingbanActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Mirrors the search box text, updated by the text watcher on every change; getData reads this
     * rather than the EditText, and an empty value stops the query.
     */
    public String carNum="";
    @BindView(R.id.tv_add)
    TextView tv_search;
    @BindView(R.id.tb_list)
    ListView tb_list;
    @BindView(R.id.icon_return_load)
    ImageView backImg;
    @BindView(R.id.ed_search)
    EditText ed_search;
    /**
     * Lookup and set-state endpoint URLs, assigned together in onCreate by role; both stay null
     * when the role matches none of the five listed values.
     */
    private String Url_Sever;
    private String Url_Sever_set;
    /**
     * Holds the most recently shown confirm dialog; each row button click replaces it.
     */
    private CustomDialog dialog;
    private SpotsDialog sportdialog;
    private String token;
    /**
     * Backing list for the adapter; getData replaces the reference rather than filling it, which
     * still works because the adapter reads this field afresh in each of its methods.
     */
    private ArrayList<TingbanListBean.DataBean> listData=new ArrayList<>();
    /**
     * Row count and contents come straight from listData, so calling notifyDataSetChanged after
     * reassigning listData is enough to redraw the list.
     */
    private BaseAdapter adapter=new BaseAdapter() {
        private LayoutInflater mInflater;
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int i) {
            return listData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Created on the first row request and kept for all later rows.
            if (mInflater==null){
                mInflater = LayoutInflater.from(TingbanActivity.this);
            }
            // A recycled row view is reused and only a missing one is inflated; its child views
            // are looked up again and all three texts overwritten, so no text from an earlier
            // position survives.
            if (view==null){
               view = mInflater.inflate(R.layout.item_listview_tingban, null);
            }
            TingbanListBean.DataBean bean = listData.get(i);
            TextView tv_carnum = (TextView) view.findViewById(R.id.tv_carNum);
            TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
            TextView tv_company = (TextView) view.findViewById(R.id.tv_company);
            Button bt_tan= (Button) view.findViewById(R.id.bt_tan);
            tv_carnum.setText(bean.getVehicleNum());
            tv_state.setText(bean.getStopStateStr());
            tv_company.setText(bean.getHoldName());
            // Captured as a final local so each listener keeps the id of the row it was made for;
            // rebinding a recycled view installs a new listener with the new row's id.
            final int ObjectID = bean.getObjectID();
            bt_tan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 这里调用我们的CustomDialog
                    CustomDialog.Builder builder = new CustomDialog.Builder(TingbanActivity.this);
                    // The negative-button slot carries the confirm action that dismisses and calls
                    // setBan, while the positive slot only dismisses and logs the id.
                    builder.setTitle("操作提示").setMessage("确定设置车辆停班状态吗？")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    setBan(ObjectID);
                                }
                            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Log.e("Activity",""+ObjectID);
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }
            });
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tingban);
        // Must run after setContentView so the bound fields find their views; the listeners set
        // below use those fields.
        ButterKnife.bind(this);
        // One progress dialog shared by both requests, shown before each post and dismissed in
        // both the error and response callbacks.
        sportdialog=new SpotsDialog(this);
        //返回
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //查询
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        ed_search.setOnEditorActionListener(this);
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Replaced with the full current text on every edit, so carNum always matches the
                // box.
                carNum=charSequence.toString();
                Log.e("TingbanActivity",charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //判断地址
        String role = (String) SharedPreferencesUtil.getData(getApplicationContext(), "role", "");
        token = (String) SharedPreferencesUtil.getData(getApplicationContext(), "token", "");
        // Each known role selects its own host and port; old_plantform uses paths without the app
        // prefix and the .do suffix.
        if (role.equals("heke_plantform")){
            Url_Sever ="http://203.0.113.1:9415/app/vehicle/getStopSetInfoByVehicleNum.do";
            Url_Sever_set ="http://203.0.113.1:9415/app/vehicle/setVehicleStopStateByObjectID.do";
        }else if (role.equals("new_plantform")){
            Url_Sever = "http://203.0.113.2:8542/app/vehicle/getStopSetInfoByVehicleNum.do";
            Url_Sever_set ="http://203.0.113.2:8542/app/vehicle/setVehicleStopStateByObjectID.do";
        }else if (role.equals("old_plantform")){
            Url_Sever = "http://203.0.113.3:7289/vehicle/getStopSetInfoByVehicleNum";
            Url_Sever_set ="http://203.0.113.3:7289/vehicle/setVehicleStopStateByObjectID";
        }else if (role.equals("wuhu_plantform")){
            Url_Sever = "http://203.0.113.4:3003/app/vehicle/getStopSetInfoByVehicleNum.do";
            Url_Sever_set ="http://203.0.113.4:3003/app/vehicle/setVehicleStopStateByObjectID.do";
        }else if (role.equals("shaoxin_plantform")){
            Url_Sever = "http://203.0.113.5:7288/app/vehicle/getStopSetInfoByVehicleNum.do";
            Url_Sever_set ="http://203.0.113.5:7288/app/vehicle/setVehicleStopStateByObjectID.do";
        }
        tb_list.setAdapter(adapter);
    }

    /**
     * Returns early with a toast when carNum is empty, so no dialog is shown and no request sent.
     * Otherwise it hides the soft keyboard, shows the progress dialog and posts token and
     * vehicleNum; the JSON reply is parsed into a TingbanListBean.
     */
    public void getData() {
        Log.e("TingbanActivity", "getData");
        if (carNum.equals("")){
            ToastUtils.showText(getApplicationContext(),"关键字不能为空");
            return;
        }
        InputMethodManager imm = (InputMethodManager) ed_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the currently focused view, so a focused view is expected when
        // this runs.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        sportdialog.show();
        OkHttpUtils.post().url(Url_Sever)
                .addParams("token",token)
                .addParams("vehicleNum",carNum)
                .build()
                .execute(new GenericsCallback<TingbanListBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        sportdialog.dismiss();
                        ToastUtils.showText(getApplicationContext(),"网络异常");
                    }

                    @Override
                    public void onResponse(TingbanListBean response, int i) {
                        sportdialog.dismiss();
                        if (response != null)
                        {
                            // Only code 0 updates the list; any other code, or a null reply, just
                            // closes the progress dialog without a message.
                            if (response.getCode()==0){
                                if (response.getData().size()>=0)
                                {
                                    // The reply's list replaces listData whole, so an empty result
                                    // clears the rows shown.
                                    listData= (ArrayList<TingbanListBean.DataBean>) response.getData();
                                    adapter.notifyDataSetChanged();
                                }else{
                                    ToastUtils.showText(getApplicationContext(),"无数据！");
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the soft keyboard's search action starts a query; returning true consumes it, while
        // other actions return false and get the default handling.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) ed_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getData();
            return true;
        }
        return false;
    }

    /**
     * Posts objectID as a string with the token to the set-state endpoint. On code 0 it toasts and
     * calls getData again, rerunning the lookup with the current carNum so the row shows the new
     * state; any other code toasts the server's msg.
     */
    public void setBan(final int objectID) {
        sportdialog.show();
        OkHttpUtils.post().url(Url_Sever_set)
                .addParams("token",token)
                .addParams("objectID",String.valueOf(objectID))
                .build()
                .execute(new GenericsCallback<AddResultBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        sportdialog.dismiss();
                        ToastUtils.showText(TingbanActivity.this,"网络异常");
                    }

                    @Override
                    public void onResponse(AddResultBean response, int i) {
                        sportdialog.dismiss();
                        if (response!=null){
                            if (response.getCode()==0){
                                ToastUtils.showText(TingbanActivity.this,"设置成功");
                                getData();
                            }else{
                                ToastUtils.showText(TingbanActivity.this,""+response.getMsg());
                            }
                        }
                    }
                });
    }
}
