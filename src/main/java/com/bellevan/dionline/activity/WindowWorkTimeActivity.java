/*
 * Lets the user pick a vehicle and a time range, posts them to a server endpoint chosen by the
 * stored role, and lists the returned work-time segments with their total. onCreate reads the
 * saved token and role, picks both endpoint URLs, then initView and initPopWindow bind the views
 * and wire their listeners. The query button checks the input, shows a progress dialog and calls
 * getWorkTimeList. Its callback replaces workTimeList and workTimeBean, refreshes WorkTimeAdapter
 * and swaps the query panel for the result list. The vehicle comes either from a chooser activity
 * via onActivityResult or from the CarAdapter list, and both paths set carNo and the plate text.
 * Tapping a result row opens a position screen with that segment's starting coordinates.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.bellevan.dionline.bean.CatsList;
import com.bellevan.dionline.bean.WorkTimeBean;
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

//窗口作业
public class WindowWorkTimeActivity extends BaseActivity {

    private ListView list_window_worktime;
    private ListView listview;
    private TextView tv_speedkm;
    private TextView ed_number;
    String car_textName2;
    /**
     * Server id of the chosen vehicle; it stays 0 until a vehicle is picked, and the query click
     * refuses to run while it is 0.
     */
    private int carNo;
    private TextView tv_strat;
    private TextView tv_end;
    /**
     * Range sent to the server; the time pickers update these together with the label text, so the
     * request matches what is shown.
     */
    private Date startData;
    private Date endData;
    private RelativeLayout rl_totaltime_worktime;
    private TextView tv_total_worktime;

    private String url_getAllCar;
    private String token;
    private LinearLayout ly_pop;
    private Button button_worktime_query;
    private String Url_worktime;
    private List<CatsList.DataBean> carlist = new ArrayList<>();
    private CarAdapter adapter;
    private InputMethodManager imm;
    private String role;
    private SpotsDialog sportdialog;

    /**
     * Backing list of WorkTimeAdapter; the adapter reads this field on every call, so the response
     * handler can replace the reference rather than refill it.
     */
    public List<WorkTimeBean.DataBean> workTimeList = new ArrayList<>();
    /**
     * Last successful response, kept so row clicks can read the vehicle id, plate and per-segment
     * coordinates.
     */
    public WorkTimeBean workTimeBean;
    private WorkTimeAdapter workTimeAdapter;

    private TextView tv_timetop;
    boolean flag = false;
    private FrameLayout frly;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_worktime);
        sportdialog = new SpotsDialog(this);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both values default to an empty string when nothing is stored, so the comparisons below
        // cannot see null.
        token = (String) SharedPreferencesUtil.getData(this, "token", "");
        role = (String) SharedPreferencesUtil.getData(this, "role", "");
        // When role matches none of the four values, both URLs stay null.
        if (role.equals("heke_plantform")) {
            url_getAllCar = "http://203.0.113.1:9415/app/vehicle/getAllVehicle.do";
            Url_worktime = "http://203.0.113.1:9415/app/vehicle/Runtime";
        } else if (role.equals("new_plantform")) {
            url_getAllCar = "http://203.0.113.2:8542/app/vehicle/getAllVehicle.do";
            Url_worktime = "http://203.0.113.3:7289/app/vehicle/Runtime";
        } else if (role.equals("old_plantform")) {
            url_getAllCar = "http://203.0.113.3:7289/vehicle/Tracks";
            Url_worktime = "http://203.0.113.3:7289/vehicle/alarm";
        } else if (role.equals("shaoxin_plantform")) {
            url_getAllCar = "http://203.0.113.4:7288/app/vehicle/getAllVehicle.do";
            Url_worktime = "http://203.0.113.4:7288/app/vehicle/Runtime.do";
        }

        initView();

        initPopWindow();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 122 is acted on, from the chooser started with request code 121; the
        // request code itself is not compared.
        if (resultCode == 122) {
            String vehicleNo = data.getStringExtra("vehicleNum");
            String carIdNo = data.getStringExtra("carNo");
            // An empty plate leaves the previous selection in place. Otherwise the id extra is
            // parsed as an int, so it must hold digits.
            if (!vehicleNo.equals("")) {
                ed_number.setText(vehicleNo);
                car_textName2 = vehicleNo;
                carNo = Integer.parseInt(carIdNo);
            }
        }
    }

    private void initPopWindow() {
        tv_timetop = (TextView) findViewById(R.id.tv_timetop);
        ly_pop = (LinearLayout) findViewById(R.id.ly_pop_worktime);
        ed_number = (TextView) findViewById(R.id.edt_number);
        tv_strat = (TextView) findViewById(R.id.tv_start_worktime);
        tv_end = (TextView) findViewById(R.id.tv_end_worktime);
        button_worktime_query = (Button) findViewById(R.id.button_worktime_query);

        // The default range runs from midnight today to the current moment, shown at minute
        // precision.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startData = calendar.getTime();
        endData = new Date();
        tv_strat.setText(getTime(startData));
        tv_end.setText(getTime(new Date()));

        button_worktime_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and the first failure shows its toast and stops the
                // click.
                if (ed_number.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tv_strat.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "开始时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tv_end.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "结束时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The gap is computed from the label text, not from startData and endData, and
                // counts whole calendar days only. A start at 23:00 and an end at 01:00 three days
                // later give 3. Any gap above 20 days is rejected.
                if (getGapCount(getDate(tv_strat.getText().toString().trim()), (getDate(tv_end.getText().toString().trim()))) > 20) {
                    Toast.makeText(getApplicationContext(), "日期需要在一个月份内", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (carNo == 0) {
                    Toast.makeText(getApplicationContext(), "车牌号为空了!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both response callbacks dismiss this dialog.
                sportdialog.show();
                getWorkTimeList();
                // The response callback calls notifyDataSetChanged on this field, so it is
                // assigned right after the request is queued. A fresh adapter is built for each
                // query.
                workTimeAdapter = new WorkTimeAdapter();
                list_window_worktime.setAdapter(workTimeAdapter);
                list_window_worktime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.putExtra("objectId", workTimeBean.objectId);
                        intent.putExtra("licencePlate", workTimeBean.licencePlate);
                        intent.putExtra("latitude", workTimeBean.getData().get(position).getBeginLat());
                        intent.putExtra("longtitude", workTimeBean.getData().get(position).getBeginLon());
                        intent.setClass(getApplicationContext(), WindowWorkTimePositionActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
        tv_strat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar startDate = Calendar.getInstance();
                // Lower bound of the selectable range. The null upper bound passed to setRangDate
                // leaves the range open toward the future.
                startDate.set(2016, 1, 1, 0, 0);
                TimePickerView pvTime = new TimePickerView.Builder(WindowWorkTimeActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // Keeps the request value and the shown text in step; the text drops
                        // seconds, while the Date keeps what the picker returned.
                        startData = date;
                        tv_strat.setText(getTime(date));
                    }
                })
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startDate, null)
                        .build();
                // The picker always opens at the current time, not at the value chosen before.
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
            }
        });
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar startDate = Calendar.getInstance();
                startDate.set(2016, 1, 1, 0, 0);
                TimePickerView pvTime = new TimePickerView.Builder(WindowWorkTimeActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        endData = date;
                        tv_end.setText(getTime(date));
                    }
                })
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startDate, null)
                        .build();
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
            }
        });
        ed_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WindowWorkTimeActivity.this, TrackPbChooseCarActivity.class);
                // The chosen vehicle comes back through onActivityResult with result code 122.
                startActivityForResult(intent, 121);
            }
        });
    }

    /**
     * Posts the vehicle id, both range ends formatted with seconds, and the token. The outcome is
     * handled only in the callbacks.
     */
    private void getWorkTimeList() {
        OkHttpUtils
                .post()
                .url(Url_worktime)
                .addParams("objectId", carNo + "")
                .addParams("startDate", getTimeFormart(startData))
                .addParams("endDate", getTimeFormart(endData))
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<WorkTimeBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(WorkTimeBean response, int id) {
                        sportdialog.dismiss();
                        // A nonzero code only dismisses the dialog: the old list, total and panel
                        // state stay as they were, and no message is shown.
                        if (response.code == 0) {
                            workTimeBean = response;
                            // Replacing the reference is enough because WorkTimeAdapter reads
                            // workTimeList on each call.
                            workTimeList = response.getData();
                            workTimeAdapter.notifyDataSetChanged();
                            rl_totaltime_worktime.setVisibility(View.VISIBLE);
                            tv_total_worktime.setText(response.getTotalTime());
                            // Hides the query panel so the results fill the screen; the pop icon
                            // in initView toggles it back.
                            ly_pop.setVisibility(View.GONE);
                            list_window_worktime.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                        Toast.makeText(getApplicationContext(), "请检查网络是否开启", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initView() {
        ImageView returnIcon = (ImageView) findViewById(R.id.icon_return_worktime);
        ImageView popIcon = (ImageView) findViewById(R.id.icon_pop_worktime);
        frly = (FrameLayout) findViewById(R.id.title_fly);
        listview = (ListView) findViewById(R.id.listview);
        list_window_worktime = (ListView) findViewById(R.id.list_window_worktime);
        rl_totaltime_worktime = (RelativeLayout) findViewById(R.id.rl_totaltime_worktime);
        tv_total_worktime = (TextView) findViewById(R.id.tv_total_worktime);


        adapter = new CarAdapter();
        listview.setAdapter(adapter);
        // Choosing a row fills the plate text and carNo together, hides the suggestion list and
        // toggles the soft keyboard.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ed_number.setText(carlist.get(position).getLicencePlate());
                carNo = carlist.get(position).getObjectId();
                listview.setVisibility(View.GONE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        returnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        popIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the query panel between shown and gone.
                if (ly_pop.getVisibility() == View.GONE) {
                    ly_pop.setVisibility(View.VISIBLE);
                } else {
                    ly_pop.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Searches vehicles by plate on a fixed endpoint, asking for the first page of at most 30
     * entries and passing 0 for the online and video filters.
     */
    void getCarList(String carName) {
        sportdialog.show();
        OkHttpUtils
                .post()
                .url("http://203.0.113.3:7289/vehicle/List")
                .addParams("licencePlate", carName)
                .addParams("isOnline", "0")
                .addParams("video", "0")
                .addParams("pageSize", "30")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CatsList>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "请检查网络是否开启", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(CatsList response, int id) {
                        sportdialog.dismiss();
                        // A nonzero code shows the server message as a toast.
                        if (response.getCode() != 0) {
                            Toast.makeText(getApplicationContext(), response.getMsg().toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            // An empty result leaves the previous suggestions in place. A
                            // non-empty one replaces the list reference, which CarAdapter reads on
                            // each call.
                            if (response.getData().size() > 0) {
                                carlist.clear();
                                carlist = response.getData();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }


    /**
     * Shows carlist as plate-number rows for the suggestion list, using the position as the item
     * id.
     */
    class CarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carlist.size();
        }

        @Override
        public Object getItem(int position) {
            return carlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row from list_item_car and fills only the plate text.
            View view = View.inflate(getApplicationContext(), R.layout.list_item_car, null);
            TextView tv_carNum = (TextView) view.findViewById(R.id.tv_carNum);
            tv_carNum.setText(carlist.get(position).getLicencePlate());
            return view;
        }
    }

    /**
     * Display format at minute precision, used for the labels that getDate later reads back.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Request format with seconds, used only for the server parameters.
     */
    private String getTimeFormart(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Reads only the leading year-month-day. DateFormat.parse(String) ignores the trailing hours
     * and minutes of a label, and null is returned when the text does not parse.
     */
    public Date getDate(String time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return f.parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 得到两个日期之间的天数间隔
     */
    public static int getGapCount(Date startDate, Date endDate) {
        // Both ends are moved to midnight, so the result counts calendar days, not elapsed 24-hour
        // periods.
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

        // Integer division by 86,400,000 milliseconds truncates toward zero, and an end day before
        // the start day gives a negative count.
        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Shows workTimeList as rows of start time, end time and duration, using the position as the
     * item id.
     */
    class WorkTimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return workTimeList.size();
        }

        @Override
        public Object getItem(int position) {
            return workTimeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getApplicationContext(), R.layout.list_item_worktime, null);
            TextView list_item_start = (TextView) view.findViewById(R.id.list_item_start11);
            TextView list_item_end11 = (TextView) view.findViewById(R.id.list_item_end11);
            TextView list_item_worktime = (TextView) view.findViewById(R.id.list_item_worktime);

            // Start and end come through getters, while duration is read from the field directly.
            // All three are shown as the server sent them.
            list_item_start.setText(workTimeList.get(position).getStartTime());
            list_item_end11.setText(workTimeList.get(position).getEndTime());
            list_item_worktime.setText(workTimeList.get(position).duration);
            return view;
        }
    }

}
