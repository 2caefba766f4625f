/*
 * Runs a screen with two panels for vehicle fuel records: one asks the server for the refuel
 * entries of a vehicle over a time range and lists them with totals, the other posts a new refuel
 * entry. In both panels the user picks a vehicle by typing a plate. Each edit requests matching
 * vehicles into the shared carlist, which one CarAdapter shows in two list views. Tapping a row
 * stores that vehicle's object id in carNo for queries or carNo1 for entries. Submitting checks
 * the form fields and the id, then getOilManagerList or upLoadOilData posts form parameters with
 * the saved token, and the callbacks update the lists, the totals and which panel is visible.
 * onCreate must bind views in initView before initPopWindow, because the listeners set up there
 * use views bound by initView.
 */
package com.bellevan.dionline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.bellevan.dionline.bean.AddOilBean;
import com.bellevan.dionline.bean.CatsList;
import com.bellevan.dionline.bean.OilManagerBean;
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

public class WindowOilManagerActivity extends BaseActivity {
    private TextView tv_timetop;
    private ListView listview;
    private FrameLayout frly;
    private CarAdapter adapter;

    private SpotsDialog sportdialog;
    private InputMethodManager imm;
    /**
     * Vehicles from the latest non-empty plate search. Both car list views read it through the
     * same adapter, so a row position picks the same entry in either list.
     */
    private List<CatsList.DataBean> carlist = new ArrayList<>();
    private ListView list_window_oil_dengji;

    /**
     * Login token read from shared preferences in onCreate, empty if none is stored, and sent with
     * every request.
     */
    private String token;
    private ListView list_window_worktime;

    private RelativeLayout rl_totaltime_worktime;
    private TextView tv_total_worktime;
    private TextView tv_strat;
    private EditText ed_number;
    private TextView tv_end;

    private TextView tv_pop_oil;

    /**
     * Query range start. It defaults to today's midnight and the start picker replaces it;
     * getTimeFormart turns it into the request value.
     */
    private Date startData;
    /**
     * Object id of the vehicle picked for a query. It stays 0 until a row in listview is tapped,
     * and 0 stops the query at its last check.
     */
    private int carNo;
    /**
     * Refuel entries from the last successful query. OilManagerAdapter reads this field on every
     * call, so reassigning it and then notifying is enough to redraw the list.
     */
    public List<OilManagerBean.DataBean> workTimeList = new ArrayList<>();
    private Button button_worktime_query;
    private LinearLayout ly_pop_oilmanager;
    private Date endData;
    private OilManagerAdapter oilManagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_oilmanager);
        sportdialog = new SpotsDialog(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        token = (String) SharedPreferencesUtil.getData(this, "token", "");
        // initView must run first. initPopWindow attaches a listener to tv_pop_oil, and its
        // listeners touch the car lists and the entry panel, all bound in initView; swapping the
        // calls would leave those fields null.
        initView();
        initPopWindow();
    }

    /**
     * Binds both panels' form fields, seeds the default dates, and attaches the submit, query,
     * picker, plate-search and panel-toggle listeners.
     */
    private void initPopWindow() {
        tv_timetop = (TextView) findViewById(R.id.tv_timetop);
        ly_pop = (LinearLayout) findViewById(R.id.ly_pop_worktime);
        ed_number = (EditText) findViewById(R.id.edt_number);
        tv_strat = (TextView) findViewById(R.id.tv_start_worktime);
        tv_end = (TextView) findViewById(R.id.tv_end_worktime);
        button_worktime_query = (Button) findViewById(R.id.button_worktime_query);
        edt_number_dengji = (EditText) findViewById(R.id.edt_number_dengji);
        edCapacity = (EditText) findViewById(R.id.ed_capacity);
        edAmout = (EditText) findViewById(R.id.ed_amount);
        edDate = (TextView) findViewById(R.id.tv_date_oil);
        btTiJiao = (Button) findViewById(R.id.button_tijiao);

        // Zeroing hour, minute and second gives today's midnight. Milliseconds keep their value,
        // but no format here prints them, so the start field shows the day followed by 00:00.
        final Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date());
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);

        startData = calendar1.getTime();
        endData = new Date();

        // The entry date shows only the day through getTime1, while the query range shows minutes
        // through getTime.
        edDate.setText(getTime1(startData));
        tv_strat.setText(getTime(startData));
        tv_end.setText(getTime(new Date()));

        // Checks run in the order plate, date, capacity, amount, then vehicle id, and stop at the
        // first failure with a toast. carNo1 is only set by tapping a row in
        // list_window_oil_dengji, so a plate that was typed but never picked still fails at the id
        // check.
        btTiJiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String plate = edt_number_dengji.getText().toString().trim();
                if (plate.equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入车牌号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                String date = edDate.getText().toString().trim();
                if (date.equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择加油日期", Toast.LENGTH_SHORT).show();
                    return;
                }

                String capacity = edCapacity.getText().toString().trim();
                if (capacity.equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入加油数量", Toast.LENGTH_SHORT).show();
                    return;
                }

                String amount = edAmout.getText().toString().trim();
                if (amount.equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入加油金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (carNo1 == 0) {
                    Toast.makeText(getApplicationContext(), "车牌号为空了!", Toast.LENGTH_SHORT).show();
                    return;
                }
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                upLoadOilData();
            }
        });
        // Runs the same checks for the query panel, where carNo is only set by tapping a row in
        // listview.
        button_worktime_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String plate = ed_number.getText().toString().trim();
                if (plate.equals("")) {
                    Toast.makeText(getApplicationContext(), "车牌号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                String startTime = tv_strat.getText().toString().trim();
                if (startTime.equals("")) {
                    Toast.makeText(getApplicationContext(), "开始时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                String endTime = tv_end.getText().toString().trim();
                if (endTime.equals("")) {
                    Toast.makeText(getApplicationContext(), "结束时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (carNo == 0) {
                    Toast.makeText(getApplicationContext(), "车牌号为空了!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed in both callbacks of getOilManagerList. The reply is
                // handled later in a callback, so binding the adapter here, right after sending,
                // puts it in place before onResponse calls notifyDataSetChanged on it.
                sportdialog.show();
                getOilManagerList();
                oilManagerAdapter = new OilManagerAdapter();
                list_window_worktime.setAdapter(oilManagerAdapter);

            }
        });

        // Opens a picker for year, month, day, hour and minute, with seconds hidden. The earliest
        // choice is fixed by startdate and no latest bound is set. The chosen value goes through
        // getTime1, so the picked hour and minute are dropped from the field.
        edDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar startdate = Calendar.getInstance();
                // Calendar months count from zero, so the month argument 1 is the second month of
                // the year.
                startdate.set(2016, 1, 1, 0, 0);

                TimePickerView pvCustomTime = new TimePickerView.Builder(WindowOilManagerActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        edDate.setText(getTime1(date));
                    }

                }).setCancelText("取消")
                        .setSubmitText("确定")
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startdate, null)
                        .build();

                // The picker opens at the current time, not at the value already shown in the
                // field.
                pvCustomTime.setDate(Calendar.getInstance());
                //弹出时间选择器
                pvCustomTime.show();
            }
        });

        // Uses the same picker as the entry date, but the choice also replaces startData, which
        // the query sends, and is shown down to minutes.
        tv_strat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar startdate = Calendar.getInstance();
                startdate.set(2016, 1, 1, 0, 0);

                TimePickerView pvCustomTime = new TimePickerView.Builder(WindowOilManagerActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        startData = date;
                        tv_strat.setText(getTime(date));
                    }

                }).setCancelText("取消")
                        .setSubmitText("确定")
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startdate, null)
                        .build();

                pvCustomTime.setDate(Calendar.getInstance());
                //弹出时间选择器
                pvCustomTime.show();
            }
        });

        // Mirrors the start picker, writing to endData and tv_end instead.
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar startdate = Calendar.getInstance();
                startdate.set(2016, 1, 1, 0, 0);

                TimePickerView pvCustomTime = new TimePickerView.Builder(WindowOilManagerActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        endData = date;
                        tv_end.setText(getTime(date));
                    }

                }).setCancelText("取消")
                        .setSubmitText("确定")
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setLabel("年", "月", "日", "时", "分", "")
                        .setRangDate(startdate, null)
                        .build();

                pvCustomTime.setDate(Calendar.getInstance());
                //弹出时间选择器
                pvCustomTime.show();
            }
        });

        // Focusing the query plate field shows the car list and searches with the current text,
        // which may be empty.
        ed_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listview.setVisibility(View.VISIBLE);
                    getCarList(ed_number.getText().toString().trim() + "");
                }
            }
        });

        ed_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit, including the setText done when a row is tapped, reopens the list and
            // sends a new search.
            @Override
            public void afterTextChanged(Editable s) {
                listview.setVisibility(View.VISIBLE);
                // Keeps the cursor at the end, for example after setText replaces the text with a
                // picked plate.
                ed_number.setSelection(s.length());
                getCarList(ed_number.getText().toString().trim());
            }
        });
        // Gives the entry panel the same search as the user types. It fills the same carlist, so
        // the query list's rows change too.
        edt_number_dengji.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                list_window_oil_dengji.setVisibility(View.VISIBLE);
                edt_number_dengji.setSelection(s.length());
                getCarList(edt_number_dengji.getText().toString().trim());
            }
        });

        edt_number_dengji.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    list_window_oil_dengji.setVisibility(View.VISIBLE);
                    getCarList(edt_number_dengji.getText().toString().trim() + "");
                }
            }
        });

        // Toggles the entry panel. If the query panel is open it is closed first, so after this
        // click the query panel is always hidden; opening the entry panel also hides the query car
        // list.
        tv_pop_oil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_pop.getVisibility() == View.GONE) {
                    if (ly_pop_oilmanager.getVisibility() == View.GONE) {
                        ly_pop_oilmanager.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    } else {
                        ly_pop_oilmanager.setVisibility(View.GONE);
                    }
                } else {
                    ly_pop.setVisibility(View.GONE);
                    if (ly_pop_oilmanager.getVisibility() == View.GONE) {
                        ly_pop_oilmanager.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    } else {
                        ly_pop_oilmanager.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Object id picked for a new entry. It is 0 until a row in list_window_oil_dengji is tapped.
     */
    private int carNo1;
    private TextView edDate;
    private EditText edCapacity;
    private EditText edAmout;
    private Button btTiJiao;
    private EditText edt_number_dengji;

    /**
     * Posts carNo1 with the trimmed date, capacity and amount fields, sending the date under the
     * key data. Any parsed reply, success or not, shows the server message and closes the entry
     * panel. A network error only shows a toast and leaves the panel open with its fields intact.
     */
    void upLoadOilData() {
        OkHttpUtils.post().url("http://203.0.113.1:7289/oil/add")
                        .addParams("objectId",carNo1+"")
                        .addParams("data",edDate.getText().toString().trim())
                        .addParams("oilCapacity",edCapacity.getText().toString().trim())
                        .addParams("amount",edAmout.getText().toString().trim())
                        .addParams("token",token).build()
                        .execute(new GenericsCallback<AddOilBean>(new JsonGenericsSerializator()) {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(getApplicationContext(),"网络错误!",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(AddOilBean response, int id) {
                                if (response.code == 0) {
                                    Toast.makeText(WindowOilManagerActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                                ly_pop_oilmanager.setVisibility(View.GONE);

                            }else {
                                Toast.makeText(WindowOilManagerActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                                ly_pop_oilmanager.setVisibility(View.GONE);
                            }
                            }
                        });
    }

    /**
     * Sends carNo and the range as yyyy-MM-dd HH:mm:ss strings. On code 0 it replaces
     * workTimeList, shows the totals, closes the query panel and shows the result list. On any
     * other code only the dialog is dismissed and the previous results stay.
     */
    private void getOilManagerList() {
        OkHttpUtils.post().url("http://203.0.113.1:7289/oil/List")
                .addParams("objectId",carNo + "")
                .addParams("startDate",getTimeFormart(startData))
                .addParams("endDate",getTimeFormart(endData))
                .addParams("token",token).build()
                .execute(new GenericsCallback<OilManagerBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                        Toast.makeText(getApplicationContext(),"网络错误!",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(OilManagerBean response, int id) {
                        sportdialog.dismiss();
                        if (response.code == 0){
                            workTimeList = response.data;
                            oilManagerAdapter.notifyDataSetChanged();
                            rl_totaltime_worktime.setVisibility(View.VISIBLE);
                            // Totals are shown as capacity, then amount, joined by a slash; for
                            // example, 120 and 900 give 120/900.
                            tv_total_worktime.setText(response.totalCapacity + "/" + response.totalAmount);
                            ly_pop.setVisibility(View.GONE);
                            list_window_worktime.setVisibility(View.VISIBLE);

                        }
                    }
                });
    }

    /**
     * Query panel. tv_pop_oil and the pop icon toggle it together with the entry panel.
     */
    private LinearLayout ly_pop;

    /**
     * Binds the car lists, result views and entry panel, and wires row taps, the back icon and the
     * query-panel toggle.
     */
    private void initView() {
        ImageView returnIcon = (ImageView) findViewById(R.id.icon_return_oilmanager);
        ImageView popIcon = (ImageView) findViewById(R.id.icon_pop_oilmanager);
        frly = (FrameLayout) findViewById(R.id.title_fly);
        listview = (ListView) findViewById(R.id.listview);
        list_window_oil_dengji = (ListView) findViewById(R.id.list_window_oil_dengji);
        list_window_worktime = (ListView) findViewById(R.id.list_window_worktime);

        rl_totaltime_worktime = (RelativeLayout) findViewById(R.id.rl_totaltime_worktime);
        tv_total_worktime = (TextView) findViewById(R.id.tv_total_worktime);
        tv_pop_oil = (TextView) findViewById(R.id.tv_pop_oil);

        ly_pop_oilmanager = (LinearLayout) findViewById(R.id.ly_pop_oilmanager);
        // One adapter feeds both car lists, so a single notify after a search redraws both.
        adapter = new CarAdapter();
        listview.setAdapter(adapter);
        list_window_oil_dengji.setAdapter(adapter);


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText fires the watcher, which makes listview visible and starts a new search.
                // Hiding the list after it is what leaves the list closed. The search reply
                // arrives later in a callback, so position still refers to the rows the user
                // tapped when the id is read.
                ed_number.setText(carlist.get(position).getLicencePlate());
                carNo = carlist.get(position).getObjectId();
                listview.setVisibility(View.GONE);

                // Toggles the keyboard with HIDE_NOT_ALWAYS rather than forcing it hidden, so the
                // outcome depends on whether it is showing.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        // Works like the query list, but stores the id in carNo1 for the entry form.
        list_window_oil_dengji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edt_number_dengji.setText(carlist.get(position).getLicencePlate());
                carNo1 = carlist.get(position).getObjectId();
                list_window_oil_dengji.setVisibility(View.GONE);

                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        returnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Mirrors the tv_pop_oil handler: it closes the entry panel if open, then toggles the
        // query panel and hides the entry car list when opening it.
        popIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_pop_oilmanager.getVisibility() == View.GONE) {
                    if (ly_pop.getVisibility() == View.GONE) {
                        ly_pop.setVisibility(View.VISIBLE);
                        list_window_oil_dengji.setVisibility(View.GONE);
                    } else {
                        ly_pop.setVisibility(View.GONE);
                    }
                } else {
                    ly_pop_oilmanager.setVisibility(View.GONE);
                    if (ly_pop.getVisibility() == View.GONE) {
                        ly_pop.setVisibility(View.VISIBLE);
                        list_window_oil_dengji.setVisibility(View.GONE);
                    } else {
                        ly_pop.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    boolean flag = false;


    /**
     * Shows the dialog for every search, including each keystroke. It asks for up to 100 vehicles
     * on page 1 matching the plate text, with isOnline and video both 0. A code 0 reply with rows
     * replaces carlist. An empty reply keeps the previous rows and only re-notifies. An error or a
     * non-zero code just closes the dialog.
     */
    void getCarList(String licensePlate) {
        sportdialog.show();
        OkHttpUtils.post().url("http://203.0.113.1:7289/vehicle/List")
                .addParams("licencePlate", licensePlate)
                .addParams("isOnline", "0")
                .addParams("video", "0")
                .addParams("pageSize", "100")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .build().execute(new GenericsCallback<CatsList>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                sportdialog.dismiss();
            }

            @Override
            public void onResponse(CatsList response, int id) {
                sportdialog.dismiss();
                if (response.getCode() == 0) {

                    if (response.getData().size() > 0) {
                        // carlist is then pointed at the reply's list. The adapter reads the
                        // field, so it sees the new list.
                        carlist.clear();
                        carlist = response.getData();
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * Reads carlist through the field on each call, so it follows the reassignment in getCarList.
     * Each row is a newly inflated view that shows the plate.
     */
    class CarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carlist.size();
        }

        @Override
        public Object getItem(int i) {
            return carlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View inflate = View.inflate(getApplicationContext(), R.layout.list_item_car, null);

            TextView tv_number = (TextView) inflate.findViewById(R.id.tv_carNum);
            tv_number.setText(carlist.get(i).getLicencePlate());
            return inflate;
        }
    }

    /**
     * Rows show the capacity with a litre suffix, the date string, and the amount with a yuan
     * suffix; for example, capacity 50 and amount 300 give 50升 and 300元.
     */
    class OilManagerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return workTimeList.size();
        }

        @Override
        public Object getItem(int i) {
            return workTimeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View inflate = View.inflate(getApplicationContext(),R.layout.list_item_oilmanager,null);
            TextView tv_oilL = (TextView) inflate.findViewById(R.id.list_item_start11);
            TextView tv_oilTime = (TextView) inflate.findViewById(R.id.list_item_end11);
            TextView tv_oilMoney = (TextView) inflate.findViewById(R.id.list_item_worktime);
            tv_oilL.setText(workTimeList.get(i).capacity + "升");
            tv_oilTime.setText(workTimeList.get(i).date);
            tv_oilMoney.setText(workTimeList.get(i).amount +"元");

            return inflate;
        }
    }

    /**
     * Format for the query range fields, down to minutes, using the default locale and time zone.
     */
    private String getTime(Date time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(time);
    }

    /**
     * Day-only format ending in a space. The trim in the submit check and in upLoadOilData removes
     * that space before sending.
     */
    private String getTime1(Date time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
        return format.format(time);
    }

    /**
     * Request format for startDate and endDate, which adds seconds; a start left at its default
     * ends in 00:00:00.
     */
    private String getTimeFormart(Date time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(time);
    }


}
