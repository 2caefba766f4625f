/*
 * Queries a vehicle's alarm records over a chosen time range and lists them, with each row able to
 * open a position screen. onCreate picks the vehicle-list and alarm endpoints from the stored
 * role, then wires the views. The plate field fills a dropdown from the server, and typing filters
 * that dropdown locally. Picking a row stores the vehicle's objectId in carNo, which the query
 * button later sends along with startData and endData. The lists fetched from the server, the
 * filtered copies and the adapters share fields, and each adapter reads its list field on every
 * call, so replacing a list and notifying or resetting the adapter is how new data reaches the
 * screen.
 */
package com.bellevan.dionline.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.AlarmQueryBean;
import com.bellevan.dionline.bean.CarListBean_New;
import com.bellevan.dionline.bean.CatsList;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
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
import okhttp3.Request;

/**
 * Everything runs on the UI thread; the network callbacks write the list fields, and the adapters
 * read them.
 */
public class WindowAlarmQueryActivity extends BaseActivity {


    /**
     * objectId of the vehicle picked from the dropdown; it stays 0 until a row is clicked, and the
     * query button refuses to run while it is 0.
     */
    private int carNo;
    /**
     * Full vehicle list for every role except old_plantform; CarAdapter shows it and loadData
     * filters it into carListTem.
     */
    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>();
    /**
     * Vehicle list for old_plantform as returned by getCarList; loadData filters it into
     * carlisttem_old.
     */
    private List<CatsList.DataBean> carlist_old = new ArrayList<>();
    private List<CatsList.DataBean> carlisttem_old = new ArrayList<>();
    private CarAdapter adapter;
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>();
    private AlarmQueryAdapter alarmQueryAdapter;
    private RelativeLayout rl_totaltime_worktime;
    private ListView listview;
    private EditText ed_number;
    private ListView list_window_worktime;
    private LinearLayout ly_pop;
    private TextView tv_strat;
    private TextView tv_end;
    private Button button_worktime_query;
    private FrameLayout frly;
    private String token;
    private InputMethodManager imm;
    /**
     * Vehicle-list endpoint for the current role; getAllCarListNew posts to it.
     */
    private String Url_GJHF;
    //请求数据的起始时间（默认每天0点）
    private Date startData;
    //请求数据的结束时间（默认当前时间）
    private Date endData;

    private TextView tv_total_worktime;
    /**
     * Alarm-list endpoint for the current role, used by getAlarmQueryList; it stays null if the
     * role matches none of the branches in onCreate.
     */
    private String Url_alarm;
    private String role;
    /**
     * Replaced as a whole by each successful alarm response; AlarmQueryAdapter reads this field on
     * every call, so a new list shows after notifyDataSetChanged.
     */
    public List<AlarmQueryBean.DataBean> alarmQueryList = new ArrayList<>();
    /**
     * objectId and plate echoed by the last successful alarm response, passed on when a result
     * row's position is opened.
     */
    private int alarmCarNum;
    private String licencePlate;
    private TextView tv_timetop;
    private TextView tv_speedkm;
    private SpotsDialog sportdialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_alarmquery);
        sportdialog = new SpotsDialog(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both values are read with an empty-string default, so a missing role matches none of the
        // branches below and leaves both URLs unset.
        token = (String) SharedPreferencesUtil.getData(this, "token", "");
        role = (String) SharedPreferencesUtil.getData(this,"role","");
        // Each role chooses its own vehicle-list URL; three of the roles share one alarm URL, and
        // old_plantform uses a different host and path for both.
        if (role.equals("heke_plantform")){
            Url_GJHF = "http://203.0.113.1:9415/app/vehicle/getAllVehicle.do";
            Url_alarm = "http://203.0.113.2:7288/vehicle/getAlarmList";
        }else if (role.equals("new_plantform")){
            Url_GJHF = "http://203.0.113.3:8542/app/vehicle/getAllVehicle.do";
            Url_alarm = "http://203.0.113.2:7288/vehicle/getAlarmList";
        }else if (role.equals("old_plantform")){
            Url_GJHF = "http://203.0.113.4:7289/vehicle/Tracks";
            Url_alarm = "http://203.0.113.4:7289/vehicle/alarm";
        }else if (role.equals("shaoxin_plantform")){
            Url_GJHF = "http://203.0.113.2:7288/app/vehicle/getAllVehicle.do";
            Url_alarm = "http://203.0.113.2:7288/vehicle/getAlarmList";
        }
        // initView must run first, because listeners set in initPopWindow use listview and
        // list_window_worktime, which initView looks up.
        initView();
        initPopWindow();
    }

    String car_textName1;
    String car_textName2;
    boolean flag = false;

    //初始化pop下边显示
    private void initPopWindow() {
        // Looks up the query panel's views and sets the default range, from today's midnight to
        // now.
        tv_timetop = (TextView) findViewById(R.id.tv_timetop);
        ly_pop = (LinearLayout) findViewById(R.id.ly_pop_worktime);
        ed_number = (EditText) findViewById(R.id.edt_number);
        tv_strat = (TextView) findViewById(R.id.tv_start_worktime);
        tv_end = (TextView) findViewById(R.id.tv_end_worktime);
        button_worktime_query = (Button) findViewById(R.id.button_worktime_query);
        Calendar calendars = Calendar.getInstance();
        calendars.setTime(new Date());
        calendars.set(Calendar.HOUR_OF_DAY, 0);
        calendars.set(Calendar.MINUTE, 0);
        calendars.set(Calendar.SECOND, 0);
        startData = calendars.getTime();
        // endData is the moment of loading, and the end label shows the same moment formatted.
        endData = new Date();
        tv_strat.setText(getTime(startData));
        tv_end.setText(getTime(new Date()));

        // The checks run in order: plate text, start text, end text, day gap, then a picked
        // vehicle. Only when all pass is the request sent.
        button_worktime_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ed_number.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                } else if (tv_strat.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "开始时间不能为空", Toast.LENGTH_SHORT).show();
                } else if (tv_end.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "结束时间不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Both labels are parsed by getDate, which keeps only the date, so the gap
                    // counts whole calendar days. A start on day N and an end on day N+21 gives 21
                    // and is rejected; an end before the start gives a negative count, which
                    // passes this check.
                    int gapCount = getGapCount(getDate(tv_strat.getText().toString().trim()), getDate(tv_end.getText().toString().trim()));
                    if (gapCount > 20) {
                        Toast.makeText(getApplicationContext(), "日期需要在一个月份内", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Text in the plate field is not enough; carNo is set only by clicking a
                    // dropdown row.
                    if (carNo == 0) {
                        Toast.makeText(getApplicationContext(), "车牌号为空了!", Toast.LENGTH_SHORT).show();
                    } else {
                        // getAlarmQueryList only queues the request, and its response handler
                        // calls notifyDataSetChanged on alarmQueryAdapter, so the adapter assigned
                        // just after it must be in place before the answer arrives.
                        sportdialog.show();
                        getAlarmQueryList();
                        alarmQueryAdapter = new AlarmQueryAdapter();
                        list_window_worktime.setAdapter(alarmQueryAdapter);
                    }
                }
            }
        });

        tv_strat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar startDate = Calendar.getInstance();
                // Sets the earliest moment the picker allows; setRangDate gets no upper bound, so
                // no latest date is set.
                startDate.set(2016, 1, 1, 0, 0);

                // The picker shows year, month, day, hour and minute, with no seconds column. The
                // chosen Date goes into startData for the request and, formatted, into the label
                // used by the validation.
                TimePickerView pvTime = new TimePickerView.Builder(WindowAlarmQueryActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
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
                // The picker opens on the current time, not on the date already chosen.
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
            }
        });


        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar startDate = Calendar.getInstance();
                startDate.set(2016, 1, 1, 0, 0);


                // Same picker setup as the start field, but the choice goes to endData and the end
                // label.
                TimePickerView pvTime = new TimePickerView.Builder(WindowAlarmQueryActivity.this, new TimePickerView.OnTimeSelectListener() {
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

        // On gaining focus the dropdown is shown and refilled. new_plantform and shaoxin_plantform
        // fetch all vehicles with an empty plate filter; old_plantform asks the server for plates
        // matching the current text; heke_plantform fetches nothing here.
        ed_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listview.setVisibility(View.VISIBLE);
                    if (role.equals("heke_plantform")) {

                    } else {
                        if (role.equals("new_plantform")) {  //新平台
                            getAllCarListNew(""); // 车牌号为空
                        } else if (role.equals("old_plantform")) {   //老平台
                            getCarList("" + ed_number.getText().toString().trim());
                        } else if (role.equals("shaoxin_plantform")) {
                            getAllCarListNew("");
                        }
                    }
                }
            }
        });

        // Each edit filters the already loaded list locally with no network call; setText from a
        // dropdown click also lands here.
        ed_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                listview.setVisibility(View.VISIBLE);
                // Moves the cursor to the end, so after setText from a dropdown click it follows
                // the inserted plate.
                ed_number.setSelection(s.length());
                loadData(ed_number.getText().toString().trim());
            }
        });
    }



    //报警列表查询
    private void getAlarmQueryList_New() {
        // Posts to a fixed alarm URL for page 1 of 100 records with alarmType 0 and no time range;
        // both callbacks are empty, so a response changes nothing on screen.
        OkHttpUtils
                .post()
                .url("http://203.0.113.2:7288/vehicle/getAlarmList")//给接口链接地址
                .addParams("objectId", "" + carNo)
                .addParams("pageSize", "100")//接口的参数
                .addParams("pageIndex", "1")//接口的参数
                .addParams("token", token)//接口的参数
                .addParams("alarmType", "0")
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

    //报警列表查询
    private void getAlarmQueryList() {
        // Sends the selected vehicle's objectId and the chosen range, formatted as yyyy-MM-dd
        // HH:mm:ss, for the first page of 30 records.
        OkHttpUtils
                .post()
                .url(Url_alarm)//给接口链接地址
                .addParams("objectId", "" + carNo)
                .addParams("startTime", getTimeFormart(startData))
                .addParams("endTime", getTimeFormart(endData))
                .addParams("pageSize", "30")//接口的参数
                .addParams("pageIndex", "1")//接口的参数
                .addParams("token", token)//接口的参数
                .build()
                .execute(new GenericsCallback<AlarmQueryBean>(new JsonGenericsSerializator()) {

                    @Override
                    public void onResponse(AlarmQueryBean response, int id) {
                        // The loading dialog is dismissed on every response and on error. Only
                        // code 0 changes the screen: the list is replaced, the query panel is
                        // hidden and the results are shown; any other code leaves the panel open
                        // with no message.
                        sportdialog.dismiss();
                        if (response.code == 0) {
                            alarmCarNum = response.objectId;
                            licencePlate = response.licencePlate;
                            alarmQueryList = response.data;
                            alarmQueryAdapter.notifyDataSetChanged();
                            ly_pop.setVisibility(View.GONE);
                            list_window_worktime.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                    }
                });
    }

    private void initView() {
        ImageView icon_ruturn = (ImageView) findViewById(R.id.icon_return_alarmquery);
        ImageView icon_pop = (ImageView) findViewById(R.id.icon_pop_alarmquery);
        frly = (FrameLayout) findViewById(R.id.title_fly);
        // listview is the plate dropdown and list_window_worktime holds the alarm results; the
        // dropdown's adapter is swapped many times after this.
        listview = (ListView) findViewById(R.id.listview);
        list_window_worktime = (ListView) findViewById(R.id.list_window_worktime);
        rl_totaltime_worktime = (RelativeLayout) findViewById(R.id.rl_totaltime_worktime);
        tv_total_worktime = (TextView) findViewById(R.id.tv_total_worktime);
        adapter = new CarAdapter();
        listview.setAdapter(adapter);
        //listview点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (role.equals("old_plantform")) {
                    CatsList.DataBean car = (CatsList.DataBean) parent.getItemAtPosition(position);
                    // setText fires the TextWatcher, which shows the dropdown again and filters it
                    // by the full plate, so the GONE below has to come after this call.
                    ed_number.setText(car.getLicencePlate());
                    carNo = car.getObjectId();
                }else {
                    CarListBean_New.GroupVehicleListBean car = (CarListBean_New.GroupVehicleListBean) parent.getItemAtPosition(position);
                    ed_number.setText(car.getVehicleNum());
                    carNo = car.getObjectID();
                }
                listview.setVisibility(View.GONE);
                // toggleSoftInput flips the keyboard's state, which here is meant to close it
                // after a pick.
                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        //返回按钮
        icon_ruturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //查询条件按钮
        icon_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows and hides the query panel; a successful query hides it as well.
                if (ly_pop.getVisibility() == View.GONE) {
                    ly_pop.setVisibility(View.VISIBLE);
                } else {
                    ly_pop.setVisibility(View.GONE);
                }
            }
        });
    }

    //获取老平台的车辆列表
    void getCarList(String carNo) {
        // The parameter is the plate filter text, not the numeric carNo field. The dialog shown
        // here is dismissed in both callbacks.
        sportdialog.show();
        OkHttpUtils
                .post()
                .url("http://203.0.113.4:7289/vehicle/List")
                .addParams("licencePlate", carNo)
                .addParams("isOnline", "0")
                .addParams("video", "0")
                .addParams("pageSize", "30")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CatsList>(new JsonGenericsSerializator()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                    }

                    @Override
                    public void onResponse(CatsList clo, int id) {
                        sportdialog.dismiss();
                        int code = clo.getCode();
                        // The list and adapter are replaced only for code 0 with at least one
                        // vehicle; otherwise the dropdown keeps whatever adapter it had.
                        if (code == 0 && clo.getData().size() > 0) {
                            carlist_old.clear();
                            carlist_old = clo.getData();
                            CarAdapterOld carAdapterOld = new CarAdapterOld();
                            listview.setAdapter(carAdapterOld);
                        }
                    }
                });
    }

    //根据输入框实时更新车辆列表
    private void loadData(String text) {
        // Filtering is a case-sensitive substring match on the plate; an empty text keeps every
        // vehicle. For example, text "A1" keeps both "XA12" and "A1B". A new adapter is set each
        // time, so the dropdown always shows the filtered copy, not the full list.
        if (role.equals("old_plantform")) {
            carlisttem_old.clear();
            for (int i = 0; i < carlist_old.size(); i++) {
                if (carlist_old.get(i).getLicencePlate().contains(text)) {
                    carlisttem_old.add(carlist_old.get(i));
                }
            }
            CarAdapterGXTem carAdapterTem = new CarAdapterGXTem();
            listview.setAdapter(carAdapterTem);
        }else {
            carListTem.clear();
            for (int i = 0; i < carlist.size(); i++) {
                if (carlist.get(i).getVehicleNum().contains(text)) {
                    carListTem.add(carlist.get(i));
                }
            }
            CarAdapterGX carAdapterGX = new CarAdapterGX();
            listview.setAdapter(carAdapterGX);
        }
    }


    //获取新平台,和绍兴平台的车辆
    void getAllCarListNew(String car_textName) {
        // Fetches up to 100 vehicles for the role's endpoint. The dialog is not shown here, but
        // onError dismisses it and shows a network toast.
        OkHttpUtils
                .post()
                .url(Url_GJHF)
                .addParams("licencePlate", car_textName)
                .addParams("isOnline", "0")
                .addParams("video", "0")
                .addParams("pageSize", "100")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                        ToastUtils.showText(WindowAlarmQueryActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onBefore(Request request, int id) {

                    }

                    @Override
                    public void onResponse(CarListBean_New clbn, int id) {
                        int code = clbn.getCode();
                        if (code == 0) {
                            Log.e("DIOnline获取到的车辆列表", clbn.getGroupVehicleList().size() + "");
                            // An empty list for code 0 leaves the previous carlist and dropdown as
                            // they were; a non-zero code shows the server's message instead.
                            if (clbn.getGroupVehicleList().size() > 0) {
                                carlist.clear();
                                carlist = clbn.getGroupVehicleList();
                                // Works because CarAdapter reads the carlist field on each call,
                                // so the list just assigned is the one counted and drawn.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showText(WindowAlarmQueryActivity.this, clbn.getMsg());
                        }
                    }
                });
    }

    //车辆列表adapter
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
        public View getView(int position, View v, ViewGroup parent) {
            v = View.inflate(getApplicationContext(), R.layout.list_item_car, null);
            TextView tv_carNum = (TextView) v.findViewById(R.id.tv_carNum);
            tv_carNum.setText(carlist.get(position).getVehicleNum());
            return v;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    //车辆列表adapter
    class CarAdapterOld extends BaseAdapter {

        @Override
        public int getCount() {
            return carlist_old.size();
        }

        @Override
        public Object getItem(int position) {
            return carlist_old.get(position);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            v = View.inflate(getApplicationContext(), R.layout.list_item_car, null);
            TextView tv_carNum = (TextView) v.findViewById(R.id.tv_carNum);
            tv_carNum.setText(carlist_old.get(position).getLicencePlate());
            return v;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    //车辆列表adapter
    //根据输入框信息更新的保存在carListTem中的车辆信息
    class CarAdapterGX extends BaseAdapter {

        @Override
        public int getCount() {
            return carListTem.size();
        }

        @Override
        public Object getItem(int position) {
            return carListTem.get(position);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            v = View.inflate(WindowAlarmQueryActivity.this, R.layout.list_item_car, null);
            TextView tv_carNum = (TextView) v.findViewById(R.id.tv_carNum);
            tv_carNum.setText(carListTem.get(position).getVehicleNum());
            Log.e("DIOnline_IsOnline", carListTem.get(position).getIsOnline() + "");
            Log.e("DIOnline_VideoCount", carListTem.get(position).getVideoCount() + "");
            Log.e("DIOnline_CarNo", carListTem.get(position).getVehicleNum() + "");
            return v;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    //车辆列表adapter
    //根据输入框信息更新的保存在carlisttem_old中的车辆信息
    class CarAdapterGXTem extends BaseAdapter {

        @Override
        public int getCount() {
            return carlisttem_old.size();
        }

        @Override
        public Object getItem(int position) {
            return carlisttem_old.get(position);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            v = View.inflate(WindowAlarmQueryActivity.this, R.layout.list_item_car, null);
            TextView tv_carNum = (TextView) v.findViewById(R.id.tv_carNum);
            tv_carNum.setText(carlisttem_old.get(position).getLicencePlate());
            Log.e("DIOnline_IsOnline", carlisttem_old.get(position).getIsOnline() + "");
            Log.e("DIOnline_VideoCount", carlisttem_old.get(position).getVideoCount() + "");
            Log.e("DIOnline_CarNo", carlisttem_old.get(position).getLicencePlate() + "");
            return v;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    //日期选择器时间格式化
    private String getTime(Date date) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    //请求参数时间格式化
    private String getTimeFormart(Date date) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Parses only the leading yyyy-MM-dd of the text, since SimpleDateFormat.parse ignores
     * trailing characters, so a label like the pickers' output yields midnight of that day. A
     * parse failure is swallowed and null is returned.
     */
    public Date getDate(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            date = formatter.parse(dateString);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * 判断两个日期相差几天
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static int getGapCount(Date startTime, Date endTime) {

        // Both ends are cut to midnight, so the result counts calendar days whatever the times of
        // day are.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startTime);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endTime);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);
        // The millisecond difference is divided by 86,400,000 and truncated. For example,
        // midnights three days apart give 259,200,000 / 86,400,000 = 3. If the end falls before
        // the start, the result is negative.
        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }


    /**
     * Adapter for the alarm results; it reads alarmQueryList on every call, so replacing that list
     * and notifying is enough to refresh it.
     */
    class AlarmQueryAdapter extends BaseAdapter {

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
        public View getView(final int position, View v, ViewGroup parent) {
            v = View.inflate(getApplicationContext(), R.layout.list_item_alarmquery, null);

            TextView tv_startTime = (TextView) v.findViewById(R.id.list_item_start11);
            TextView tv_endTime = (TextView) v.findViewById(R.id.list_item_end11);
            TextView tv_speedkm = (TextView) v.findViewById(R.id.alarm_speed);
            TextView tv_position = (TextView) v.findViewById(R.id.alarm_position);
            // Every row gets the same overspeed label; the row's start time and maximum speed fill
            // the other two fields.
            tv_startTime.setText("超速报警");
            tv_endTime.setText(alarmQueryList.get(position).startTime);
            tv_speedkm.setText(alarmQueryList.get(position).maxSpeed + "km/s");
            // position is final so this listener can use it. The tap opens the position screen
            // with the vehicle id and plate from the last response, plus this record's coordinates
            // under the keys latitude and longtitude.
            tv_position.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("objectId", alarmCarNum);
                    intent.putExtra("licencePlate", licencePlate);
                    intent.putExtra("latitude", alarmQueryList.get(position).getLatitude());
                    intent.putExtra("longtitude", alarmQueryList.get(position).getLongitude());
                    intent.setClass(getApplicationContext(), WindowAlarmQueryPositionActivity.class);
                    startActivity(intent);
                }
            });

            return v;
        }
    }


}
