/*
 * Records a cargo load for a vehicle. Tapping the plate field opens a vehicle chooser whose
 * result, request code 10002, fills objectId and the plate text. The user enters material and
 * tonnage and picks a time with a date picker. Confirm posts these with the stored token. Code 0
 * closes the screen with a fade; any other code shows the server's message.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.AddResultBean;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.bellevan.dionline.view.CustomDatePicker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

public class AddActivity extends BaseActivity {

    @BindView(R.id.add_carnum)
    TextView addCarnum;

    @BindView(R.id.add_quxiao)
    TextView add_quexiao;

    @BindView(R.id.dunwei)
    EditText dunwei;
    private CustomDatePicker customDatePicker;

    @BindView(R.id.lurutime)
    TextView luruTime;

    @BindView(R.id.add_queding)
    TextView mAddSure;

    @BindView(R.id.mingcheng)
    EditText mingcheng;
    /**
     * Stays 0 until a vehicle comes back from the chooser, so saving before choosing sends
     * objectID "0".
     */
    private int objectId;
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add);
        // Binding runs after the layout is set so every @BindView field finds its view.
        ButterKnife.bind(this);
        initLoginBackground();
        // The picker is built before the listeners, so the time field already shows the current
        // time and the picker exists by the first tap.
        initDatePicker();
        initOperate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches the one in initOperate. resultCode is not checked, so any
        // returned Intent with extras is used.
        if (requestCode == 10002 && data != null) {
            // Falls back to 0 when the chooser sends no objectId.
            this.objectId = data.getIntExtra("objectId", 0);
            this.addCarnum.setText(data.getStringExtra("licencePlate"));
        }
    }

    private void initOperate() {
        // Reads the stored token, or an empty string when none is saved; it is read once here and
        // reused by every save.
        this.token = (String) SharedPreferencesUtil.getData(getApplicationContext(), "token", "");
        this.addCarnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddActivity.this, ChoseCarNewActivity_NewVersion.class);
                AddActivity.this.startActivityForResult(intent, 10002);
            }
        });
        this.luruTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at whatever time the field currently shows.
                AddActivity.this.customDatePicker.show(AddActivity.this.luruTime.getText().toString());
            }
        });
        this.add_quexiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddActivity.this.finish();
                // Called right after finish so the close animates as a fade, not the default
                // transition.
                AddActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        this.mAddSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddActivity.this.saveRecord();
            }
        });
    }

    private void saveRecord() {
        // Material and tonnage are trimmed, and objectId becomes text through + "". The field
        // holds "yyyy-MM-dd HH:mm", so appending ":00" gives "yyyy-MM-dd HH:mm:00", with the
        // seconds always zero.
        OkHttpUtils.post().url("http://203.0.113.1:8542/app/cargoVehicleLoad/save").addParams("token", this.token).addParams("objectID", this.objectId + "").addParams("materialCategory", this.mingcheng.getText().toString().trim()).addParams("tonnage", this.dunwei.getText().toString().trim()).addParams("registerTime", this.luruTime.getText().toString() + ":00").build().execute(new GenericsCallback<AddResultBean>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showText(AddActivity.this.getApplicationContext(), "请检查网络是否开启");
            }

            @Override
            public void onResponse(AddResultBean response, int id) {
                // A code of 0 means the save succeeded; any other code's msg is shown and the form
                // stays open.
                if (response.getCode() == 0) {
                    ToastUtils.showText(AddActivity.this.getApplicationContext(), "新增成功");
                    AddActivity.this.finish();
                    AddActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    ToastUtils.showText(AddActivity.this.getApplicationContext(), response.getMsg());
                }
            }
        });
    }

    private void initLoginBackground() {
        // Transparent status bar colours need API 21 or later, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw behind a transparent status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initDatePicker() {
        // One formatted "now" serves as the field's first text and as the picker's last argument.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        this.luruTime.setText(now);
        this.customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                AddActivity.this.luruTime.setText(time);
            }
        }, "2010-01-01 00:00", now);
        this.customDatePicker.showSpecificTime(true);
        this.customDatePicker.setIsLoop(true);
    }
}
