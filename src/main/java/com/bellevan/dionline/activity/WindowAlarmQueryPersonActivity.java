/*
 * Lets the user pick a vehicle and a time range, then fetches that vehicle's alarm records from a
 * server and lists them. Each row can open a map of where its alarm happened. onCreate reads the
 * saved token and role, wires the views and sets a default range from today's midnight to now.
 * Tapping the plate field opens a vehicle picker, and onActivityResult puts the returned plate and
 * carNo into this screen. The query button checks those values and the time range, then
 * getAlarmQueryList posts the request. startData and endData are what the server receives; the two
 * time text views only display them.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.AlarmQueryBeanPerson;
import com.bellevan.dionline.bean.CarListBean_New;
import com.bellevan.dionline.bean.CatsList;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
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

public class WindowAlarmQueryPersonActivity extends BaseActivity {
    private FrameLayout frly;
    private InputMethodManager imm;
    private String token;
    private String role;
    /**
     * Vehicle id sent as objectId. It stays 0 until the picker returns a value, and the query
     * button treats 0 as no vehicle chosen.
     */
    private int carNo;
    private SpotsDialog sportdialog;
    private LinearLayout ly_pop;

    private TextView ed_number;
    private TextView tv_strat;
    private TextView tv_end;
    private Date startData;
    private Date endData;
    private Button button_worktime_query;
    private String Url_alarm;
    private ListView list_window_worktime;

    private TextView tv_speedkm ;
    private TextView tv_timetop ;
    private String alarmCarNum ;
    private String licencePlate;
    /**
     * Each response replaces this list. The adapter reads it directly by position, so it must be
     * assigned before a new adapter is attached.
     */
    public List<AlarmQueryBeanPerson.DataBean>  alarmQueryList = new ArrayList<>();
    private AlarmQueryAdapter alarmQueryAdapter;
    private String Url_HisGps;
    private ListView listview;
    private TextView tv_total_worktime;
    private RelativeLayout rl_totaltime_worktime;
    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>();
    private List<CatsList.DataBean> carlist_old=new ArrayList<CatsList.DataBean>();
    private List<CatsList.DataBean> carlisttem_old=new ArrayList<CatsList.DataBean>();
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>();
    boolean flag=false;
    String car_textName1;
    String car_textName2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_alarmqueryperson);
        sportdialog=new SpotsDialog(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The empty-string defaults mean a missing token or role is read as "" rather than null,
        // so role.equals in getAlarmQueryList still works.
        token=(String) SharedPreferencesUtil.getData(WindowAlarmQueryPersonActivity.this,"token","");
        role=(String) SharedPreferencesUtil.getData(WindowAlarmQueryPersonActivity.this,"role","");
        role = (String) SharedPreferencesUtil.getData(WindowAlarmQueryPersonActivity.this,"role","");
        initView();
        initPopWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker started with this request code is handled. A null result leaves the
        // current plate and carNo as they were.
        if (requestCode==12225 && data != null){
            String car_numbercheck=data.getStringExtra("vehicleNum");
            String carNum=data.getStringExtra("carNo");
            // An empty plate keeps the previous selection. Otherwise carNo is parsed from the
            // carNo extra, and Integer.parseInt throws NumberFormatException if that text is not
            // an integer.
            if (!car_numbercheck.equals("")) {
                ed_number.setText(car_numbercheck);
                car_textName2 = car_numbercheck;
                this.carNo=Integer.parseInt(carNum);
            }
        }
    }

    private void initPopWindow() {
        tv_timetop=(TextView) findViewById(R.id.tv_timetop);
        ly_pop=(LinearLayout) findViewById(R.id.ly_pop_worktime);
        ed_number=(TextView) findViewById(R.id.edt_number);
        /**
         * 日历显示时间的text
         */

        tv_strat=(TextView) findViewById(R.id.tv_start_worktime);
        tv_end=(TextView) findViewById(R.id.tv_end_worktime);
        button_worktime_query=(Button) findViewById(R.id.button_worktime_query);
        // The default range is today from midnight to now. For example, opening the screen at
        // 14:30 gives 00:00:00 to 14:30 plus the current seconds.
        Calendar cal_1=Calendar.getInstance();//获取当前日期
        cal_1.setTime(new Date());
        cal_1.set(Calendar.HOUR_OF_DAY, 0);
        cal_1.set(Calendar.MINUTE, 0);
        cal_1.set(Calendar.SECOND, 0);
        startData = cal_1.getTime();

        endData= new Date();
        /**
         * 开始和结束显示时间设置
         */

        tv_strat.setText(getTime(startData));
        tv_end.setText(getTime(new Date()));
        /**
         * 查询按钮
         */
        button_worktime_query.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, which shows its toast.
                // The request is sent only when every check passes.
                if (ed_number.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                } else if (tv_strat.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "开始时间不能为空", Toast.LENGTH_SHORT).show();

                } else if (tv_end.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "结束时间不能为空", Toast.LENGTH_SHORT).show();
                } else if (getGapCount(getDate(tv_strat.getText().toString().trim()), getDate(tv_end.getText().toString().trim())) > 20) {
                    Toast.makeText(getApplicationContext(), "日期需要在一个月份内", Toast.LENGTH_SHORT).show();
                } else if (carNo == 0) {
                    Toast.makeText(getApplicationContext(), "车牌号为空了!", Toast.LENGTH_SHORT).show();
                } else {
                    getAlarmQueryList();
                }
            }
        });

        /**
         * 开始日期时间选择器
         */
        tv_strat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker's earliest selectable time is fixed here, and null as the end sets no
                // upper limit. setDate below opens the picker at the current time.
                Calendar startDate = Calendar.getInstance();
                startDate.set(2016, 1, 1, 0, 0);
                // 时间选择器
                TimePickerView startpvTime = new TimePickerView.Builder(WindowAlarmQueryPersonActivity.this, new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // A confirmed selection updates both the Date that is sent and the
                        // displayed text. Cancelling the picker leaves both unchanged.
                        startData = date;
                        tv_strat.setText(getTime(date));

                    }
                }).setCancelText("取消").setSubmitText("确定").setType(new boolean[]{true, true, true, true, true, false}).setLabel("年", "月", "日", "时", "分", "").setRangDate(startDate, null)
                        .build();
                startpvTime.setDate(Calendar.getInstance());
                startpvTime.show();

            }


        });
        /**
         * 结束日期时间选择器
         */
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar startDate = Calendar.getInstance();
                startDate.set(2016, 1, 1, 0, 0);
                // 时间选择器
                TimePickerView startpvTime = new TimePickerView.Builder(WindowAlarmQueryPersonActivity.this, new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Same as the start picker, but it updates endData and the end text.
                        endData = date;
                        tv_end.setText(getTime(date));

                    }
                }).setCancelText("取消").setSubmitText("确定").setType(new boolean[]{true, true, true, true, true, false}).setLabel("年", "月", "日", "时", "分", "").setRangDate(startDate, null)
                        .build();
                startpvTime.setDate(Calendar.getInstance());
                startpvTime.show();

            }


        });
        // Tapping the plate field opens the vehicle picker. Its result comes back to
        // onActivityResult under request code 12225.
        ed_number.setOnClickListener(new TextView.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(WindowAlarmQueryPersonActivity.this, LiChengCarPersonActivity.class);
                startActivityForResult(i,12225);
            }
        });
    }

    private void getAlarmQueryList() {
        // The role picks one of two server endpoints. Any role other than this exact string uses
        // the second one.
        if (role.equals("3.0_user")) {
            Url_alarm = "http://203.0.113.10:8542/app/vehicleUserApp/vehicle/getAlarmList.do";
        } else {
            Url_alarm = "http://203.0.113.11:7288/app/vehicleUserApp/vehicle/getAlarmList.do";
        }
        // Only the first page of up to 30 alarms is requested. Times are sent in the same
        // yyyy-MM-dd HH:mm:ss form that is displayed.
        OkHttpUtils
                .post()
                .url(Url_alarm)
                .addParams("objectId",carNo+"")
                .addParams("startTime",getTimeFormart(startData))
                .addParams("endTime",getTimeFormart(endData))
                .addParams("pageSize","30")
                .addParams("pageIndex","1")
                .addParams("token",token)
                .build()
                .execute(new GenericsCallback<AlarmQueryBeanPerson>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(AlarmQueryBeanPerson response, int id) {

                        // The vehicle id and plate from the response are stored for the row click
                        // handler, which passes them on to the map screen.
                        alarmCarNum = response.getObjectId();
                        licencePlate =response.getLicencePlate();
                        alarmQueryList = response.getData();
                        // Every response attaches a new adapter instead of notifying an existing
                        // one. The list therefore always shows the latest alarmQueryList.
                        AlarmQueryAdapter adapter=new AlarmQueryAdapter();
                        list_window_worktime.setAdapter(adapter);
                        Log.e("dionline", alarmQueryList.size()+"报警个数");
                    }
                });
    }


    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.icon_return_alarmquery);
        ImageView pop=(ImageView) findViewById(R.id.icon_pop_alarmquery);
        frly=(FrameLayout)findViewById(R.id.title_fly);

        list_window_worktime = (ListView) findViewById(R.id.list_window_worktime);
        rl_totaltime_worktime = (RelativeLayout) findViewById(R.id.rl_totaltime_worktime);
        tv_total_worktime = (TextView) findViewById(R.id.tv_total_worktime);

        back.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v) {
                WindowAlarmQueryPersonActivity.this.finish();
            }
        });

    }


    /**
     * Adapter over the outer alarmQueryList. getView inflates every row afresh and does not reuse
     * convertView.
     */
    class AlarmQueryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return alarmQueryList.size();
        }

        @Override
        public Object getItem(int position) {
            return alarmQueryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getApplicationContext(), R.layout.list_item_alarmquery,null);
            TextView startTime_start = (TextView) view.findViewById(R.id.list_item_start11);
            TextView startTime_end = (TextView) view.findViewById(R.id.list_item_end11);
            TextView alarmSpeed = (TextView) view.findViewById(R.id.alarm_speed);
            TextView alarmPosition = (TextView) view.findViewById(R.id.alarm_position);
            startTime_start.setText("超速报警");
            startTime_end.setText(alarmQueryList.get(position).getStartTime());
            alarmSpeed.setText(alarmQueryList.get(position).getMaxSpeed()+"km/s");
            // Clicking the position cell sends this row's coordinates, plus the shared objectId
            // and plate, to WindowAlarmQueryPositionActivity. position is final so the listener
            // can read this row's index later.
            alarmPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("objectId",alarmCarNum);
                    intent.putExtra("licencePlate",licencePlate);
                    intent.putExtra("latitude",alarmQueryList.get(position).getLatitude());
                    intent.putExtra("longtitude",alarmQueryList.get(position).getLongitude());
                    intent.setClass(getApplicationContext(),WindowAlarmQueryPositionActivity.class);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * 将日期格式化为时间字符串
     */
        private String getTime(Date date) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.format(date);
        }

    /**
     * Same pattern as getTime, used here for the values sent to the server.
     */
    private String getTimeFormart(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Parses only the leading yyyy-MM-dd part. SimpleDateFormat.parse(String) ignores any trailing
     * text, so "yyyy-MM-dd HH:mm:ss" input gives midnight of that day. Returns null when parsing
     * fails.
     */
    public Date getDate(String time) { // 将String类型日期转换为Date类型日期
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.parse(time);
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Both dates are cut back to midnight before subtracting, so the result counts day boundaries,
     * not elapsed hours. For example, the 3rd at 23:00 to the 4th at 01:00 gives 1. An end date
     * before the start date gives a negative number.
     */
    public static int getGapCount(Date startDate, Date endDate) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime()
                .getTime()) / (1000 * 60 * 60 * 24));
    }


}
