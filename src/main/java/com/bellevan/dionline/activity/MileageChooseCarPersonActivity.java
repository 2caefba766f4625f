/*
 * Shows a pull-to-refresh list of vehicles fetched from a server and hands the tapped vehicle back
 * to the calling activity. On creation the activity reads the role and token from shared
 * preferences, picks one of two vehicle endpoints by role, and starts a refresh. The refresh posts
 * the token and, on a successful reply, replaces the shared carlist and notifies the main adapter.
 * Typing in the filter box copies matching vehicles into carListTem and puts a search adapter over
 * that copy. In all four adapters a row click puts vehicleNum and carNo into an Intent, sets
 * result code 12223 and finishes; two of them render CatsList entries from carlist_old and
 * carlisttem_old in the same way.
 */
package com.bellevan.dionline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.bean.CarListBean_New;
import com.bellevan.dionline.bean.CatsList;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class MileageChooseCarPersonActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener {

    @BindView(R.id.icon_return)
    ImageView icon_return;

    @BindView(R.id.tv_return)
    TextView tv_return;

    @BindView(R.id.can_content_view)
    ListView canContentView;
    /**
     * Set once in initView from the stored role and used as the POST target for every vehicle
     * request.
     */
    private String vehicleListUrl;//车辆接口
    @BindView(R.id.refresh)
    CanRefreshLayout refresh;
    @BindView(R.id.et_filter)
    EditText et_filter;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;
    private LayoutAnimationController listAnimController;
    /**
     * Full vehicle list from the last successful response. CarListAdapter reads this field on
     * every call, so reassigning it in onResponse is enough for the adapter to see the new list.
     */
    private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>();
    /**
     * Filtered subset of carlist, rebuilt on each filter text change and read by
     * CarListAdapterTem.
     */
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>();
    private List<CatsList.DataBean> carlist_old = new ArrayList<>();
    private List<CatsList.DataBean> carlisttem_old = new ArrayList<>();
    private CarListAdapter adapter;
    private SpotsDialog sportdialog;
    private String token, role;
    private String sessionId;

    /**
     * ButterKnife.bind has to run before initView, because initView attaches listeners to the
     * bound views icon_return, tv_return and et_filter.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        ButterKnife.bind(this);
        initView();
    }


    /**
     * Reads session values, chooses the endpoint, wires the list, the refresh and the filter
     * listeners, and finally starts the first load. autoRefresh comes last so the refresh listener
     * is already registered when it fires.
     */
    private void initView() {


        role = (String) SharedPreferencesUtil.getData(this, "role", "");
        // Only the exact role string "3.0_user" selects the first endpoint; any other value,
        // including the empty default, selects the second.
        if (role.equals("3.0_user")) {
            vehicleListUrl = "http://203.0.113.1:8542/app/vehicleUserApp/vehicle/getAllVehicle.do";
        } else {
            vehicleListUrl = "http://203.0.113.2:7288/app/vehicleUserApp/vehicle/getAllVehicle.do";
        }
        sessionId = (String) SharedPreferencesUtil.getData(getApplicationContext(), "sessionId", "");
        canContentView = (ListView) findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        // The token is posted with every vehicle request; it falls back to an empty string if
        // nothing is stored.
        token = (String) SharedPreferencesUtil.getData(this, "token", "");
        role = (String) SharedPreferencesUtil.getData(this, "role", "");
        sportdialog = new SpotsDialog(this);

        Log.e("DIOnline_role", vehicleListUrl);
        adapter = new CarListAdapter();
        canContentView.setAdapter(adapter);

        refresh.setOnRefreshListener(this);
        // Pull-up loading is turned off because the whole list comes back from a single request.
        refresh.setLoadMoreEnabled(false);
        listAnimController = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.item_anim_in));

        icon_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Each edit moves the cursor to the end and re-filters with the trimmed text, so
            // leading and trailing spaces never affect the match.
            @Override
            public void afterTextChanged(Editable editable) {

                et_filter.setSelection(editable.length());
                loadData(et_filter.getText().toString().trim());

            }
        });
        refresh.autoRefresh();

    }


    /**
     * Filters carlist by substring match on the vehicle number and shows the result through a
     * fresh CarListAdapterTem. Example: plates "A123" and "B456" with str "12" leave only "A123"
     * in carListTem. An empty str matches every plate, so all vehicles are copied. If carlist is
     * still empty nothing happens and the current adapter stays in place.
     */
    private void loadData(String str) {
        if (carlist.size() > 0) {
            // The old matches are cleared first, so repeated typing never piles up earlier
            // results.
            carListTem.clear();
            for (int i = 0; i < carlist.size(); i++) {
                if (carlist.get(i).getVehicleNum().contains(str)) {
                    carListTem.add(carlist.get(i));
                }

            }
            // A new adapter is set on each call rather than notifying one, which also resets the
            // list's scroll position.
            CarListAdapterTem adapter2 = new CarListAdapterTem();
            canContentView.setAdapter(adapter2);
        }

    }

    /**
     * Called by the refresh layout, both for the first autoRefresh and for each user pull.
     */
    @Override
    public void onRefresh() {
        // The Handler waits one second and then runs on the main thread. refreshComplete is called
        // right after the request is queued, not when the response arrives.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                getAllCarListNew("");
                refresh.refreshComplete();
            }
        }.sendEmptyMessageDelayed(0, 1000);

    }

    /**
     * Posts the token to vehicleListUrl and lets JsonGenericsSerializator parse the body into
     * CarListBean_New. The type argument is not read here.
     */
    void getAllCarListNew(String type) {

        OkHttpUtils.post().url(vehicleListUrl).addParams("token", token).build().execute(
                new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    // A network failure closes the spots dialog and shows a toast asking the user
                    // to check the network; carlist keeps its previous contents.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sportdialog.dismiss();
                        ToastUtils.showText(MileageChooseCarPersonActivity.this, "请检查网络是否开启");
                    }

                    @Override
                    public void onResponse(CarListBean_New response, int id) {

                        // Code 0 means success. Any other code shows the server message and leaves
                        // the list unchanged.
                        if (response.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表", "" + response.getGroupVehicleList().size());
                            // An empty vehicle list in a successful reply leaves the previously
                            // shown vehicles in place instead of clearing the screen.
                            if (response.getGroupVehicleList().size() > 0) {
                                // This clears the previous list object before the field is pointed
                                // at the response's own list.
                                carlist.clear();
                                carlist = response.getGroupVehicleList();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showText(MileageChooseCarPersonActivity.this, response.getMsg());
                        }

                    }
                });

    }

    /**
     * Logs a long string in chunks, because logcat truncates long messages. The chunk size is 2001
     * minus the tag length; with the tag "dionline" (8 chars) it is 1993, so a 4000-char string is
     * logged as 1993, 1993 and 14 chars. The tag must be shorter than 2001 characters for the loop
     * to make progress.
     */
    public static void i(String TAG, String veryLongString) {
        int maxLength = 2001 - TAG.length();
        while (veryLongString.length() > maxLength) {
            Log.i(TAG, veryLongString.substring(0, maxLength));
            veryLongString = veryLongString.substring(maxLength);
        }
        Log.i(TAG, veryLongString);
    }

    /**
     * 显示车辆列表
     */
    private class CarListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Both branches give carlist.size(), so an empty list yields 0 rows.
            if (carlist.size() > 0) {
                return carlist.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are inflated once and then recycled through the ViewHolder stored as the row's
         * tag. The click listener is attached only at inflation, so it reads the position from the
         * item layout's tag, which is rewritten on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MileageChooseCarPersonActivity.this).inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(holder);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline", "数据11");
                        Intent intent=new Intent();
                        // The tag holds the position as a string, set at the end of getView, so a
                        // recycled row resolves to the vehicle it currently shows.
                        int tag = Integer.parseInt(v.getTag().toString());
                        CarListBean_New.GroupVehicleListBean carinfo = carlist.get(tag);
                        intent.putExtra("vehicleNum",carinfo.getVehicleNum());
                        intent.putExtra("carNo",carinfo.getObjectID()+"");
                        Log.e("dionline", carinfo.getObjectID() + "11111111");
                        Log.e("dionline", carinfo.getVehicleNum() + "2222222");
                        // The caller gets result code 12223 together with the plate and the object
                        // id as a string.
                        setResult(12223,intent);
                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CarListBean_New.GroupVehicleListBean carinfo = carlist.get(position);

            // 0 shows the offline icon and 1 the running icon; any other value leaves whatever
            // image the recycled view already had.
            if (carinfo.getIsOnline() == 0) {
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carinfo.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(carinfo.getVehicleNum());
            // Stored as a string and parsed back with Integer.parseInt in the click listener.
            holder.itemLayout.setTag("" + position);

            return convertView;
        }

    }

    /**
     * 显示车辆列表 搜索用
     */
    private class CarListAdapterTem extends BaseAdapter {
        @Override
        public int getCount() {
            if (carListTem.size() > 0) {
                return carListTem.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MileageChooseCarPersonActivity.this).inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(holder);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline", "临时数据11");
                        Intent intent=new Intent();
                        int tag = Integer.parseInt(v.getTag().toString());
                        // The index comes from carListTem, matching the rows this adapter bound;
                        // using carlist here would pick the wrong vehicle after filtering.
                        CarListBean_New.GroupVehicleListBean carinfo = carListTem.get(tag);
                        intent.putExtra("vehicleNum",carinfo.getVehicleNum());
                        intent.putExtra("carNo",carinfo.getObjectID()+"");
                        Log.e("dionline", carinfo.getObjectID() + "2222222");
                        setResult(12223,intent);
                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CarListBean_New.GroupVehicleListBean carinfo = carListTem.get(position);

            if (carinfo.getIsOnline() == 0) {
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carinfo.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(carinfo.getVehicleNum());
            holder.itemLayout.setTag("" + position);

            return convertView;
        }

    }

    /**
     * Caches the three child views of car_list_item_layout so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private View itemLayout;
        private ImageView statusImgView;
        private TextView carLinceplateView;

    }

    /**
     * Binds CatsList.DataBean entries from carlist_old. The plate comes from getLicencePlate and
     * the id from getObjectId; the result code and extras are the same as for the new vehicle
     * bean.
     */
    class CarAdapterOld extends BaseAdapter {
        @Override
        public int getCount() {
            if (carlist_old.size() > 0) {
                return carlist_old.size();
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MileageChooseCarPersonActivity.this).inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(holder);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline", "临时数据11");
                        Intent intent=new Intent();
                        int tag = Integer.parseInt(v.getTag().toString());
                        CatsList.DataBean carinfo = carlist_old.get(tag);
                        intent.putExtra("vehicleNum",carinfo.getLicencePlate());
                        intent.putExtra("carNo",carinfo.getObjectId()+"");
                        Log.e("dionline", carinfo.getObjectId() + "2222222");
                        setResult(12223,intent);
                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CatsList.DataBean carinfo = carlist_old.get(position);

            if (carinfo.getIsOnline() == 0) {
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carinfo.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(carinfo.getLicencePlate());
            holder.itemLayout.setTag("" + position);

            return convertView;
        }

    }

    /**
     * Like CarAdapterOld, but it reads carlisttem_old for both binding and click lookup.
     */
    private class CarAdapterGXTem extends BaseAdapter {
        @Override
        public int getCount() {
            if (carlisttem_old.size() > 0) {
                return carlisttem_old.size();

            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MileageChooseCarPersonActivity.this).inflate(R.layout.car_list_item_layout, null);
                convertView.setTag(holder);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
                holder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("dionline", "临时数据11");
                        Intent intent=new Intent();
                        int tag = Integer.parseInt(v.getTag().toString());
                        CatsList.DataBean carinfo = carlisttem_old.get(tag);
                        intent.putExtra("vehicleNum",carinfo.getLicencePlate());
                        intent.putExtra("carNo",carinfo.getObjectId()+"");
                        Log.e("dionline", carinfo.getObjectId() + "2222222");
                        setResult(12223,intent);
                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CatsList.DataBean carinfo = carlisttem_old.get(position);

            // The same icon rule as the other adapters: 0 means offline, 1 means running, and
            // other values keep the recycled image.
            if (carinfo.getIsOnline() == 0) {
                holder.statusImgView.setImageResource(R.mipmap.caroffline);
            } else if (carinfo.getIsOnline() == 1) {
                holder.statusImgView.setImageResource(R.mipmap.carrun);
            }
            holder.carLinceplateView.setText(carinfo.getLicencePlate());
            holder.itemLayout.setTag("" + position);

            return convertView;
        }

    }
}
