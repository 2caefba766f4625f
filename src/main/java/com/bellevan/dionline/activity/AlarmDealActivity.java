/*
 * Submits how an alarm was handled. The alarm's identity (user, vehicle, colour, timer id) comes
 * from Intent extras. The server address is chosen from the stored role. Four option views each
 * set a numeric deal code and highlight themselves while greying the others. Confirm posts the
 * code, the typed content and the token. Code 0 closes the screen; any other code shows the
 * server's message.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.AddResultBean;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import okhttp3.Call;

public class AlarmDealActivity extends BaseActivity {
    /**
     * This is the default address. initView swaps it by role, and any unrecognised role keeps it.
     */
    private String Url_Sever = "http://203.0.113.1:8542/app/alarm/dealAlarm";
    private String alarmTimerID;
    private String color;
    private String dealContent;
    private String dealType;
    private String dealUser;
    private EditText et_content;
    private LinearLayout icon_return;
    private String role;
    private String token;
    private TextView tv_dxjg;
    private TextView tv_fgld;
    private TextView tv_jjzd;
    private TextView tv_sure;
    private TextView tv_zgbm;
    private String vehicleNum;
    private int bj = 0;
    /**
     * The defaults match the first option (label and code 1), so confirming without tapping an
     * option sends code 1. Only IntType goes to the server; type is just a label.
     */
    private String type = "语音短信通知";
    private int IntType = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmdeal);
        initView();
    }

    private void alarmdeal() {
        // The content is read from the text box at submit time, so it includes what the user
        // typed. IntType is sent as its decimal text.
        OkHttpUtils.post().url(this.Url_Sever).addParams("dealUser", this.dealUser).addParams("vehicleNum", this.vehicleNum).addParams("color", this.color).addParams("alarmTimerID", this.alarmTimerID).addParams("dealContent", this.et_content.getText().toString() + "").addParams("dealType", this.IntType + "").addParams("token", this.token).build().execute(new GenericsCallback<AddResultBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showText(AlarmDealActivity.this, "请检查网络是否开启");
            }

            @Override
            public void onResponse(AddResultBean response, int id) {
                // Code 0 closes the screen; otherwise the message is shown and the user can retry.
                if (response.getCode() == 0) {
                    AlarmDealActivity.this.finish();
                } else {
                    ToastUtils.showText(AlarmDealActivity.this, response.getMsg());
                }
            }
        });
    }

    private void getIntentData() {
        // Captured when the screen is built, so this is the box's initial text, not later typing.
        this.dealContent = this.et_content.getText().toString();
        this.token = (String) SharedPreferencesUtil.getData(getApplicationContext(), "token", "");
        Intent intent = getIntent();
        // Each getStringExtra yields null for a missing extra, and that null is what addParams
        // then receives.
        this.dealUser = intent.getStringExtra("dealUser");
        this.vehicleNum = intent.getStringExtra("vehicleNum");
        this.color = intent.getStringExtra("color");
        this.alarmTimerID = intent.getStringExtra("alarmTimerID");
        // The incoming dealType is stored, but the request sends IntType instead.
        this.dealType = intent.getStringExtra("dealType");
    }

    private void initView() {
        this.tv_dxjg = (TextView) findViewById(R.id.tv_dxtz);
        this.tv_fgld = (TextView) findViewById(R.id.fgld);
        this.tv_jjzd = (TextView) findViewById(R.id.tv_jjzd);
        this.tv_zgbm = (TextView) findViewById(R.id.tv_zgbm);
        this.et_content = (EditText) findViewById(R.id.et_content);
        this.tv_sure = (TextView) findViewById(R.id.tv_event_sure);
        // With no stored role the default "" matches none of the three branches, so Url_Sever
        // stays unchanged.
        this.role = (String) SharedPreferencesUtil.getData(getApplicationContext(), "role", "");
        if (this.role.equals("heke_plantform")) {
            this.Url_Sever = "http://203.0.113.2:9415/app/alarm/dealAlarm";
        } else if (this.role.equals("new_plantform")) {
            this.Url_Sever = "http://203.0.113.1:8542/app/alarm/dealAlarm";
        } else if (this.role.equals("old_plantform")) {
            this.Url_Sever = "http://203.0.113.3:7289/vehicle/alarm/dealAlarm";
        }
        this.icon_return = (LinearLayout) findViewById(R.id.icon_return1);
        this.icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmDealActivity.this.finish();
            }
        });
        // Each of the four listeners follows the same pattern. The codes are: tv_dxjg 1, tv_fgld
        // 2, tv_zgbm 3, tv_jjzd 4. The chosen view turns google_blue and the other three turn
        // alarm_gray, so exactly one looks selected.
        this.tv_dxjg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmDealActivity.this.type = "语音短信通知";
                AlarmDealActivity.this.IntType = 1;
                AlarmDealActivity.this.tv_dxjg.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.google_blue));
                AlarmDealActivity.this.tv_fgld.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
                AlarmDealActivity.this.tv_jjzd.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
                AlarmDealActivity.this.tv_zgbm.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
            }
        });
        this.tv_fgld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmDealActivity.this.type = "上告分管领导并短信警告";
                AlarmDealActivity.this.IntType = 2;
                AlarmDealActivity.this.tv_dxjg.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
                AlarmDealActivity.this.tv_fgld.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.google_blue));
                AlarmDealActivity.this.tv_jjzd.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
                AlarmDealActivity.this.tv_zgbm.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
            }
        });
        this.tv_jjzd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmDealActivity.this.type = "紧急制动";
                AlarmDealActivity.this.IntType = 4;
                AlarmDealActivity.this.tv_dxjg.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
                AlarmDealActivity.this.tv_fgld.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
                AlarmDealActivity.this.tv_jjzd.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.google_blue));
                AlarmDealActivity.this.tv_zgbm.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
            }
        });
        this.tv_zgbm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmDealActivity.this.type = "上告主管部门并短信警告";
                AlarmDealActivity.this.IntType = 3;
                AlarmDealActivity.this.tv_dxjg.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
                AlarmDealActivity.this.tv_fgld.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
                AlarmDealActivity.this.tv_jjzd.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.alarm_gray));
                AlarmDealActivity.this.tv_zgbm.setBackgroundColor(AlarmDealActivity.this.getResources().getColor(R.color.google_blue));
            }
        });
        // Must run after et_content is looked up, because it reads that view's text.
        getIntentData();
        this.tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmDealActivity.this.alarmdeal();
            }
        });
    }
}
