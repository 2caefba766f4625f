/*
 * Lets the user choose a vehicle through a separate chooser activity, then loads that vehicle's
 * video-server settings by HTTP and offers its video channels in a picker. The host for the
 * request depends on the stored role. The chosen vehicle and the fetched config are stored in
 * fields that the channel picker and the confirm button read later. Confirm returns the vehicle's
 * address, port, credentials, video count and the chosen channel to the caller, but only after a
 * vehicle is set, a channel is picked and the config response has arrived.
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
import com.bellevan.dionline.activity.VideoPlyChooseCarPersonActivity;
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

public class AllocateResourcesPersonActivity extends BaseActivity {

    private TextView editText;
    private OptionsPickerView pvOptions;
    /**
     * Label of the last channel picked in the options picker; it is sent back as "road_num" on
     * confirm.
     */
    private String tx;
    /**
     * Channel labels shown by the picker; initView seeds "1" to "4", and each config response
     * replaces them with "1" up to the video count.
     */
    private ArrayList<String> options1Items = new ArrayList<String>();
    private ListView listView;
    /**
     * Numeric vehicle id parsed from the chooser's result and posted as "objectId".
     */
    private int carNo;
    private List<CarNumList.CarNews> carList_Old = new ArrayList<CarNumList.CarNews>();
    private List<CarNumList.CarNews> carListTem_Old= new ArrayList<CarNumList.CarNews>();
    private List<CarListBean_New.GroupVehicleListBean> carList = new ArrayList<CarListBean_New.GroupVehicleListBean>();
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<CarListBean_New.GroupVehicleListBean>();
    private List<CarListBean_New.GroupVehicleListBean> carList_wuhu = new ArrayList<CarListBean_New.GroupVehicleListBean>();
    private List<CarListBean_New.GroupVehicleListBean> carListTem_wuhu = new ArrayList<CarListBean_New.GroupVehicleListBean>();
    /**
     * Stays null from the moment a new vehicle is chosen until its config response arrives;
     * confirm does nothing while it is null.
     */
    private VideoPlayerConfig videoPlayerConfig;
    private SpotsDialog sportdialog;
    private CarAdapter_Old carAdapter_old;
    private CarAdapter adapter;
    private CarAdapterWuHu adapterwuhu;
    private TextView mSure;
    private String token;
    private InputMethodManager imm;
    private ImageView ic_back;
    private Dialog mWeiboDialog;
    private String from;
    String car_textName2;
    private String Url_Video;
    private String role;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allocateres);

        // Only the exact role "3.0_user" selects the first host; any other stored value selects
        // the second.
        role = (String) SharedPreferencesUtil.getData(AllocateResourcesPersonActivity.this, "role", "");
        if (role.equals("3.0_user")) {
            Url_Video = "http://203.0.113.1:8542/app/vehicleUserApp/vehicle/getCarInfo.do";
        } else {
            Url_Video = "http://203.0.113.2:7288/app/vehicleUserApp/vehicle/getCarInfo.do";
        }
        initView();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 149 is handled; its "carNo" extra must be a numeric string, or
        // Integer.parseInt throws NumberFormatException.
        if (resultCode == 149) {
            String vehicleNum = data.getStringExtra("vehicleNum");
            String carNo = data.getStringExtra("carNo");
            Log.e("dionline_个人", vehicleNum + carNo);
            // An empty vehicle number leaves the current vehicle, config and channel list as they
            // were.
            if(!vehicleNum.equals("")){
                editText.setText(vehicleNum);
                car_textName2 = vehicleNum;
                this.carNo = Integer.parseInt(carNo);
                Log.e("dionline", this.carNo + "333333");
                // Clearing the old config before the request keeps confirm from returning the
                // previous vehicle's address and credentials while the new response is pending.
                videoPlayerConfig = null;
                initData(this.carNo);
            }
        }
    }

    private void initView() {
        final LinearLayout llRoad = (LinearLayout) findViewById(R.id.ly_road);
        final TextView tv_road = (TextView) findViewById(R.id.tv_road);
        editText = (TextView) findViewById(R.id.edt_type);
        listView = (ListView) findViewById(R.id.listview);
        token = (String) SharedPreferencesUtil.getData(getApplicationContext(), "token", "");
        ic_back = (ImageView) findViewById(R.id.icon_return);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mSure = (TextView) findViewById(R.id.icon_shuaixuan);
        sportdialog = new SpotsDialog(this);
        // Default channel labels, so the picker has entries before any config is loaded.
        options1Items.add("1");
        options1Items.add("2");
        options1Items.add("3");
        options1Items.add("4");
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AllocateResourcesPersonActivity.this, VideoPlyChooseCarPersonActivity.class);
                // Request code 141; onActivityResult filters on the result code, not this request
                // code.
                startActivityForResult(intent, 141);
            }
        });

        tv_road.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Channels belong to a vehicle, so the picker opens only after a vehicle number is
                // shown.
                if (editText.getText().toString().equals("")) {
                    ToastUtils.showText(AllocateResourcesPersonActivity.this, "请选择车辆号");
                } else {
                    // A new picker is built on every click, so it always shows the current
                    // contents of options1Items.
                    pvOptions = new OptionsPickerView.Builder(AllocateResourcesPersonActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {

                            // options1 is an index into options1Items; for example, with a video
                            // count of 3 the items are "1","2","3", and picking index 2 sets tx to
                            // "3" and the label to "3号通道".
                            tx = options1Items.get(options1);
                            tv_road.setText(tx + "号通道");
                        }
                    })
                            .setSubmitText("确定")
                            .setCancelText("取消")
                            .setTitleText("通道选择")
                            .setContentTextSize(18)
                            .setTitleSize(20)
                            .setDividerColor(Color.GRAY)
                            .setSelectOptions(0, 1)
                            .setBgColor(Color.WHITE)
                            .setTitleBgColor(getResources().getColor(R.color.dvehicle_bg))
                            .setTitleColor(Color.BLACK)
                            .setCancelColor(getResources().getColor(R.color.picker_title_color))
                            .setSubmitColor(getResources().getColor(R.color.picker_title_color))
                            .setTextColorCenter(Color.BLACK)
                            .isCenterLabel(false)
                            .setLabels("", "", "")
                            .setBackgroundId(0x66000000) //设置外部遮罩颜色


                            .build();
                    pvOptions.setPicker(options1Items);
                    pvOptions.show();
                }

            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Checks run in order: channel label, then vehicle label, then loaded config; only
                // the first failing check shows a toast.
                if (tv_road.getText().toString().equals("")) {
                    ToastUtils.showText(AllocateResourcesPersonActivity.this, "请先选择通道号");
                }else if(editText.getText().toString().equals("")){
                    ToastUtils.showText(AllocateResourcesPersonActivity.this, "请选择车辆号");
                } else if (videoPlayerConfig != null) {
                    Intent intent = new Intent();
                    // The "" + prefix turns every value into a String; a null getter result
                    // becomes the text "null".
                    intent.putExtra("road_num", "" + tx);
                    intent.putExtra("car_num", "" + editText.getText().toString());
                    intent.putExtra("car_Ip", "" + videoPlayerConfig.getIp());
                    intent.putExtra("car_Port", "" + videoPlayerConfig.getPort());
                    intent.putExtra("car_UserName", "" + videoPlayerConfig.getUserName());
                    intent.putExtra("car_Password", "" + videoPlayerConfig.getPassword());
                    intent.putExtra("car_VideoCount", "" + videoPlayerConfig.getVideoCount());

                    // Result code 666 with these extras goes back to the activity that started
                    // this one.
                    setResult(666, intent);
                    finish();
                }

            }
        });

        // Clicks on the row container have no effect; only tv_road opens the picker.
        llRoad.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initData(int id) {

        // Posts objectId and token as form parameters, and the JSON response is parsed into
        // VideoPlayerConfig by JsonGenericsSerializator.
        OkHttpUtils.post()
                .url(Url_Video)
                .addParams("objectId", id + "")
                .addParams("token", token)
                .build()
                .execute(new GenericsCallback<VideoPlayerConfig>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        // A failed request leaves videoPlayerConfig null, so confirm stays
                        // disabled for this vehicle.
                        ToastUtils.showText(AllocateResourcesPersonActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(VideoPlayerConfig response, int id) {
                        // The list is cleared before the null check, so a null response or a video
                        // count of zero or less leaves the picker with no channels.
                        options1Items.clear();
                        // The field is assigned even when the response is null, and confirm's null
                        // check then keeps blocking.
                        videoPlayerConfig = response;
                        if (response != null) {
                            if (videoPlayerConfig.getVideoCount() > 0) {
                                // Builds labels 1 through videoCount inclusive, which are
                                // one-based, while the picker index stays zero-based.
                                for (int i = 1; i < videoPlayerConfig.getVideoCount() + 1; i++) {
                                    options1Items.add(i + "");
                                }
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
     * Each adapter inflates a fresh row on every getView call without reusing convertView, and
     * looks up its item by position in its own list.
     */
    class CarAdapterWuHu extends BaseAdapter {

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
            View view = View.inflate(AllocateResourcesPersonActivity.this, R.layout.list_item_car, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_carNum);
            // Shows the vehicle number from carList_wuhu.
            tv.setText(carList_wuhu.get(position).getVehicleNum());
            return view;
        }

    }

    class CarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows carList's current size, so the list must be refreshed after
            // that list changes.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(AllocateResourcesPersonActivity.this, R.layout.list_item_car, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_carNum);
            // Shows the vehicle number from carList.
            tv.setText(carList.get(position).getVehicleNum());

            return view;
        }

    }

    // 旧的车辆适配器
    class CarAdapter_Old extends BaseAdapter {

        /**
         * Reads CarNumList.CarNews items from carList_Old, unlike the other two adapters, which
         * read GroupVehicleListBean lists.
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
            View view = View.inflate(AllocateResourcesPersonActivity.this, R.layout.list_item_car, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_carNum);
            // Shows the licence plate instead of a vehicle number, and logs the row's online
            // state, video count and plate under "DIOnline_" tags.
            tv.setText(carList_Old.get(position).getLicencePlate());
            Log.e("DIOnline_IsOnline"  , "" + carList_Old.get(position).getIsOnline());
            Log.e("DIOnline_VideoCount"  , "" + carList_Old.get(position).getVideoCount());
            Log.e("DIOnline_CarNo"  , "" + carList_Old.get(position).getLicencePlate());
            return view;
        }

    }
}
