/*
 * Lets the user pick a vehicle and one of its video channels, then returns that vehicle's video
 * device connection details to the calling screen. The stored role decides which server endpoint
 * is queried. Tapping the vehicle field opens a chooser screen. Its result triggers a POST that
 * loads the device config and rebuilds the channel list from the config's video count. The confirm
 * button packs the chosen channel, the vehicle number and the config fields into the result
 * intent. The three list adapters render vehicle numbers from the activity's own lists.
 */
package com.bellevan.dionline.videoplayer.demo.popview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.activity.VideoPlyChooseCarActivity;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarListBean_New;
import com.bellevan.dionline.bean.CarNumList;
import com.bellevan.dionline.bean.VideoPlayerConfig;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.bellevan.dionline.tools.WeiboDialogUtils;
import com.bigkoo.pickerview.OptionsPickerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Shared state: options1Items and videoPlayerConfig are written by the network callback and read
 * by the click handlers, so confirming before a response arrives has no effect.
 */
public class AllocateResourcesActivity extends BaseActivity {

    /**
     * Channel labels "1".."N" shown in the picker; rebuilt on every config response.
     */
    private ArrayList<String> options1Items = new ArrayList<>();

    private OptionsPickerView pvOptions;
    /**
     * Label of the last picked channel, sent back as road_num.
     */
    private String tx;

    private String from;


    private ImageView ic_back;
    private InputMethodManager imm;
    private SpotsDialog sportdialog;
    private CarAdapter_Old carAdapter_old;
    private CarAdapterWuHu adapterwuhu;


    /**
     * Plain and "Tem" list pairs for the old, new and wuhu data shapes; the adapters below read
     * only the non-Tem lists.
     */
    private List<CarNumList.CarNews> carList_Old = new ArrayList<CarNumList.CarNews>();
    private List<CarNumList.CarNews> carListTem_Old = new ArrayList<CarNumList.CarNews>();
    private List<CarListBean_New.GroupVehicleListBean> carList = new ArrayList<CarListBean_New.GroupVehicleListBean>();
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<CarListBean_New.GroupVehicleListBean>();
    private List<CarListBean_New.GroupVehicleListBean> carList_wuhu = new ArrayList<CarListBean_New.GroupVehicleListBean>();
    private List<CarListBean_New.GroupVehicleListBean> carListTem_wuhu = new ArrayList<CarListBean_New.GroupVehicleListBean>();
    private ListView listView;
    private TextView editText,mSure;
    String car_textName2;
    /**
     * Vehicle id parsed from the chooser result and sent as objectId.
     */
    private int carNo;
    private String role;
    private String token;
    private String Url_Video;
    private Dialog mWeiboDialog;
    // 车辆的Ip 端口 用户 密码 以及 视频路数（通道号）
    private VideoPlayerConfig videoPlayerConfig;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allocateres);
        // The role stored in preferences selects one of four getCarInfo endpoints; initData posts
        // to whichever was chosen here.
        role = (String) SharedPreferencesUtil.getData(this, "role", "");
        if (role.equals("heke_plantform")) {
            Url_Video = "http://203.0.113.1:9415/app/vehicle/getCarInfo";
        } else if (role.equals("new_plantform")) {
            Url_Video = "http://203.0.113.2:8542/app/vehicle/getCarInfo";
        } else if (role.equals("old_plantform")) {
            Url_Video = "http://203.0.113.3:7289/vehicle/getCarInfo";
        } else if (role.equals("wuhu_plantform")) {
            Url_Video = "http://203.0.113.4:3003/app/vehicle/getCarInfo";
        }
        initView();
    }

    // 接收返回的车辆对象
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 142 is the result code the chooser screen returns; the request code (141) is not
        // checked.
        if (resultCode == 142) {
            String vehicleNum = data.getStringExtra("vehicleNum");
            String cardNo = data.getStringExtra("carNo");
            // An empty vehicle number leaves the current selection and config untouched.
            if (!vehicleNum.equals("")) {
                editText.setText(vehicleNum);
                car_textName2 = vehicleNum;
                // cardNo must be a decimal integer string, otherwise parseInt throws
                // NumberFormatException.
                carNo = Integer.parseInt(cardNo);
                Log.e("dionline", carNo + "333333");
                // Cleared before the new request so that confirm is blocked until this vehicle's
                // config arrives, instead of returning the previous vehicle's device details.
                videoPlayerConfig = null;
                initData(carNo);
            }
        }
    }

    /**
     * Binds the views, reads the token used by initData, and wires the back, vehicle, channel and
     * confirm handlers.
     */
    private void initView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ly_road);
       final TextView tv_road = (TextView) findViewById(R.id.tv_road);
        editText = (TextView) findViewById(R.id.edt_type);
        listView = (ListView) findViewById(R.id.listview);
        token = (String) SharedPreferencesUtil.getData(getApplicationContext(), "token", "");
        ic_back = (ImageView) findViewById(R.id.icon_return);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mSure = (TextView) findViewById(R.id.icon_shuaixuan);
        sportdialog = new SpotsDialog(this);
        ic_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进入到选择车辆界面
                Intent intent = new Intent();
                intent.setClass(AllocateResourcesActivity.this, VideoPlyChooseCarActivity.class);
                // Request code 141; the answer comes back through onActivityResult with result
                // code 142.
                startActivityForResult(intent, 141);
            }
        });
        // The channel picker opens only when a vehicle is set and its config yielded at least one
        // channel.
        tv_road.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editText.getText().toString().equals("")) {
                    ToastUtils.showText(AllocateResourcesActivity.this, "请选择车辆号");
                } else {
                    if (options1Items.size() < 1) {

                        ToastUtils.showText(AllocateResourcesActivity.this, "当前车辆无通道号");
                    } else {

                        // A new picker is built on each tap so that it reflects the current
                        // options1Items.
                        pvOptions = new OptionsPickerView.Builder(AllocateResourcesActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                //返回的分别是三个级别的选中位置
                                tx = options1Items.get(options1);
                                // For example, picking index 2 of ["1","2","3"] gives tx "3" and
                                // shows "3号通道".
                                tv_road.setText(tx + "号通道");
                            }
                        }).setSubmitText("确定")//确定按钮文字
                                .setCancelText("取消")//取消按钮文字
                                .setTitleText("通道选择")//标题
                                .setContentTextSize(18)//设置滚轮文字大小
                                .setTitleSize(20)//标题文字大小
                                .setDividerColor(Color.GRAY)//设置分割线的颜色
                                .setSelectOptions(0, 1)//默认选中项
                                .setBgColor(Color.WHITE)
                                .setTitleBgColor(getResources().getColor(R.color.dvehicle_bg))
                                .setTitleColor(Color.BLACK)
                                .setCancelColor(getResources().getColor(R.color.picker_title_color))
                                .setSubmitColor(getResources().getColor(R.color.picker_title_color))
                                .setTextColorCenter(Color.BLACK)
                                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                                .setLabels("", "", "")
                                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                                .build();
                        // Only the first wheel is filled; the other two levels stay empty.
                        pvOptions.setPicker(options1Items);
                        pvOptions.show();
                    }
                }
            }
        });

        // 返回携带的数据
        mSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The channel text is cleared by each config response, so a channel picked for a
                // previous vehicle cannot be submitted.
                if (tv_road.getText().toString().equals("")) {
                    ToastUtils.showText(AllocateResourcesActivity.this, "请先选择通道号");
                } else if (editText.getText().toString().equals("")) {
                    ToastUtils.showText(AllocateResourcesActivity.this, "请选择车辆号");
                } else {
                    // While the config request is pending (or returned null) the tap is silently
                    // ignored.
                    if (videoPlayerConfig != null) {
                        Intent intent = new Intent();
                        // String concatenation turns a null value into the text "null" rather than
                        // failing.
                        intent.putExtra("road_num", "" + tx);// 车辆的通道
                        intent.putExtra("car_num", "" + editText.getText().toString());//车辆号
                        intent.putExtra("car_Ip", "" + videoPlayerConfig.getIp());//视频设备Ip
                        intent.putExtra("car_Port", "" + videoPlayerConfig.getPort());//视频设备端口
                        intent.putExtra("car_UserName", "" + videoPlayerConfig.getUserName());//视频端用户名
                        intent.putExtra("car_Password", "" + videoPlayerConfig.getPassword());//视频端密码
                        intent.putExtra("car_VideoCount", "" + videoPlayerConfig.getVideoCount());//视频总路数
                        // 7777 is the result code the caller receives with these extras.
                        setResult(7777, intent);
                        finish();
                    }
                }
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * Asynchronous POST of objectId and token; its callbacks run after this method returns and
     * fill in videoPlayerConfig and options1Items.
     */
    private void initData(int carNo) {
        // 返回当前车辆的车辆地址 端口 用户 密码
        // 再获取当前车辆的视频路数
        OkHttpUtils
                .post()
                .url(Url_Video)
                .addParams("objectId", carNo+"")
                .addParams("token",token)
                .build()
                .execute(new GenericsCallback<VideoPlayerConfig>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On failure videoPlayerConfig stays null, which leaves confirm blocked
                        // for this vehicle.
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        ToastUtils.showText(AllocateResourcesActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(VideoPlayerConfig result, int id) {
                        // Stored even if null, so a failed parse also keeps confirm blocked.
                        videoPlayerConfig = result;
                        // Rebuilds channels 1..videoCount. For example, a count of 4 yields
                        // "1","2","3","4", and a count of 0 or less leaves the list empty so the
                        // picker shows "当前车辆无通道号". The channel text is then reset so the user must
                        // pick again.
                        options1Items.clear();
                        if (videoPlayerConfig!=null&&videoPlayerConfig.getVideoCount()>0) {
                            for (int i = 1; i < videoPlayerConfig.getVideoCount() + 1; i++) {
                                options1Items.add(i + "");
                            }
                        }
                        ((TextView) findViewById(R.id.tv_road)).setText("");
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 车辆列表适配器
     */
    class CarAdapter extends BaseAdapter {

        /**
         * Row count follows carList.
         */
        @Override
        public int getCount() {
            return carList.size();
        }

        @Override
        public Object getItem(int position) {
            return carList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row for every call without reusing convertView, and shows the vehicle
         * number at that position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(AllocateResourcesActivity.this, R.layout.list_item_car, null);
            TextView car_num = (TextView) view.findViewById(R.id.tv_carNum);
            car_num.setText(carList.get(position).getVehicleNum());
            return view;
        }

    }

    /**
     * 芜湖平台车辆类
     */
    class CarAdapterWuHu extends BaseAdapter {

        /**
         * Same as CarAdapter but backed by carList_wuhu.
         */
        @Override
        public int getCount() {
            return carList_wuhu.size();
        }

        @Override
        public Object getItem(int position) {
            return carList_wuhu.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(AllocateResourcesActivity.this, R.layout.list_item_car, null);
            TextView car_num = (TextView) view.findViewById(R.id.tv_carNum);
            car_num.setText(carList_wuhu.get(position).getVehicleNum());
            return view;
        }

    }

    /**
     * 老平台车辆类
     */
    class CarAdapter_Old extends BaseAdapter {

        /**
         * Same pattern for the old platform's CarNews items.
         */
        @Override
        public int getCount() {
            return carList_Old.size();
        }

        @Override
        public Object getItem(int position) {
            return carList_Old.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(AllocateResourcesActivity.this, R.layout.list_item_car, null);
            TextView car_num = (TextView) view.findViewById(R.id.tv_carNum);
            // Old-platform items show the licence plate instead of a vehicle number; the following
            // lines only log fields of that item.
            car_num.setText(carList_Old.get(position).getLicencePlate());
            Log.e("DIOnline_IsOnline", carList_Old.get(position).getIsOnline() + "");
            Log.e("DIOnline_VideoCount", carList_Old.get(position).getVideoCount() + "");
            Log.e("DIOnline_CarNo", carList_Old.get(position).getLicencePlate() + "");
            return view;
        }

    }
}
