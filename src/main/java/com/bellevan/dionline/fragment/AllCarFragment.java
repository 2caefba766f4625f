/*
 * Lists the vehicles available to the signed-in account and hands the chosen one back to the
 * hosting activity. On view setup it reads the token and role from shared preferences and posts
 * the token to a vehicle-list endpoint chosen by role. A successful response replaces carList,
 * appends it to carListOrgin and binds a fresh adapter. showMessageFromActivity filters
 * carListOrgin into carList by plate text. Tapping a row sets the activity result with that
 * vehicle's object ID and plate, then finishes the activity. The adapter reads carList directly,
 * so whichever path ran last decides what is displayed.
 */
package com.bellevan.dionline.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseFragement;
import com.bellevan.dionline.bean.CarListBean_New;
import com.bellevan.dionline.bean.CarLocationBean;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.bellevan.dionline.tools.WeiboDialogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class AllCarFragment extends BaseFragement {

    private ListView listView;
    private String type;
    /**
     * What the list shows. It is either the list object taken from the latest response or the
     * subset refilled by the plate filter.
     */
    private List<CarListBean_New.GroupVehicleListBean> carList = new ArrayList<>();
    /**
     * Unfiltered copy filled from each successful response. The filter reads from here, so
     * narrowing carList never loses vehicles.
     */
    private List<CarListBean_New.GroupVehicleListBean> carListOrgin = new ArrayList<>();
    private CarAdapter adapter;
    private String token, role;
    private List companyList = new ArrayList<>();
    private List companyCarList = new ArrayList<>();
    private CarLocationBean carLocation;
    /**
     * 1002 is passed to setResult, not Activity.RESULT_OK (-1), so the caller must compare against
     * 1002.
     */
    private int RESULT_OK = 1002;
    private int fromNow = 1;
    private Dialog mWeiboDialog;
    private SpotsDialog sportdialog;
    private int carNo;

    @Override
    protected void initView() {

        // Shown at the start of each request and dismissed in both onError and onResponse.
        sportdialog = new SpotsDialog(getActivity());
        // Defaults to the empty string when nothing is stored, which keeps the equals checks in
        // getAllCarListNew from seeing null.
        token = (String) SharedPreferencesUtil.getData(getActivity(), "token", "");
        role = (String) SharedPreferencesUtil.getData(getActivity(), "role", "");
        Log.e("DIOnline_role", role + "");
        listView = (ListView) mView.findViewById(R.id.listView);
        getAllCarListNew("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes carList, so after filtering the tapped row returns the filtered
                // vehicle, not the entry at that index in the full list.
                intent.putExtra("objectId", carList.get(position).getObjectID());
                intent.putExtra("licencePlate", carList.get(position).getVehicleNum());
                getActivity().setResult(RESULT_OK,intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Chooses the endpoint by role. All five branches post the token as a form parameter and treat
     * the response the same way; they differ in host and path, and the last two also close
     * mWeiboDialog. A role matching none of the five strings sends no request.
     */
    void getAllCarListNew(String companyId) {
        sportdialog.show();
        if (role.equals("heke_plantform")) {
            Log.e("DIOnline_role", role + "");
            OkHttpUtils.post()
                    .url("http://203.0.113.1:9415/app/vehicle/getAllVehicle.do")
                    .addParams("token", token)
                    .build().execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                // Network or parse failures only dismiss the dialog and show a generic toast; the
                // current list stays as it is.
                @Override
                public void onError(Call call, Exception e, int id) {
                    sportdialog.dismiss();
                    ToastUtils.showText(getActivity(), "请求异常");
                }

                @Override
                public void onResponse(CarListBean_New response, int id) {
                    sportdialog.dismiss();
                    // Code 0 means success; any other code shows the server's msg text and leaves
                    // the list untouched.
                    if (response.getCode() == 0) {
                        if (response.getGroupVehicleList().size() > 0) {
                            carList.clear();
                            // clear empties the previous list object before carList is pointed at
                            // the response's own list.
                            carList = response.getGroupVehicleList();
                            // addAll appends without clearing first, so carListOrgin grows with
                            // each successful response.
                            carListOrgin.addAll(carList);
                            adapter = new CarAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            // An empty vehicle list still rebinds, so the view shows whatever
                            // carList currently holds.
                            adapter = new CarAdapter();
                            listView.setAdapter(adapter);
                        }
                    } else {
                        ToastUtils.showText(getActivity(), response.getMsg());
                    }
                }

                @Override
                public void onBefore(Request request, int id) {

                }
            });
        } else if (role.equals("old_plantform")) {     //旧平台
            // Same token post and response handling, against a GetVehicleGroup path on a different
            // host.
            OkHttpUtils.post()
                    .url("http://203.0.113.2:7289/Vehicle/GetVehicleGroup")
                    .addParams("token", token)
                    .build().execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    sportdialog.dismiss();
                    ToastUtils.showText(getActivity(), "请求异常");
                }

                @Override
                public void onResponse(CarListBean_New response, int id) {
                    sportdialog.dismiss();
                    if (response.getCode() == 0) {
                        if (response.getGroupVehicleList().size() > 0) {
                            carList.clear();
                            carList = response.getGroupVehicleList();
                            carListOrgin.addAll(carList);
                            adapter = new CarAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            adapter = new CarAdapter();
                            listView.setAdapter(adapter);
                        }
                    } else {
                        ToastUtils.showText(getActivity(), response.getMsg());
                    }

                }

                @Override
                public void onBefore(Request request, int id) {

                }
            });
        } else if (role.equals("new_plantform")) {    //新平台
            // Same request shape and handling as the first branch, on another host and port.
            OkHttpUtils.post()
                    .url("http://203.0.113.3:8542/app/vehicle/getAllVehicle.do")
                    .addParams("token", token)
                    .build().execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    sportdialog.dismiss();
                    ToastUtils.showText(getActivity(), "请求异常");
                }

                @Override
                public void onResponse(CarListBean_New response, int id) {
                    sportdialog.dismiss();
                    if (response.getCode() == 0) {
                        if (response.getGroupVehicleList().size() > 0) {
                            carList.clear();
                            carList = response.getGroupVehicleList();
                            carListOrgin.addAll(carList);
                            adapter = new CarAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            adapter = new CarAdapter();
                            listView.setAdapter(adapter);
                        }
                    } else {
                        ToastUtils.showText(getActivity(), response.getMsg());
                    }

                }

                @Override
                public void onBefore(Request request, int id) {

                }
            });
        } else if (role.equals("wuhu_plantform")) {
            // Same as the first branch, except that mWeiboDialog is also closed after the response
            // is handled.
            OkHttpUtils.post()
                    .url("http://203.0.113.4:3003/app/vehicle/getAllVehicle.do")
                    .addParams("token", token)
                    .build().execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    sportdialog.dismiss();
                    ToastUtils.showText(getActivity(), "请求异常");
                }

                @Override
                public void onResponse(CarListBean_New response, int id) {
                    sportdialog.dismiss();
                    if (response.getCode() == 0) {
                        if (response.getGroupVehicleList().size() > 0) {
                            carList.clear();
                            carList = response.getGroupVehicleList();
                            carListOrgin.addAll(carList);
                            adapter = new CarAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            adapter = new CarAdapter();
                            listView.setAdapter(adapter);
                        }
                    } else {
                        ToastUtils.showText(getActivity(), response.getMsg());
                    }
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                }

                @Override
                public void onBefore(Request request, int id) {

                }
            });
        } else if (role.equals("shaoxin_plantform")) {
            // Identical handling to the preceding branch, including the mWeiboDialog close, on its
            // own host.
            OkHttpUtils.post()
                    .url("http://203.0.113.5:7288/app/vehicle/getAllVehicle.do")
                    .addParams("token", token)
                    .build().execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    sportdialog.dismiss();
                    ToastUtils.showText(getActivity(), "请求异常");
                }

                @Override
                public void onResponse(CarListBean_New response, int id) {
                    sportdialog.dismiss();
                    if (response.getCode() == 0) {
                        if (response.getGroupVehicleList().size() > 0) {
                            carList.clear();
                            carList = response.getGroupVehicleList();
                            carListOrgin.addAll(carList);
                            adapter = new CarAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            adapter = new CarAdapter();
                            listView.setAdapter(adapter);
                        }
                    } else {
                        ToastUtils.showText(getActivity(), response.getMsg());
                    }
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                }

                @Override
                public void onBefore(Request request, int id) {

                }
            });
        }
    }

    /**
     * Rebuilds carList from carListOrgin, keeping every vehicle whose plate contains the query.
     * Example: "a1" becomes "A1" and keeps "XA123" but drops "XB456". An empty string matches
     * every vehicle.
     */
    public void showMessageFromActivity(String str) {
        // contains is case-sensitive, so the query is upper-cased to match plates stored in upper
        // case.
        type = str.toUpperCase();
        carList.clear();
        for (int i = 0; i < carListOrgin.size(); i++) {
            if (carListOrgin.get(i).getVehicleNum().contains(type)) {
                carList.add(carListOrgin.get(i));
            }
        }
        adapter = new CarAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_allcar;
    }


    /**
     * Reads carList at call time; a new adapter is set whenever carList is replaced or refilled.
     */
    class CarAdapter extends BaseAdapter {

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = View.inflate(getActivity(), R.layout.listview_carlist, null);
            TextView carNum = view.findViewById(R.id.tv_carNum);
            carNum.setText(carList.get(position).getVehicleNum());
            // Only an isOnline value of 1 shows the online icon; every other value shows the
            // offline one.
            if (carList.get(position).getIsOnline() == 1) {
                ImageView carType = view.findViewById(R.id.car_state);
                carType.setImageResource(R.mipmap.icon_car);
            } else {
                ImageView carType = view.findViewById(R.id.car_state);
                carType.setImageResource(R.mipmap.caroffline1);
            }
            return view;
        }
    }

}
