/*
 * Shows the online vehicles of the signed-in user's platform in a list and lets the user pick one.
 * initView reads the stored token and role, and getAllCarListNew posts to the server chosen by
 * that role. It keeps only vehicles whose online flag is 1 and stores them both in carList, which
 * the adapter and click listener read, and in carListOrgin, the unfiltered set.
 * showMessageFromActivity, the public entry point for filter text, rebuilds carList from
 * carListOrgin. Tapping a row returns the vehicle's object ID and plate to the activity's caller
 * as its result and closes the activity.
 */
package com.bellevan.dionline.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.bellevan.dionline.tools.WeiboDialogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Layout and setup come through the BaseFragement hooks getLayoutId and initView;
 * getDataFromServer is left empty, so the vehicle list is fetched from initView instead.
 */
public class OnlineCarFragment extends BaseFragement{
    private ListView listView;
    private CarLocationBean carLocation;
    private String token;
    /**
     * Rows the list currently shows. CarAdapter and the click listener both index into this field,
     * and each change to it is followed by a new adapter, so a row position and a list index stay
     * aligned.
     */
    private List<CarListBean_New.GroupVehicleListBean> carList = new ArrayList<CarListBean_New.GroupVehicleListBean>();//筛选显示
    /**
     * Online vehicles gathered by getAllCarListNew. Filtering only reads from this list and never
     * removes from it, so clearing the filter can bring back the full set.
     */
    private List<CarListBean_New.GroupVehicleListBean> carListOrgin = new ArrayList<CarListBean_New.GroupVehicleListBean>();//全部的车辆
    private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<CarListBean_New.GroupVehicleListBean>();
    private List<CarNumList.CarNews> carList1 = new ArrayList<CarNumList.CarNews>();
    private List<CarNumList.CarNews> carListTem1 = new ArrayList<CarNumList.CarNews>();
    private String role;
    private Dialog mWeiboDialog;
    private String type;
    private LocationFragment.CarAdapter adapter;
    private SpotsDialog sportdialog;
    private InputMethodManager imm;
    private List companyList = new ArrayList<>();
    private List companyCarList = new ArrayList<>();
    private int carNo;
    /**
     * Result code handed to setResult when a vehicle is picked. The caller must compare against
     * 1002, not against Activity.RESULT_OK, which is -1.
     */
    private int RESULT_OK=1002;
    private int fromNow=1;

    @Override
    protected void initView() {
        // Token and role are read from shared preferences with an empty default. Every request
        // sends the token, and role picks which server getAllCarListNew calls.
        token = (String) SharedPreferencesUtil.getData(getActivity(),"token","");
        // 初始化
        listView = (ListView) mView.findViewById(R.id.listView);
        role = (String) SharedPreferencesUtil.getData(getActivity(),"role","");
        // The spinner has to exist before getAllCarListNew runs, because that method shows it
        // straight away.
        sportdialog = new SpotsDialog(getActivity());
        // The empty plate has no effect, since getAllCarListNew never reads its argument and
        // always loads every online vehicle for the role.
        getAllCarListNew("");
        // The filter box belongs to the activity's layout rather than this fragment's view, so it
        // is found through getActivity() and loses focus while the list loads.
        getActivity().findViewById(R.id.et_filter).clearFocus();
        imm  = (InputMethodManager)getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // The position indexes carList directly, which lines up with the rows because CarAdapter
        // reads that same field.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.putExtra("objectId",carList.get(position).getObjectID());
                intent.putExtra("licencePlate",carList.get(position).getVehicleNum());
                // The keyboard is hidden and the filter loses focus before the activity closes.
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                getActivity().findViewById(R.id.et_filter).clearFocus();
                // setResult has to run before finish so that the result code and the objectId and
                // licencePlate extras reach the activity's caller.
                getActivity().setResult(RESULT_OK,intent);
                getActivity().finish();




            }
        });
    }




    // 获取车辆列表
    void getCarList(String licencePlate){
        // Searches by plate through a separate endpoint, asking for page 1 with up to 100 online
        // vehicles and video set to 0. Unlike getAllCarListNew, it does not show the spinner
        // itself.
        OkHttpUtils.post()
                .url("http://203.0.113.19:7289/vehicle/List")
                .addParams("licencePlate", licencePlate)
                .addParams("isOnline", "1")
                .addParams("video", "0")
                .addParams("pageSize", "100")
                .addParams("pageIndex", "1")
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
                        // Code 0 means success. Any other code shows the server's message and
                        // leaves the list untouched.
                        if (clbn.getCode() == 0) {
                            Log.e("DIOnline获取到的车辆列表", clbn.getGroupVehicleList().size() + "");
                            if(clbn.getGroupVehicleList().size()>0){
                                carList.clear();
                                // The carList reference is replaced by the response list itself,
                                // with no online filter and nothing added to carListOrgin, so a
                                // later filter call still works from the set that getAllCarListNew
                                // loaded.
                                carList = clbn.getGroupVehicleList();
                                CarAdapter adapter = new CarAdapter();
                                listView.setAdapter(adapter);
                            }else{
                                // On an empty response carList is not touched; a new adapter is
                                // set in both branches.
                                CarAdapter adapter = new CarAdapter();
                                listView.setAdapter(adapter);
                            }
                        } else {
                            ToastUtils.showText(getActivity(),clbn.getMsg());
                        }

                    }

                    @Override
                    public void onBefore(Request request, int id) {

                    }
                });
    }


    // 按平台获取在线车辆列表
    void getAllCarListNew(String licencePlate){
        // The spinner is shown before the role check. Every branch dismisses it in both onError
        // and onResponse.
        sportdialog.show();
        // Each of five role strings maps to its own server. The bodies of the requests match apart
        // from the address, and a role outside these five sends no request.
        if(role.equals("heke_plantform")){
            Log.e("DIOnline_role", role+"");
            OkHttpUtils.post()
                    .url("http://203.0.113.88:9415/app/vehicle/getAllVehicle.do")
                    .addParams("isOnline", "1")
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
                            // The spinner is dismissed first, so it closes on success, on a server
                            // error code and on an empty list alike.
                            sportdialog.dismiss();
                            if (clbn.getCode() == 0) {
                                // The request already asks for isOnline=1, yet each entry's flag
                                // is checked again here. For example, a response with flags 1, 0,
                                // 1 leaves two rows in carList.
                                if(clbn.getGroupVehicleList().size()>0){
                                    carList.clear();
                                    for (int i = 0; i < clbn.getGroupVehicleList().size(); i++) {
                                        if (clbn.getGroupVehicleList().get(i).getIsOnline()==1){
                                            carList.add(clbn.getGroupVehicleList().get(i));
                                        }
                                    }
                                    // The kept vehicles are appended to the full set that
                                    // showMessageFromActivity filters from.
                                    carListOrgin.addAll(carList);
                                    CarAdapter adapter = new CarAdapter();
                                    listView.setAdapter(adapter);
                                }else{
                                    // For an empty response, carList keeps its previous contents
                                    // and only the adapter is reset.
                                    CarAdapter adapter = new CarAdapter();
                                    listView.setAdapter(adapter);
                                }
                            } else {
                                ToastUtils.showText(getActivity(),clbn.getMsg());
                            }
                            //关闭dialog
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                        }
                    });
        }else if(role.equals("old_plantform")){
            // Handled the same way as the heke branch but against the vehicle-group endpoint. This
            // branch and the ones after it have no closeDialog step.
            OkHttpUtils.post()
                    .url("http://203.0.113.19:7289/Vehicle/GetVehicleGroup")
                    .addParams("isOnline", "1")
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
                            if (clbn.getCode() == 0) {
                                if(clbn.getGroupVehicleList().size()>0){
                                    carList.clear();
                                    for (int i = 0; i < clbn.getGroupVehicleList().size(); i++) {
                                        if (clbn.getGroupVehicleList().get(i).getIsOnline()==1){
                                            carList.add(clbn.getGroupVehicleList().get(i));
                                        }
                                    }
                                    carListOrgin.addAll(carList);
                                    CarAdapter adapter = new CarAdapter();
                                    listView.setAdapter(adapter);
                                }else{
                                    CarAdapter adapter = new CarAdapter();
                                    listView.setAdapter(adapter);
                                }
                            } else {
                                ToastUtils.showText(getActivity(),clbn.getMsg());
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                        }
                    });
        }else if(role.equals("new_plantform")){
            // Same request and handling as the heke branch, sent to the new platform's server.
            OkHttpUtils.post()
                    .url("http://203.0.113.18:8542/app/vehicle/getAllVehicle.do")
                    .addParams("isOnline", "1")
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
                            if (clbn.getCode() == 0) {
                                if(clbn.getGroupVehicleList().size()>0){
                                    carList.clear();
                                    for (int i = 0; i < clbn.getGroupVehicleList().size(); i++) {
                                        if (clbn.getGroupVehicleList().get(i).getIsOnline()==1){
                                            carList.add(clbn.getGroupVehicleList().get(i));
                                        }
                                    }
                                    carListOrgin.addAll(carList);
                                    CarAdapter adapter = new CarAdapter();
                                    listView.setAdapter(adapter);
                                }else{
                                    CarAdapter adapter = new CarAdapter();
                                    listView.setAdapter(adapter);
                                }
                            } else {
                                ToastUtils.showText(getActivity(),clbn.getMsg());
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                        }
                    });
        }else if(role.equals("wuhu_plantform")){
            // Same request and handling as the heke branch, sent to the wuhu platform's server.
            OkHttpUtils.post()
                    .url("http://203.0.113.105:3003/app/vehicle/getAllVehicle.do")
                    .addParams("isOnline", "1")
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
                            if (clbn.getCode() == 0) {
                                if(clbn.getGroupVehicleList().size()>0){
                                    carList.clear();
                                    for (int i = 0; i < clbn.getGroupVehicleList().size(); i++) {
                                        if (clbn.getGroupVehicleList().get(i).getIsOnline()==1){
                                            carList.add(clbn.getGroupVehicleList().get(i));
                                        }
                                    }
                                    carListOrgin.addAll(carList);
                                    CarAdapter adapter = new CarAdapter();
                                    listView.setAdapter(adapter);
                                }else{
                                    CarAdapter adapter = new CarAdapter();
                                    listView.setAdapter(adapter);
                                }
                            } else {
                                ToastUtils.showText(getActivity(),clbn.getMsg());
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                        }
                    });
        }else if(role.equals("shaoxin_plantform")){
            // Same handling as the heke branch. The token is added before isOnline here, which
            // does not change the form fields sent.
            OkHttpUtils.post()
                    .url("http://203.0.113.156:7288/app/vehicle/getAllVehicle.do")
                    .addParams("token",token)
                    .addParams("isOnline", "1")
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
                            if (clbn.getCode() == 0) {
                                if(clbn.getGroupVehicleList().size()>0){
                                    carList.clear();
                                    for (int i = 0; i < clbn.getGroupVehicleList().size(); i++) {
                                        if (clbn.getGroupVehicleList().get(i).getIsOnline()==1){
                                            carList.add(clbn.getGroupVehicleList().get(i));
                                        }
                                    }
                                    carListOrgin.addAll(carList);
                                    CarAdapter adapter = new CarAdapter();
                                    listView.setAdapter(adapter);
                                }else{
                                    CarAdapter adapter = new CarAdapter();
                                    listView.setAdapter(adapter);
                                }
                            } else {
                                ToastUtils.showText(getActivity(),clbn.getMsg());
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                        }
                    });
        }
    }

    // 按车牌号过滤显示的车辆
    public void showMessageFromActivity(String string) {
        // Filter text is uppercased and matched as a substring of each plate. For example, "a12"
        // becomes "A12" and keeps a plate "A12345". A null argument throws here.
        type = string.toUpperCase();
        // carList is cleared and rebuilt from carListOrgin in its original order. Because every
        // plate contains the empty string, an empty filter restores all loaded vehicles.
        carList.clear();
        for (int i=0;i<carListOrgin.size();i++){
            if (carListOrgin.get(i).getVehicleNum().contains(type)){
                carList.add(carListOrgin.get(i));
            }
        }
        // A new adapter makes the list redraw from the rebuilt carList.
        CarAdapter adapter = new CarAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Reads the fragment's carList field on every call instead of holding its own copy, so it
     * follows any list that field is pointed at.
     */
    class CarAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // An empty carList gives zero rows, which leaves the list blank.
            return carList.size();
        }

        @Override
        public Object getItem(int i) {
            return carList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item ID.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
           // A fresh row is inflated on every call, and the recycled view argument is not reused.
           final  View v = View.inflate(getActivity(), R.layout.listview_carlist,null);
            ((TextView)v.findViewById(R.id.tv_carNum)).setText(carList.get(i).getVehicleNum());
            // An online flag of 1 shows icon_car, and any other value shows caroffline1. Lists
            // built by getAllCarListNew hold only flag 1, while getCarList's list is not filtered.
            if(carList.get(i).getIsOnline()==1){
                ((ImageView)v.findViewById(R.id.car_state)).setImageResource(R.mipmap.icon_car);
            }else{
                ((ImageView)v.findViewById(R.id.car_state)).setImageResource(R.mipmap.caroffline1);
            }
            return v;
        }
    }


    /**
     * Left empty. Loading starts from initView.
     */
    @Override
    protected void getDataFromServer() {

    }



    /**
     * Supplies the fragment's layout, which must contain the listView id that initView looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_onlinecar;
    }

}
