/*
 * Runs an alarm query screen for one vehicle. The user picks an alarm type in one popup, a date
 * range in another popup with two date pickers, and a car in an activity started for a result. The
 * query button checks these choices, then posts them to one of two endpoints, chosen by the stored
 * role. The old-role response fills alarmQueryList, which the inner adapter reads row by row; each
 * row can open a map activity at that record's coordinates. beginTime and endTime exist only after
 * the time popup has been opened once, and carNo is set only by onActivityResult.
 */
package com.bellevan.dionline.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.dionline.R;
import com.bellevan.dionline.activity.ChoseCarNewActivity_NewVersion;
import com.bellevan.dionline.activity.WindowAlarmQueryPositionActivity;
import com.bellevan.dionline.base.BaseFragement;
import com.bellevan.dionline.bean.AlarmQueryBean;
import com.bellevan.dionline.bean.SupplyNameBean;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.bellevan.dionline.tools.WeiboDialogUtils;
import com.bellevan.dionline.view.CustomDatePicker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

/**
 * Holds all query state in fields shared by the click handlers, the network callbacks and the
 * adapter, so a new query overwrites what the list shows.
 */
public class AlarmChoseFragment extends BaseFragement {
    private PopupWindow mPopWindow;
    private PopupWindow mPopTimeWindow;
    private TextView mQuery;
    private TextView tv_all, tv_csbj, tv_pljs, tv_yjcsbj, tv_yjxsbj, tv_alarm_type;
    private TextView beginTime, endTime;
    private LinearLayout tv_event, ll_empty;
    private TextView alarm_chosecar, alarm_time_sure;
    private LinearLayout alarm_time;
    private LinearLayout ll_alarm_sure;
    private ListView listView;
    private ArrayList<SupplyNameBean> options1Items = new ArrayList<>();
    private int carNo;
    private String role;
    private String token;
    /**
     * Pending choice inside the type popup; it reaches tv_alarm_type only when the popup's confirm
     * row is tapped, so tapping an option and then dismissing leaves the label unchanged.
     */
    private String EVENT = "所有";
    /**
     * The index of the chosen label is sent as alarmType, e.g. "所有" gives "0" and "疲劳驾驶" gives
     * "2", so reordering this list changes the codes sent.
     */
    private static final List<String> ALARM_TYPES = Arrays.asList("所有", "超速报警", "疲劳驾驶", "夜间超速行驶", "夜间行驶报警");
    /**
     * Last range accepted by the time popup's confirm button; a reopened popup restores these
     * instead of resetting to today.
     */
    private String beginTimeSure = "";
    private String endTimeSure = "";
    private Dialog mWeiboDialog;
    /**
     * Makes the first opening of the time popup build the date pickers.
     */
    private Boolean isFirst = true;
    /**
     * Car id and plate from the last successful old-role response; the row click passes them to
     * the map activity.
     */
    private int alarmCarNum;
    private String licencePlate;
    public List<AlarmQueryBean.DataBean> alarmQueryList = new ArrayList<>();//报警查询list
    private CustomDatePicker customDatePicker1, customDatePicker2;
    private DateFormat sdf;
    private AlarmQueryAdapter alarmQueryAdapter;

    @Override
    protected void initView() {
        // Adds five type labels to options1Items on every call.
        getOptionsData();
        tv_event = (LinearLayout) mView.findViewById(R.id.ll_alarm_event);
        tv_alarm_type = (TextView) mView.findViewById(R.id.alarm_type);
        alarm_time = (LinearLayout) mView.findViewById(R.id.alarm_time);
        alarm_chosecar = (TextView) mView.findViewById(R.id.alarm_chosecar);
        mQuery = (TextView) mView.findViewById(R.id.chaxun);
        listView = (ListView) mView.findViewById(R.id.list_alarm);
        ll_empty = (LinearLayout) mView.findViewById(R.id.ll_alarm_empty);
        // role and token are read once, when the views are set up; role selects the endpoint and
        // token is sent with each request.
        role = (String) SharedPreferencesUtil.getData(getActivity(), "role", "");
        token = (String) SharedPreferencesUtil.getData(getActivity(), "token", "");
        tv_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the type row while its popup is showing closes it instead of stacking a
                // second one.
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                } else {
                    showPopupWindow(v);
                }
            }
        });
        alarm_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopTimeWindow != null && mPopTimeWindow.isShowing()) {
                    mPopTimeWindow.dismiss();
                } else {
                    // Each opening builds a new popup and rebinds beginTime and endTime to its
                    // fresh views.
                    showTimePopupWindow();
                }
            }
        });
        alarm_chosecar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChoseCarNewActivity_NewVersion.class);
                // Request code 1004 is the one onActivityResult checks to take the chosen car.
                startActivityForResult(intent, 1004);
            }
        });
        mQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure; "报警类型" is the
                // placeholder label, which stays until a type is confirmed.
                if (tv_alarm_type.getText().toString().trim().equals("报警类型")) {
                    Toast.makeText(getActivity(), "报警类型不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (mPopTimeWindow == null) {
                    Toast.makeText(getActivity(), "请选择时间", Toast.LENGTH_SHORT).show();
                    return;
                } else if (beginTime.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), "开始时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (endTime.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), "结束时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (alarm_chosecar.getText().toString().trim().equals("选择车辆")) {
                    Toast.makeText(getActivity(), "请选择车辆", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The loading dialog is created before the request, and each callback of both
                    // requests closes it.
                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "加载中...");
                    // Only an exact "old_plantform" role takes the old endpoint; any other value
                    // takes the new one.
                    if (role.equals("old_plantform")) {
                        getAlarmQueryList_Old();//报警查询
                    } else {
                        getAlarmQueryList_New();
                    }
                }


            }
        });

    }

    //报警查询新接口
    private void getAlarmQueryList_New() {
        // The start date gets " 00:00:00" and the end date gets " 23:59:59", so choosing one day
        // for both queries that whole day; only page 1 of size 100 is requested.
        OkHttpUtils.post()
                .url("http://203.0.113.10:7289/vehicle/getAlarmList")
                .addParams("objectId", carNo + "")
                .addParams("startTime", beginTime.getText() + " 00:00:00")
                .addParams("endTime", endTime.getText().toString().trim() + " 23:59:59")
                .addParams("pageSize", "100")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .addParams("alarmType", ALARM_TYPES.indexOf(tv_alarm_type.getText().toString()) + "")
                .build()
                .execute(new GenericsCallback(new JsonGenericsSerializator()) {
                    // Both callbacks here only close the loading dialog; the response body is not
                    // read.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }
                });
    }

    //报警查询
    private void getAlarmQueryList_Old() {
        // Sends the same parameters as the new endpoint, but the response is parsed into
        // AlarmQueryBean.
        OkHttpUtils.post()
                .url("http://203.0.113.10:7289/vehicle/alarm")
                .addParams("objectId", carNo + "")
                .addParams("startTime", beginTime.getText() + " 00:00:00")
                .addParams("endTime", endTime.getText().toString().trim() + " 23:59:59")
                .addParams("pageSize", "100")
                .addParams("pageIndex", "1")
                .addParams("token", token)
                .addParams("alarmType", ALARM_TYPES.indexOf(tv_alarm_type.getText().toString()) + "")
                .build()
                .execute(new GenericsCallback<AlarmQueryBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }

                    @Override
                    public void onResponse(AlarmQueryBean response, int id) {
                        // A nonzero code leaves the list and the empty view as they were, but the
                        // dialog is still closed below.
                        if (response.code == 0) {
                            alarmCarNum = response.objectId;
                            licencePlate = response.licencePlate;
                            // Replaces the list reference; the adapter reads this field on each
                            // call, so the new adapter sees the new records.
                            alarmQueryList = response.data;
                            // With no records, the list is hidden and the empty layout is shown in
                            // its place.
                            if (alarmQueryList.size() == 0) {
                                ToastUtils.showText(getActivity(), "暂无报警数据");
                                listView.setVisibility(View.GONE);
                                ll_empty.setVisibility(View.VISIBLE);
                            } else {
                                // A new adapter is set for each successful query, so the ListView
                                // rebuilds from the replaced list.
                                AlarmQueryAdapter adapter = new AlarmQueryAdapter();
                                listView.setAdapter(adapter);
                                listView.setVisibility(View.VISIBLE);
                                ll_empty.setVisibility(View.GONE);
                            }

                        }
                        // Placed after the code check so the dialog closes whether the code is
                        // zero or not.
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }
                });


    }

    /**
     * Sends only car, date range and token, with no paging or type, to a different host; with no
     * records it only shows a toast and does not switch views.
     */
    private void getAlarmQueryList() {
        OkHttpUtils.post()
                .url("http://203.0.113.20:8542/app/vehicle/getAlarmList.do")
                .addParams("objectId", carNo + "")
                .addParams("startTime", beginTime.getText() + " 00:00:00")
                .addParams("endTime", endTime.getText().toString().trim() + " 23:59:59")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<AlarmQueryBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }

                    @Override
                    public void onResponse(AlarmQueryBean response, int id) {
                        if (response.code == 0) {
                            alarmCarNum = response.objectId;
                            licencePlate = response.licencePlate;
                            alarmQueryList = response.data;
                            if (alarmQueryList.size() == 0) {
                                ToastUtils.showText(getActivity(), "暂无数据");
                            } else {
                                alarmQueryAdapter.notifyDataSetChanged();
                                listView.setVisibility(View.VISIBLE);
                                ll_empty.setVisibility(View.GONE);
                            }

                        }
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }
                });
    }

    /**
     * Formats with a new formatter on each call, giving zero-padded date and 24-hour time.
     */
    private String getTime(final Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Same pattern and result as getTime.
     */
    private String getTimeFormart(final Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    private void showTimePopupWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_alarm_time, null);
        // The fourth argument makes the popup focusable, which together with outside touch lets a
        // tap outside dismiss it; it drops below the type row, not below alarm_time.
        mPopTimeWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopTimeWindow.setOutsideTouchable(true);
        mPopTimeWindow.setTouchable(true);
        mPopTimeWindow.showAsDropDown(tv_event);
        // These lookups run on every opening, so the fields always point at the popup now showing.
        beginTime = (TextView) contentView.findViewById(R.id.tv_alarm_begintime);
        endTime = (TextView) contentView.findViewById(R.id.tv_alarm_endtime);
        alarm_time_sure = (TextView) contentView.findViewById(R.id.alarm_time_sure);
        //初始化时间
        if (isFirst) {
            initDatePicker();
            isFirst = false;
        } else if (!beginTimeSure.equals("") && !endTimeSure.equals("")) {
            beginTime.setText(beginTimeSure);
            endTime.setText(endTimeSure);
        } else {
            initDatePicker();
        }
        beginTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the date now in the field.
                customDatePicker1.show(beginTime.getText().toString());
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDatePicker2.show(endTime.getText().toString());
            }
        });
        // Stored in a field because the confirm handler below parses with it.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String dbtime = beginTime.getText().toString().trim() + " 00:00:00";
        String setime = endTime.getText().toString().trim() + " 23:59:59";

        alarm_time_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The range runs from begin at 00:00:00 to end at 23:59:59 and is compared
                    // with 7×24×3600×1000 = 604800000 ms. Begin and end six days apart give
                    // 604799000, which is accepted; seven days apart give 691199000, which is
                    // rejected.
                    if (sdf.parse(endTime.getText().toString() + " 23:59:59").getTime() -
                            sdf.parse(beginTime.getText().toString() + " 00:00:00").getTime() >= 604800000) {
                        Toast.makeText(getActivity(), "时间间隔不能超过7天", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only a range that passes the check is saved, and only then does the
                        // popup close.
                        beginTimeSure = beginTime.getText().toString();
                        endTimeSure = endTime.getText().toString();
                        mPopTimeWindow.dismiss();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //弹出框
    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_alarm, null);
        // Same popup setup as the time popup, anchored under the type row.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.showAsDropDown(tv_event);
        tv_all = (TextView) contentView.findViewById(R.id.pop_alarm_all);
        tv_csbj = (TextView) contentView.findViewById(R.id.pop_alarm_csbj);
        tv_pljs = (TextView) contentView.findViewById(R.id.pop_alarm_pljs);
        tv_yjcsbj = (TextView) contentView.findViewById(R.id.pop_alarm_yjcsbj);
        tv_yjxsbj = (TextView) contentView.findViewById(R.id.pop_alarm_yjxsbj);
        ll_alarm_sure = (LinearLayout) contentView.findViewById(R.id.ll_alarm_sure);
        // Each option highlights itself, resets the other four, and stores its label in EVENT.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_all.setBackgroundResource(R.drawable.shape_tv_alarm);
                tv_csbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_pljs.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_yjcsbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_yjxsbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                EVENT = "所有";
            }
        });
        tv_csbj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_all.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_csbj.setBackgroundResource(R.drawable.shape_tv_alarm);
                tv_pljs.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_yjcsbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_yjxsbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                EVENT = "超速报警";
            }
        });
        tv_pljs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_all.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_csbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_pljs.setBackgroundResource(R.drawable.shape_tv_alarm);
                tv_yjcsbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_yjxsbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                EVENT = "疲劳驾驶";
            }
        });
        tv_yjcsbj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_all.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_csbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_pljs.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_yjcsbj.setBackgroundResource(R.drawable.shape_tv_alarm);
                tv_yjxsbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                EVENT = "夜间超速行驶";
            }
        });
        tv_yjxsbj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_all.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_csbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_pljs.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_yjcsbj.setBackgroundResource(R.drawable.shape_tv_alarm_un);
                tv_yjxsbj.setBackgroundResource(R.drawable.shape_tv_alarm);
                EVENT = "夜间行驶报警";
            }
        });
        ll_alarm_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is inflated again on each opening but EVENT is kept, so confirming
                // without tapping an option applies the previous choice again.
                tv_alarm_type.setText(EVENT);
                mPopWindow.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the car-selection request is handled; resultCode is not checked.
        if (requestCode == 1004) {
            Log.e("DIOnline_alarm_requCode", "" + requestCode);
            // data is null when the car selection is left without a result
            if (data != null && data.getIntExtra("objectId", 0) != 0) {
                int objectId = data.getIntExtra("objectId", 0);
                String licencePlate = data.getStringExtra("licencePlate");
                alarm_chosecar.setText(licencePlate);
                // carNo is sent as objectId in the queries.
                carNo = objectId;
            }


        }
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    public int getLayoutId() {
        // Layout inflated for this fragment; initView looks up its views in it.
        return R.layout.fragment_alarmchose;
    }

    //报警类型选项
    private void getOptionsData() {
        options1Items.add(new SupplyNameBean("所有"));
        options1Items.add(new SupplyNameBean("超速报警"));
        options1Items.add(new SupplyNameBean("疲劳驾驶"));
        options1Items.add(new SupplyNameBean("夜间超速报警"));
        options1Items.add(new SupplyNameBean("夜间行驶报警"));
    }

    /**
     * Both pickers span from "2010-01-01 00:00" up to the current minute, and both fields start at
     * today's date.
     */
    private void initDatePicker() {
        long beginTimestamp = new Date().getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String timeData = simpleDateFormat.format(new Date(beginTimestamp));
        // Splitting at the space keeps only the yyyy-MM-dd part of "yyyy-MM-dd HH:mm".
        beginTime.setText(timeData.split(" ")[0]);
        endTime.setText(timeData.split(" ")[0]);

        // 通过日期字符串初始化日期，格式请用：yyyy-MM-dd HH:mm
        customDatePicker1 = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picker hands back "yyyy-MM-dd HH:mm"; only the date is kept, and the query
                // adds the time of day later.
                beginTime.setText(time.split(" ")[0]);
            }
        }, "2010-01-01 00:00", timeData); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        customDatePicker1.showSpecificTime(false); // 不显示时和分
        customDatePicker1.setIsLoop(true); // 允许循环滚动

        customDatePicker2 = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // Same date-only trimming for the end field.
                endTime.setText(time.split(" ")[0]);
            }
        }, "2010-01-01 00:00", timeData); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        customDatePicker2.showSpecificTime(false); // 不显示时和分
        customDatePicker2.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Reads the fragment's alarmQueryList field on each call instead of holding its own copy, so
     * the row count follows whichever list was last assigned.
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
            // The position doubles as the id, since records carry no id used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call and does not reuse convertView.
            View view = View.inflate(getActivity(), R.layout.list_item_alarmquery, null);
            TextView tv_type = (TextView) view.findViewById(R.id.list_item_start11);
            TextView tv_time = (TextView) view.findViewById(R.id.list_item_end11);
            TextView tv_speed = (TextView) view.findViewById(R.id.alarm_speed);//速度
            TextView tv_postion = (TextView) view.findViewById(R.id.alarm_position);//地图

            // The type label is set to the same text on every row; the time and max speed come
            // from the record at this position.
            tv_type.setText("超速报警");
            tv_time.setText(alarmQueryList.get(position).startTime);
            tv_speed.setText(alarmQueryList.get(position).maxSpeed + "km/s");
            // Passes the car id and plate from the last response plus this record's coordinates;
            // the longitude extra uses the key "longtitude", so the receiving activity must read
            // that same spelling.
            tv_postion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("objectId", alarmCarNum);
                    intent.putExtra("licencePlate", licencePlate);
                    intent.putExtra("latitude", alarmQueryList.get(position).getLatitude());
                    intent.putExtra("longtitude", alarmQueryList.get(position).getLongitude());
                    intent.setClass(getActivity(), WindowAlarmQueryPositionActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            return view;
        }
    }

}
