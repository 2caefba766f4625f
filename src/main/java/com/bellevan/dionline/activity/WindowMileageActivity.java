/*
 * Shows per-day and total mileage for one vehicle over a chosen time span. In onCreate the stored
 * token and role are read, and then the views, adapters and click handlers are wired up. The
 * vehicle comes from a chooser activity or from the car list, and the span comes from two time
 * pickers. Pressing query checks the inputs and posts a request whose endpoint depends on role. A
 * successful response replaces mileageList and shows the results in place of the collapsible query
 * panel.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarNumList;
import com.bellevan.dionline.bean.CatsList;
import com.bellevan.dionline.bean.MileageBean;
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

/***
 *
 * 里程查询
 *
 */
public class WindowMileageActivity extends BaseActivity {
    private LinearLayout ly_pop;//展开的布局
    //两个布局直接进行切换
    private ListView listItemMileage;//显示里程列表的listview
    private TextView tvStartTime, tvEndTime, ed_number;//开始，结束时间
    private TextView tvTotalMilage;//总里程
    private Button buttonMileageQuery;
    private InputMethodManager imm;
    private String token;
    private String role;
    private ListView listview;
    private ListView listView;
    private CarAdapter adapter;
    private MileAgeAdapter mileageAdapter;
    private FrameLayout frly;
    private SpotsDialog sportdialog;
    /**
     * Declared and filled with an empty list, but not read anywhere in this class; the car list
     * adapter reads carlist instead.
     */
    private List<CarNumList.CarNews> carList = new ArrayList<>();
    /**
     * Backing list for MileAgeAdapter; a successful response replaces the whole reference, and the
     * adapter reads this field again on each call.
     */
    public List<MileageBean.DataBean> mileageList = new ArrayList<>();
    private EditText edtText;
    private TextView tv_strat, tv_end;
    private ImageView imgStartTime, imgEndTime;        //里程查询中的起始时间和结束时间
    /**
     * Full times picked by the user, seconds included; these are what the mileage request sends,
     * while the text views show only the day.
     */
    private Date startData, endData;
    private String Url_AllCar;
    private String Url_LiChen;
    private CarAdapter carAdapter;
    private PopupWindow mPopWindow;
    private Button button_worktime_query;
    private FrameLayout title_fly;
    private LinearLayout lypop;
    private TextView tv_pop_oil;
    private TextView tv_total_mileage;
    private RelativeLayout rl_total_mileage;
    /**
     * Server-side id of the selected vehicle; the field default of 0 means no vehicle is chosen
     * yet, and the query button refuses to send while it is 0.
     */
    private int carNo;//车辆的唯一标识
    private ListView list_window_mileage;
    /**
     * Backing list for CarAdapter; getCarList swaps in a new list object rather than filling this
     * one.
     */
    private List<CatsList.DataBean> carlist = new ArrayList<>();
    private int carNum;
    String car_textName1;
    String car_textName2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_mileage1);
        sportdialog = new SpotsDialog(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both values fall back to an empty string, so the role comparisons below never see null.
        token = (String) SharedPreferencesUtil.getData(WindowMileageActivity.this, "token", "");
        role = (String) SharedPreferencesUtil.getData(WindowMileageActivity.this, "role", "");
        Log.e("dionline_mileage",""+role);
        // The role selects the base address for the vehicle list and the history URLs;
        // old_plantform and any unknown role leave both null.
        if (role.equals("heke_plantform")) {
            Url_AllCar = "http://203.0.113.1:9415/app/vehicle/getAllVehicle.do";
            Url_LiChen = "http://203.0.113.1:9415/app/vehicle/getHisGPS.do";
        } else if (role.equals("new_plantform")) {
            Url_AllCar = "http://203.0.113.2:8542/app/vehicle/getAllVehicle.do";
            Url_LiChen = "http://203.0.113.2:8542/app/vehicle/getHisGPS.do";
        } else if (role.equals("old_plantform")) {
            // 旧平台不设置地址
        } else if (role.equals("wuhu_plantform")) {
            Url_AllCar = "http://203.0.113.3:3003/app/vehicle/getAllVehicle.do";
            Url_LiChen = "http://203.0.113.3:3003/app/vehicle/getHisGPS.do";
        } else if (role.equals("shaoxin_plantform")) {//绍兴
            Url_AllCar = "http://203.0.113.4:7288/app/vehicle/getAllVehicle.do";
            Url_LiChen = "http://203.0.113.4:7288/app/vehicle/getHisGPS.do";
        }
        // initView must run before initPopWindow, because the query handler set up there uses
        // list_window_mileage, which initView looks up.
        initView();
        initPopWindow();
    }

    /**
     * Only resultCode 1221 is handled, whatever the request code; the chooser is expected to
     * return the plate and the id as strings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==1221){
            String vehicleNum = data.getStringExtra("vehicleNum");
            String carNo1 = data.getStringExtra("carNo");
            // An empty plate leaves the current selection unchanged; otherwise carNo1 must hold a
            // decimal integer, or parseInt throws.
            if(!vehicleNum.equals("")){
                ed_number.setText(vehicleNum);
                 car_textName2 = vehicleNum;
                carNo = Integer.parseInt(carNo1);
            }

        }
    }

    /**
     * Starts the period at midnight today and ends it at the current moment. It also attaches the
     * query, time-picker and vehicle-chooser handlers.
     */
    private void initPopWindow() {
        ly_pop = (LinearLayout) findViewById(R.id.ly_pop_mileage);
        ed_number = (TextView) findViewById(R.id.edt_number);

        tv_strat = (TextView) findViewById(R.id.tv_start_worktime);
        tv_end = (TextView) findViewById(R.id.tv_end_worktime);
        button_worktime_query = (Button) findViewById(R.id.button_worktime_query);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // MILLISECOND is not reset here, but getTimeFormart drops milliseconds anyway.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date date = calendar.getTime();
        startData = date;
        endData = new Date();

        tv_strat.setText(getTime(date));
        tv_end.setText(getTime(new Date()));
        button_worktime_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: plate text, start text, end text, then a span of at
                // most 20 days, then a nonzero carNo. The first failure shows a toast and nothing
                // is sent.
                if (ed_number.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (tv_strat.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "开始时间不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (tv_end.getText().toString().trim().equals("")) {
                            Toast.makeText(getApplicationContext(), "结束时间不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            // The text ends with a space from getTime, which trim removes so the
                            // yyyy-MM-dd parse matches. Only the day part is compared here, not
                            // the picked hour.
                            Date sta = getDate(tv_strat.getText().toString().trim());
                            Date end = getDate(tv_end.getText().toString().trim());
                            int gapDays = getGapCount(sta, end);
                            // Each start and end is counted by calendar day, so a start on day 1
                            // and an end on day 21 gives 20 and is accepted, while day 22 gives 21
                            // and is rejected.
                            if (gapDays <= 20) {
                                if (carNo != 0) {
                                    sportdialog.show();
                                    // The request is asynchronous; a new adapter is attached right
                                    // after it starts, so the response handler notifies that
                                    // adapter.
                                    getMileAgeList();
                                    mileageAdapter = new MileAgeAdapter();
                                    list_window_mileage.setAdapter(mileageAdapter);
                                } else {
                                    Toast.makeText(getApplicationContext(), "车牌号为空了!", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "日期需要在一个月份内", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }

            }
        });
        tv_strat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-------设置选择月份范围-
                Calendar startDate = Calendar.getInstance();
                // Calendar months are zero-based, so month 1 is the second month; this date is the
                // lower bound of the picker range, with no upper bound.
                startDate.set(2016, 1, 1, 0, 0);
                // The picker shows year, month, day, hour and minute but no seconds; a confirmed
                // choice updates both startData and the shown day.
                TimePickerView pvTime = new TimePickerView.Builder(WindowMileageActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        startData = date;
                        tv_strat.setText(getTime(date));
                    }
                }).setCancelText("取消")
                        .setSubmitText("确定")
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startDate, null)
                        .build();
                // Each time it opens, the picker starts at the current time, not at the last
                // chosen one.
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
            }
        });
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-------设置选择月份范围-
                Calendar startDate = Calendar.getInstance();
                startDate.set(2016, 1, 1, 0, 0);
                TimePickerView pvTime = new TimePickerView.Builder(WindowMileageActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        endData = date;
                        tv_end.setText(getTime(date));
                    }
                }).setCancelText("取消")
                        .setSubmitText("确定")
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startDate, null)
                        .build();
                // As for the start picker, this one opens at the current time; confirming updates
                // endData and the end text.
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
            }
        });
        //获取车辆的ID
        ed_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  intent = new Intent();
                intent.setClass(WindowMileageActivity.this,MileageChooseCarActivity.class);
                // The chooser's reply arrives in onActivityResult with resultCode 1221.
                startActivityForResult(intent,121);
            }
        });
    }
    private void initView() {
        ImageView return_icon =(ImageView)findViewById(R.id.icon_return_mileage);
        ImageView pop_icon =(ImageView)findViewById(R.id.icon_pop_mileage);
        frly = (FrameLayout)findViewById(R.id.title_fly);
        listview = (ListView)findViewById(R.id.listview);
        list_window_mileage= (ListView)findViewById(R.id.list_window_mileage);
        rl_total_mileage = (RelativeLayout)findViewById(R.id.rl_total_mileage);
        tv_total_mileage = (TextView)findViewById(R.id.tv_total_mileage);
        // The car list is bound to carlist, which getCarList fills.
        adapter=new CarAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes carlist, the same list the adapter drew, so the shown plate
                // and its objectId stay paired.
                ed_number.setText(carlist.get(position).getLicencePlate());
                carNo = carlist.get(position).getObjectId();
                listview.setVisibility(View.GONE);
                // Toggles the soft keyboard after a pick and hides the suggestion list.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        return_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowMileageActivity.this.finish();
            }
        });
        pop_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //展开语句
                if (ly_pop.getVisibility() == View.GONE) {
                    // The pop icon shows or hides the query panel; a successful query also hides
                    // it.
                    ly_pop.setVisibility(View.VISIBLE);
                } else {
                    ly_pop.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * okhttpUils
     */
    private void getMileageList() {
        // Sends carNum and the text of tvStartTime and tvEndTime to a fixed endpoint; on success
        // it sets tvTotalMilage and refreshes mileageAdapter.
        Log.e("获取数据源", (String) tvStartTime.getText());
        Log.e("请求数据的url", "http://203.0.113.5:7289/vehicle/Mileage" + "?objectId=" + carNum + "&startDate=" + tvStartTime.getText() + "&endDate=" + tvEndTime.getText());
        OkHttpUtils.post().url("http://203.0.113.5:7289/vehicle/Mileage")
                .addParams("objectId", carNum + "")
                .addParams("startDate", tvStartTime.getText() + "")
                .addParams("endDate", tvEndTime.getText() + "")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<MileageBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int i) {
                        Toast.makeText(WindowMileageActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onResponse(MileageBean meBean, int id) {

                        // A code of 0 means success; any other code only writes a log line.
                        if (meBean.getCode() == 0) {
                            mileageList = meBean.getData();
                            tvTotalMilage.setText(meBean.getTotalMileage() + "公里");
                            mileageAdapter.notifyDataSetChanged();
                        } else {
                            Log.e("获取数据源", "无数据");
                        }
                    }
                });
    }

    private void getMileAgeList() {
        // Only three roles send a request. The old_plantform one posts startDate and endDate,
        // while the other two post startTime and endDate. All three send the times formatted by
        // getTimeFormart.
        if (role.equals("old_plantform")) {
            OkHttpUtils.post().url("http://203.0.113.5:7289/vehicle/Mileage")
                    .addParams("objectId", carNo + "")
                    .addParams("startDate", getTimeFormart(startData))
                    .addParams("endDate", getTimeFormart(endData))
                    .addParams("token", token)
                    .build()
                    .execute(new GenericsCallback<MileageBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            // The loading dialog is dismissed on error and on response, so every
                            // branch that shows it also closes it.
                            sportdialog.dismiss();
                        }

                        @Override
                        public void onResponse(MileageBean mileagebean, int id) {
                            sportdialog.dismiss();
                            // On success, the data and the total are shown, the query panel
                            // collapses and the result list appears; any other code leaves the
                            // screen as it was.
                            if (mileagebean.code == 0) {
                                mileageList = mileagebean.getData();
                                mileageAdapter.notifyDataSetChanged();
                                rl_total_mileage.setVisibility(View.VISIBLE);
                                tv_total_mileage.setText(mileagebean.getTotalMileage() + "公里");
                                ly_pop.setVisibility(View.GONE);
                                list_window_mileage.setVisibility(View.VISIBLE);
                            }

                        }
                    });
        } else if (role.equals("new_plantform")) {
            OkHttpUtils.post().url("http://203.0.113.2:8542/app/vehicle/getMileage.do")
                    .addParams("objectId", carNo + "")
                    .addParams("startTime", getTimeFormart(startData))
                    .addParams("endDate", getTimeFormart(endData))
                    .addParams("token", token)
                    .build()
                    .execute(new GenericsCallback<MileageBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            sportdialog.dismiss();
                        }

                        @Override
                        public void onResponse(MileageBean mileagebean, int id) {
                            sportdialog.dismiss();
                            if (mileagebean.code == 0) {
                                mileageList = mileagebean.getData();
                                mileageAdapter.notifyDataSetChanged();
                                rl_total_mileage.setVisibility(View.VISIBLE);
                                tv_total_mileage.setText(mileagebean.getTotalMileage() + "公里");
                                ly_pop.setVisibility(View.GONE);
                                list_window_mileage.setVisibility(View.VISIBLE);
                            }

                        }
                    });
        } else if (role.equals("shaoxin_plantform")) {
            OkHttpUtils.post().url("http://203.0.113.4:7288/app/vehicle/getMileage.do")
                    .addParams("objectId", carNo + "")
                    .addParams("startTime", getTimeFormart(startData))
                    .addParams("endDate", getTimeFormart(endData))
                    .addParams("token", token)
                    .build()
                    .execute(new GenericsCallback<MileageBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            sportdialog.dismiss();
                        }

                        @Override
                        public void onResponse(MileageBean mileagebean, int id) {
                            sportdialog.dismiss();
                            if (mileagebean.code == 0) {
                                mileageList = mileagebean.getData();
                                mileageAdapter.notifyDataSetChanged();
                                rl_total_mileage.setVisibility(View.VISIBLE);
                                tv_total_mileage.setText(mileagebean.getTotalMileage() + "公里");
                                ly_pop.setVisibility(View.GONE);
                                list_window_mileage.setVisibility(View.VISIBLE);
                            }

                        }
                    });
        } else {
            // Any other role, including the ones that set base addresses in onCreate, sends
            // nothing and just closes the dialog the click handler opened.
            sportdialog.dismiss();
        }

    }

    /**
     * Formats a date down to the second, with hours on a 24-hour clock; this form is used in
     * request parameters.
     */
    private String getTimeFormart(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Formats only the day, followed by a trailing space; getDate parses it back once the space is
     * trimmed.
     */
    private String getTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
        return sdf.format(date);
    }

    /**
     * Each call to getView inflates a new row and reads mileageList by index, so replacing that
     * field and notifying is enough to redraw.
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // The passed-in view is not reused; each row is inflated anew with the application
            // context.
            view = View.inflate(getApplicationContext(), R.layout.list_item_mileage, null);
            TextView tv1 = (TextView) view.findViewById(R.id.list_item_date);
            TextView tv2 = (TextView) view.findViewById(R.id.list_item_milage);

            tv1.setText(mileageList.get(i).getDate() + "");
            tv2.setText(mileageList.get(i).getMileage() + "公里");
            return view;
        }
    }

    /**
     * Draws one licence plate per row from carlist, inflating a new row for each call.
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
        public View getView(int position, View view, ViewGroup parent) {
            view = View.inflate(getApplicationContext(), R.layout.list_item_car, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_carNum);

            textView.setText(carlist.get(position).getLicencePlate());

            return view;
        }
    }

    /**
     * Searches vehicles by licence plate, asking for the first page of up to 30 results; the
     * dialog is closed only in onResponse.
     */
    void getCarList(String licencePlate) {
        sportdialog.show();
        OkHttpUtils.post().url("http://203.0.113.5:7289/vehicle/List")
                .addParams("licencePlate", licencePlate)
                .addParams("isOnline", "0")
                .addParams("video", "0")
                .addParams("pageSize", "30")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build()

                .execute(new GenericsCallback<CatsList>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(CatsList response, int id) {
                        sportdialog.dismiss();
                        int code = response.getCode();
                        if (code == 0) {
                            // An empty result keeps the list already shown; otherwise the old list
                            // is cleared and the reference is replaced by the response data.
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
     * 判断是否同年同月
     */
    private static boolean isSameDate(Date date1, Date date2) {
        // Returns true when both dates fall in the same year and month; for example the 1st and
        // the 31st of the same month give true, while the same day number in two months gives
        // false.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
                .get(Calendar.YEAR);
        return isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    public Date getDate(String stringDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A string that does not parse leaves date null, and the exception is swallowed.
        Date date = null;
        try {
            date = sdf.parse(stringDate);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Sets both dates to local midnight and divides the millisecond difference by 86,400,000.
     * Integer division truncates, and an end before the start gives a negative count.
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
        // Example: 23:50 on one day and 00:10 on the next both truncate to midnight, so the result
        // is 1, not 0.
        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }

}
