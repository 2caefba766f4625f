/*
 * Shows the vehicles whose isOnline flag is 0 in a list, lets the user narrow them by plate text,
 * and hands the tapped vehicle back to the hosting activity. initView reads the token and role
 * from shared preferences, then getAllCarListNew posts the token to a server chosen by role. Its
 * callback fills carList with the offline vehicles, appends them to carListOrgin and attaches a
 * new CarAdapter. showMessageFromActivity later rebuilds carList from carListOrgin, and CarAdapter
 * and the click listener both read carList, so the shown rows and the tapped index refer to the
 * same list.
 */
package com.bellevan.dionline.fragment;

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
import com.bellevan.dionline.bean.CarNumList;
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class OfflineCarFragment  extends BaseFragement  {
    /**
     * Last filter text, stored upper-cased by showMessageFromActivity.
     */
    private String type;
    private ListView listView;
    private CarLocationBean carLocation ;
    private int carNo;
    private LocationFragment.CarAdapter adapter ;
    private String token;
    /**
     * Rows currently shown; both CarAdapter and the item click listener index into this list, so
     * its order decides which vehicle a tap returns.
     */
    private List<CarListBean_New.GroupVehicleListBean> carList = new ArrayList<>() ;
    /**
     * Base set of offline vehicles from the server, kept so the plate filter can start from the
     * full set each time.
     */
    private List<CarListBean_New.GroupVehicleListBean> carListOrgin = new ArrayList<>() ;
    /**
     * Loading indicator shown at the start of getAllCarListNew and dismissed in each onError and
     * onResponse.
     */
    private SpotsDialog sportdialog ;
    private List companyList = new ArrayList() ;
    private List companyCarList = new ArrayList() ;
    /**
     * Result code sent back with the chosen vehicle; its value is 1002, which differs from the
     * platform's Activity.RESULT_OK of -1.
     */
    private int RESULT_OK= 1002;
    private  List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>() ;
    /**
     * Platform key read from preferences; getAllCarListNew compares it against fixed strings to
     * choose which server to ask.
     */
    private String role;
    private int fromNow = 1;


    @Override
    protected void initView() {
        // Token and role have to be loaded before getAllCarListNew runs, because every branch
        // reads role and posts token; a missing entry falls back to an empty string.
        token = (String) SharedPreferencesUtil.getData(getActivity(),"token","");
        listView = mView.findViewById(R.id.listView);
        role = (String) SharedPreferencesUtil.getData(getActivity(),"role","");
        // Created before the fetch because getAllCarListNew calls show on it first.
        sportdialog = new SpotsDialog(getActivity()) ;
        getAllCarListNew("");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position indexes carList, which lines up because CarAdapter counts and
                        // reads carList; after a filter leaves two rows, tapping the second
                        // returns carList.get(1).
                        Intent intent = new Intent() ;
                        intent.putExtra("objectId",carList.get(position).getObjectID());
                        intent.putExtra("licencePlate",carList.get(position).getVehicleNum());
                        // Sets the result with objectId and licencePlate, then finishes the
                        // activity so the caller receives both extras.
                        getActivity().setResult(RESULT_OK,intent);
                        getActivity().finish();

            }
        });
    }
    private List<CarNumList.CarNews> carList1 = new ArrayList<>() ;
    private List<CarNumList.CarNews> carListTem1 = new ArrayList<>() ;
    /**
     * Shows the loading dialog and posts the token to the endpoint for the stored role. The
     * replies arrive later in the callbacks, which own all list and adapter updates. The five
     * branches differ only in their server and in the extra isOnline parameter that the
     * new_plantform branch sends.
     */
    void getAllCarListNew(String key) {
        sportdialog.show();
        if (role.equals("heke_plantform")){
            Log.e("DIOnline_rrrrrrrrrrrrr",role+"");
            // Form post carrying only the token; the callback turns the JSON reply into a
            // CarListBean_New through JsonGenericsSerializator.
            OkHttpUtils.post().url("http://203.0.113.1:9415/app/vehicle/getAllVehicle.do").
                    addParams("token",token)
                    .build().execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // The dialog is dismissed on both the failure path and the reply path, so it
                    // never stays up after a request ends.
                    sportdialog.dismiss();
                    ToastUtils.showText(getActivity(),"请检查网络是否开启");
                }

                @Override
                public void onResponse(CarListBean_New clbn, int id) {
                    sportdialog.dismiss();
                    // Code 0 means success; any other code shows the server's msg text and leaves
                    // the list as it was.
                    if (clbn.getCode()==0){
                        Log.e("DIOnline获取到的车辆列表",clbn.getGroupVehicleList().size()+"");
                        if (clbn.getGroupVehicleList().size()>0){
                            // Cleared before refilling so no stale rows remain; only entries with
                            // isOnline 0 are kept, so a reply with flags 1, 0, 0 yields two rows.
                            carList.clear();
                            for (int i = 0; i <clbn.getGroupVehicleList().size() ; i++) {
                                if (clbn.getGroupVehicleList().get(i).getIsOnline()==0){
                                    carList.add(clbn.getGroupVehicleList().get(i));
                                }
                            }
                            // Appends the offline vehicles to the base list that
                            // showMessageFromActivity filters.
                            carListOrgin.addAll(carList);
                            // A fresh adapter is set instead of notifying the old one, which makes
                            // the ListView read carList again.
                            CarAdapter adapter =new CarAdapter();
                            listView.setAdapter(adapter);
                        }else {
                            // An empty reply still sets an adapter; carList is not cleared on this
                            // path, so it shows whatever it already held.
                            CarAdapter adapter =new CarAdapter();
                            listView.setAdapter(adapter);
                        }
                    }else {
                        ToastUtils.showText(getActivity(),clbn.getMsg());
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                }
            });
        }else if (role.equals("old_plantform")){
            // Same reply handling as the first branch, against the old platform's endpoint.
            OkHttpUtils.post().url("http://203.0.113.2:7289/Vehicle/GetVehicleGroup").
                    addParams("token",token)
                    .build().execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    sportdialog.dismiss();
                    ToastUtils.showText(getActivity(),"请检查网络是否开启");
                }

                @Override
                public void onResponse(CarListBean_New clbn, int id) {
                    sportdialog.dismiss();
                    if (clbn.getCode()==0){
                        Log.e("DIOnline获取到的车辆列表",clbn.getGroupVehicleList().size()+"");
                        if (clbn.getGroupVehicleList().size()>0){
                            carList.clear();
                            for (int i = 0; i <clbn.getGroupVehicleList().size() ; i++) {
                                if (clbn.getGroupVehicleList().get(i).getIsOnline()==0){
                                    carList.add(clbn.getGroupVehicleList().get(i));
                                }
                            }
                            carListOrgin.addAll(carList);
                            CarAdapter adapter =new CarAdapter();
                            listView.setAdapter(adapter);
                        }else {
                            CarAdapter adapter =new CarAdapter();
                            listView.setAdapter(adapter);
                        }
                    }else {
                        ToastUtils.showText(getActivity(),clbn.getMsg());
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                }
            });
        }else if(role.equals("new_plantform")){
            // This branch also sends isOnline=0, asking the server for offline vehicles; the local
            // isOnline check below still applies to the reply.
            OkHttpUtils.post().url("http://203.0.113.3:8542/app/vehicle/getAllVehicle.do").
                    addParams("isOnline", "0").
                    addParams("token",token)
                    .build().execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    sportdialog.dismiss();
                    ToastUtils.showText(getActivity(),"请检查网络是否开启");
                }

                @Override
                public void onResponse(CarListBean_New clbn, int id) {
                    sportdialog.dismiss();
                    if (clbn.getCode()==0){
                        Log.e("DIOnline获取到的车辆列表",clbn.getGroupVehicleList().size()+"");
                        if (clbn.getGroupVehicleList().size()>0){
                            carList.clear();
                            for (int i = 0; i <clbn.getGroupVehicleList().size() ; i++) {
                                if (clbn.getGroupVehicleList().get(i).getIsOnline()==0){
                                    carList.add(clbn.getGroupVehicleList().get(i));
                                }
                            }
                            carListOrgin.addAll(carList);
                            CarAdapter adapter =new CarAdapter();
                            listView.setAdapter(adapter);
                        }else {
                            CarAdapter adapter =new CarAdapter();
                            listView.setAdapter(adapter);
                        }
                    }else {
                        ToastUtils.showText(getActivity(),clbn.getMsg());
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                }
            });
        }else if (role.equals("wuhu_plantform")){
            // Same request and reply handling as the first branch, against this role's server.
            OkHttpUtils.post().url("http://203.0.113.4:3003/app/vehicle/getAllVehicle.do").
                    addParams("token",token)
                    .build().execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    sportdialog.dismiss();
                    ToastUtils.showText(getActivity(),"请检查网络是否开启");
                }

                @Override
                public void onResponse(CarListBean_New clbn, int id) {
                    sportdialog.dismiss();
                    if (clbn.getCode()==0){
                        Log.e("DIOnline获取到的车辆列表",clbn.getGroupVehicleList().size()+"");
                        if (clbn.getGroupVehicleList().size()>0){
                            carList.clear();
                            for (int i = 0; i <clbn.getGroupVehicleList().size() ; i++) {
                                if (clbn.getGroupVehicleList().get(i).getIsOnline()==0){
                                    carList.add(clbn.getGroupVehicleList().get(i));
                                }
                            }
                            carListOrgin.addAll(carList);
                            CarAdapter adapter =new CarAdapter();
                            listView.setAdapter(adapter);
                        }else {
                            CarAdapter adapter =new CarAdapter();
                            listView.setAdapter(adapter);
                        }
                    }else {
                        ToastUtils.showText(getActivity(),clbn.getMsg());
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                }
            });
        }else if (role.equals("shaoxin_plantform")){
            // Same request and reply handling as the first branch, against this role's server.
            OkHttpUtils.post()
                    .url("http://203.0.113.5:7288/app/vehicle/getAllVehicle.do")
                    .addParams("token", token)
                    .build()
                    .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    sportdialog.dismiss();
                    ToastUtils.showText(getActivity(),"请检查网络是否开启");
                }
                @Override
                public void onResponse(CarListBean_New clbn, int id) {

                    sportdialog.dismiss();
                    if (clbn.getCode()==0){

                        Log.e("DIOnline获取到的车辆列表",clbn.getGroupVehicleList().size()+"");
                        if (clbn.getGroupVehicleList().size()>0){
                            carList.clear();
                            for (int i = 0; i <clbn.getGroupVehicleList().size() ; i++) {
                                if (clbn.getGroupVehicleList().get(i).getIsOnline()==0){
                                    carList.add(clbn.getGroupVehicleList().get(i));
                                }
                            }
                            carListOrgin.addAll(carList);
                            CarAdapter adapter =new CarAdapter();
                            listView.setAdapter(adapter);
                        }else {
                            CarAdapter adapter =new CarAdapter();
                            listView.setAdapter(adapter);
                        }
                    }else {
                        ToastUtils.showText(getActivity(),clbn.getMsg());
                    }

                }
                @Override
                public void onBefore(Request request, int id) {
                }
            });

        }
    }

    //    根据车牌号来进行筛选
    public void showMessageFromActivity( String text){
        // String.contains is case-sensitive, so the input is upper-cased first; typing "zj" keeps
        // only plates containing "ZJ", and empty text matches every plate.
        type = text.toUpperCase();
        // Rebuilt from carListOrgin rather than carList, so widening the filter brings back rows
        // that a narrower one removed.
        carList.clear();
        for (int i = 0; i <carListOrgin.size() ; i++) {
            if (carListOrgin.get(i).getVehicleNum().contains(type)){
                carList.add(carListOrgin.get(i));
            }
        }
        // Rebinding a new adapter makes the list show the filtered carList.
        CarAdapter adapter =new CarAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    public int getLayoutId() {
        // This layout has to contain R.id.listView, which initView looks up.
        return R.layout.fragment_offlinecar;
    }
    /**
     * Reads the fragment's carList field directly, not a copy, so it reflects whatever carList
     * holds when the ListView asks for rows.
     */
    class CarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count tracks carList, so getView and the click listener never receive a position
            // past its end.
            return carList.size();
        }

        @Override
        public Object getItem(int position) {
            return carList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; it is not tied to the vehicle.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated from listview_carlist on every call; convertView is not
            // used.
            View view = View.inflate(getActivity(),R.layout.listview_carlist,null) ;
            TextView tvcarNum  = view.findViewById(R.id.tv_carNum);
            tvcarNum.setText(carList.get(position).getVehicleNum());
            // Icon follows the isOnline flag: 1 shows icon_car, any other value shows caroffline1,
            // so rows kept by the fetch filter, which all carry 0, show caroffline1.
            if (carList.get(position).getIsOnline()==1){
                ImageView offstate = view.findViewById(R.id.car_state);
                offstate.setImageResource(R.mipmap.icon_car);
            }else {
                ImageView offstate = view.findViewById(R.id.car_state);
                offstate.setImageResource(R.mipmap.caroffline1);
            }
            return view;
        }
    }

}
