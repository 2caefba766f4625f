/*
 * Lets a personal-account user query a vehicle's per-day mileage over a chosen time span. Tapping
 * the plate field opens MileageChooseCarPersonActivity, whose reply sets ed_number and carNo in
 * onActivityResult. The start and end times default to today's midnight and now, and
 * showTimePicker can change them. The query button validates carNo and the two dates, then
 * getMileageList posts them to one of two endpoints chosen by the saved role. A successful reply
 * replaces mileageList, which MileAgeAdapter renders, and shows the total.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.MileageBean;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.view.MyApplication;
import com.bigkoo.pickerview.TimePickerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import dmax.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/***
 *
 * 个人用户里程查询
 *
 */
public class WindowMileagePersonActivity extends BaseActivity {
    /**
     * Passed to startActivityForResult. onActivityResult recognizes the chooser's reply by
     * RESULT_CODE_CHOOSE_CAR rather than by this value.
     */
    private static final int REQUEST_CODE_CHOOSE_CAR = 1222;
    //MileageChooseCarPersonActivity 选中车辆后的返回码
    private static final int RESULT_CODE_CHOOSE_CAR = 12223;

    /**
     * The query panel. The pop icon toggles it, and a successful query hides it.
     */
    private LinearLayout ly_pop;
    /**
     * ed_number is a TextView that acts as a button opening the car chooser and then shows the
     * chosen plate.
     */
    private TextView ed_number, tv_strat, tv_end;
    private ListView list_window_mileage;
    private RelativeLayout rl_total_mileage;
    private TextView tv_total_mileage;
    private SpotsDialog sportdialog;
    private String token;
    private String role;
    /**
     * Stays 0 until a car is chosen. The query button rejects 0 as "no car".
     */
    private int carNo;//车辆的唯一标识
    /**
     * Both are set in initView before any click can happen, so the picker and the query never see
     * them null.
     */
    private Date startData, endData;
    /**
     * A successful query replaces this list rather than editing it. The adapter reads the field on
     * every call, so reassigning it and then calling notifyDataSetChanged is enough to refresh the
     * rows.
     */
    private List<MileageBean.DataBean> mileageList = new ArrayList<>();
    private MileAgeAdapter mileageAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_mileage1);
        sportdialog = new SpotsDialog(this);
        // Both values default to "" when nothing is saved. token is sent with every query, and
        // role picks the endpoint.
        token = (String) SharedPreferencesUtil.getData(WindowMileagePersonActivity.this, "token", "");
        role = (String) SharedPreferencesUtil.getData(WindowMileagePersonActivity.this, "role", "");
        // Must run after setContentView, because every findViewById in it needs the inflated
        // layout.
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's result code with data is handled. Other returns, such as a back
        // press, leave the current selection unchanged.
        if (resultCode == RESULT_CODE_CHOOSE_CAR && data != null) {
            String vehicleNum = data.getStringExtra("vehicleNum");
            String carNo1 = data.getStringExtra("carNo");
            // An empty plate keeps both the displayed plate and carNo as they were, so the two
            // stay in step.
            if (!vehicleNum.equals("")) {
                ed_number.setText(vehicleNum);
                carNo = Integer.parseInt(carNo1);
            }
        }
    }

    private void initView() {
        ImageView return_icon = (ImageView) findViewById(R.id.icon_return_mileage);
        ImageView pop_icon = (ImageView) findViewById(R.id.icon_pop_mileage);
        ly_pop = (LinearLayout) findViewById(R.id.ly_pop_mileage);
        ed_number = (TextView) findViewById(R.id.edt_number);
        tv_strat = (TextView) findViewById(R.id.tv_start_worktime);
        tv_end = (TextView) findViewById(R.id.tv_end_worktime);
        Button button_query = (Button) findViewById(R.id.button_worktime_query);
        list_window_mileage = (ListView) findViewById(R.id.list_window_mileage);
        rl_total_mileage = (RelativeLayout) findViewById(R.id.rl_total_mileage);
        tv_total_mileage = (TextView) findViewById(R.id.tv_total_mileage);
        // The adapter is attached while the list is empty, so getCount returns 0 and no rows show
        // until a query succeeds.
        mileageAdapter = new MileAgeAdapter();
        list_window_mileage.setAdapter(mileageAdapter);

        //默认查询今天0点到现在
        Calendar calendar = Calendar.getInstance();
        // Clears the time of day for the default range. Opened at 14:35:20, the range runs from
        // 00:00:00 today to 14:35:20, and the labels show 00:00 and 14:35.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startData = calendar.getTime();
        endData = new Date();
        tv_strat.setText(getTime(startData));
        tv_end.setText(getTime(endData));

        return_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowMileagePersonActivity.this.finish();
            }
        });
        pop_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the panel between shown and removed from layout.
                if (ly_pop.getVisibility() == View.GONE) {
                    ly_pop.setVisibility(View.VISIBLE);
                } else {
                    ly_pop.setVisibility(View.GONE);
                }
            }
        });
        //选择车辆
        ed_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser's answer arrives in onActivityResult.
                Intent intent = new Intent();
                intent.setClass(WindowMileagePersonActivity.this, MileageChooseCarPersonActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_CAR);
            }
        });
        tv_strat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(true);
            }
        });
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        });
        button_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failure shows its toast and stops. First, a
                // plate and carNo must be set. Second, the end must not be before the start; equal
                // times pass because before() is strict. Third, the span is rejected when
                // WindowMileageActivity.getGapCount returns more than 20.
                if (ed_number.getText().toString().trim().equals("") || carNo == 0) {
                    Toast.makeText(getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                } else if (endData.before(startData)) {
                    Toast.makeText(getApplicationContext(), "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
                } else if (WindowMileageActivity.getGapCount(startData, endData) > 20) {
                    Toast.makeText(getApplicationContext(), "日期需要在一个月份内", Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog opens before the request, and both callbacks in
                    // getMileageList dismiss it.
                    sportdialog.show();
                    getMileageList();
                }
            }
        });
    }

    /**
     * isStart decides which pair the chosen time goes to: startData and tv_strat, or endData and
     * tv_end. The picker opens on that field's current value. It allows dates from 1 January 2016
     * with no upper limit passed. Calendar months count from 0, so the 0 here means January. The
     * six flags show year, month, day, hour and minute but not seconds, matching the six labels.
     */
    private void showTimePicker(final boolean isStart) {
        Calendar rangeStart = Calendar.getInstance();
        rangeStart.set(2016, 0, 1, 0, 0);
        TimePickerView pvTime = new TimePickerView.Builder(WindowMileagePersonActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Only the chosen pair is updated. The range is checked later by the query button,
                // not here.
                if (isStart) {
                    startData = date;
                    tv_strat.setText(getTime(date));
                } else {
                    endData = date;
                    tv_end.setText(getTime(date));
                }
            }
        }).setCancelText("取消")
                .setSubmitText("确定")
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "")
                .setRangDate(rangeStart, null)
                .build();
        // Preselects the current value so reopening the picker starts where the user left off.
        Calendar selected = Calendar.getInstance();
        selected.setTime(isStart ? startData : endData);
        pvTime.setDate(selected);
        pvTime.show();
    }

    //个人用户里程接口：3.0个人用户平台与绍兴个人用户平台
    private void getMileageList() {
        // Only the exact role string "3.0_user" picks the first URL. Any other value, including
        // the "" default, uses the second.
        String url = role.equals("3.0_user") ? MyApplication.SERVER_3_User_Mileage : MyApplication.SERVER_SX_User_Mileage;
        // carNo goes out as decimal text, so 1234 becomes "1234". Both times use yyyy-MM-dd
        // HH:mm:ss with a 24-hour clock, so 9 PM is sent as 21.
        OkHttpUtils.post().url(url)
                .addParams("objectId", carNo + "")
                .addParams("startTime", getTimeFormart(startData))
                .addParams("endTime", getTimeFormart(endData))
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<MileageBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a request failure the dialog closes and the previous results stay on
                        // screen.
                        sportdialog.dismiss();
                        Toast.makeText(getApplicationContext(), "请检查网络是否开启", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(MileageBean mileagebean, int id) {
                        sportdialog.dismiss();
                        // A code of 0 means success. Any other code leaves the old list and total
                        // in place and only shows a toast.
                        if (mileagebean.code == 0) {
                            // A null data array becomes an empty list so the adapter's size() call
                            // still works and the list simply shows no rows.
                            mileageList = mileagebean.getData() == null ? new ArrayList<MileageBean.DataBean>() : mileagebean.getData();
                            mileageAdapter.notifyDataSetChanged();
                            rl_total_mileage.setVisibility(View.VISIBLE);
                            // Shows the total followed by 公里. The panel then closes so the results
                            // take the screen.
                            tv_total_mileage.setText(mileagebean.getTotalMileage() + "公里");
                            ly_pop.setVisibility(View.GONE);
                            list_window_mileage.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getApplicationContext(), "查询失败，请重新登录", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Produces the second-precision text the server receives, in the device's default time zone. A
     * new formatter is built on every call.
     */
    private String getTimeFormart(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Minute-precision text for the two on-screen labels, matching the picker, which hides
     * seconds.
     */
    private String getTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * Reads the enclosing activity's mileageList directly. Its count and rows always follow the
     * list's current reference.
     */
    class MileAgeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mileageList.size();
        }

        @Override
        public Object getItem(int i) {
            return mileageList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // A row's id is simply its position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A new row is inflated on every call, so nothing from a previously shown item carries
            // over into it.
            view = View.inflate(getApplicationContext(), R.layout.list_item_mileage, null);
            TextView tv1 = (TextView) view.findViewById(R.id.list_item_date);
            TextView tv2 = (TextView) view.findViewById(R.id.list_item_milage);
            // The date is shown as its string form. The mileage is shown followed by 公里.
            tv1.setText(mileageList.get(i).getDate() + "");
            tv2.setText(mileageList.get(i).getMileage() + "公里");
            return view;
        }
    }
}
