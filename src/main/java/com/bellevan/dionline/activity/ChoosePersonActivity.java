/*
 * Shows the vehicles returned by the server and lets the user pick one, handing the pick back to
 * the calling screen as a result. initView wires the list, the pull-to-refresh listener and the
 * plate filter, then starts a refresh. onRefresh waits one second and calls getAllCarListNew,
 * whose response replaces carlist and redraws the full-list adapter. Each edit in the filter box
 * rebuilds carListTem from carlist and swaps in a second adapter backed by it. Both adapters store
 * the row position as a string tag on the item view, so a tap can find its bean and return
 * vehicleNum and objectId with result code 1223.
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
import com.bellevan.dionline.tools.JsonGenericsSerializator;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.tools.ToastUtils;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 作用: 			( 所有车辆列表 ）
 */
public class ChoosePersonActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener {

   @BindView(R.id.icon_return)
   ImageView icon_return;

   @BindView(R.id.et_filter)
   EditText et_filter;
   @BindView(R.id.can_content_view)
   ListView canContentView;
   /**
    * Full vehicle list from the last non-empty server reply; onResponse swaps in a new list
    * object, and CarListAdapter reads the field on every call, so it always sees the current list.
    */
   private List<CarListBean_New.GroupVehicleListBean> carlist = new ArrayList<>();
   /**
    * Filtered subset of carlist, cleared and refilled on every edit of the filter box and read
    * only by CarListAdapterTem.
    */
   private List<CarListBean_New.GroupVehicleListBean> carListTem = new ArrayList<>();
   private  CarListAdapter adapter;
   @BindView(R.id.refresh)
   CanRefreshLayout refresh;
   @BindView(R.id.loading_layout)
   LoadingLayout loadingLayout;

   @BindView(R.id.tv_return)
   TextView tv_return;   //返回按钮

   private String token;
   private String role;
   private String sessionId;
   private LayoutAnimationController lac;//动画
   @Override
   protected void onCreate( @Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_person_choosecar);
      ButterKnife.bind(this);
      initView();
   }

   private void initView() {
      sessionId = (String) SharedPreferencesUtil.getData(getApplicationContext(), "sessionId", "");
      canContentView = (ListView)findViewById(R.id.can_content_view);
      refresh = (CanRefreshLayout)findViewById(R.id.refresh);
      // The token is read once here, so every later fetch sends the value stored when the screen
      // opened.
      token = (String) SharedPreferencesUtil.getData(this, "token", "");
      adapter = new CarListAdapter();
      canContentView.setAdapter(adapter);
      refresh.setOnRefreshListener(this);
      // Only pull-down refresh is used; the list is fetched whole, with no paging.
      refresh.setLoadMoreEnabled(false);//取消上拉加载
      lac = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.item_anim_in));

      et_filter.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         @Override
         public void afterTextChanged(Editable editable) {
            // Keeps the cursor at the end of the text after each change.
            et_filter.setSelection(editable.length());

             // Every edit reruns the filter on the trimmed text; an empty string is contained in
             // every plate, so clearing the box lists all vehicles through the filtered adapter.
             loadData(et_filter.getText().toString().trim());
         }
      });

      // Starts a refresh at once, so the list loads when the screen opens without the user
      // pulling.
      refresh.autoRefresh();
   }

   /**
    * Does nothing while carlist is empty, so typing before the first reply leaves the list as it
    * is. Example: with plates "A123" and "B456", the text "12" leaves carListTem as ["A123"], and
    * a new CarListAdapterTem is attached to show it.
    */
   private void loadData(String licensePlate) {
      if (carlist.size() > 0) {
         carListTem.clear();
         for (int i=0;i<carlist.size();i++){
            // Case-sensitive substring match on the plate text.
            if (carlist.get(i).getVehicleNum().contains(licensePlate)){

            carListTem.add(carlist.get(i));
            }

         }
         CarListAdapterTem adapterTem=new CarListAdapterTem();
         canContentView.setAdapter(adapterTem);
      }
   }

   @Override
   public void onRefresh() {
      // The Handler runs the fetch 1000 ms after the pull; the callback runs on the main thread
      // because the Handler is created there.
      new Handler() {
         @Override
         public void handleMessage(Message msg) {
            getAllCarListNew("");
            // The request runs asynchronously, so the spinner stops as soon as the request is
            // queued, not when the reply arrives.
            refresh.refreshComplete();
         }
      }.sendEmptyMessageDelayed(0, 1000);
   }

   /**
    * Picks the server from the stored role, posts the token and parses the reply into
    * CarListBean_New; the argument is not read.
    */
   void getAllCarListNew(String change) {
      role = (String) SharedPreferencesUtil.getData(this, "role", "");
      String address = "";
      // Only the exact role "3.0_user" picks the first host; any other value, including the empty
      // default, picks the second.
      if (role.equals("3.0_user")) {
         address = "http://203.0.113.1:8542/app/vehicleUserApp/vehicle/getAllVehicle.do";
      } else {
         address = "http://203.0.113.2:7288/app/vehicleUserApp/vehicle/getAllVehicle.do";
      }
      OkHttpUtils
              .post()
              .url(address)
              .addParams("token", token)
              .build()
              .execute(new GenericsCallback<CarListBean_New>(new JsonGenericsSerializator()) {
                 @Override
                 public void onError(Call call, Exception e, int id) {
                    //请检查网络是否开启
                    ToastUtils.showText(ChoosePersonActivity.this, "请检查网络是否开启");
                 }

                 @Override
                 public void onResponse( CarListBean_New response, int id) {
                    // Code 0 means success; any other code shows the server's msg as a toast and
                    // keeps the old list.
                    if (response.getCode() == 0) {
                       Log.e("DIOnline获取到的车辆列表", "" + response.getGroupVehicleList().size());
                       // An empty vehicle list leaves carlist as it was, so a refresh that returns
                       // no vehicles still shows the previous rows.
                       if (response.getGroupVehicleList().size() > 0) {
                          carlist.clear();
                          carlist = response.getGroupVehicleList();
                          adapter.notifyDataSetChanged();
                       }
                    } else {
                       ToastUtils.showText(ChoosePersonActivity.this, response.getMsg());
                    }

                 }

                 @Override
                 public void onBefore(Request request, int id) {

                 }
              });
   }

   /**
    * Caches a row's views in the convertView tag, so recycled rows skip the findViewById lookups.
    */
   private class ViewHolder {
      private View itemLayout;
      private ImageView statusImgView;
      private TextView carLinceplateView;
   }

   private class CarListAdapter extends BaseAdapter {

      @Override
      public int getCount() {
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

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder viewholder = null;
         // The click listener is attached only when a row is first inflated; recycled rows keep
         // it, which is why the index is read from the tag that getView resets on every bind.
         if (null == convertView) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(ChoosePersonActivity.this).inflate(R.layout.car_list_item_layout, null);
            convertView.setTag(viewholder);
            viewholder.itemLayout = convertView.findViewById(R.id.item_layout);
            viewholder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
            viewholder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
            viewholder.itemLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  Log.e("dionline", "数据11");
                  Intent intent= new Intent();
                  // The tag is the position as a string; a row bound at position 3 carries "3" and
                  // so selects carlist.get(3).
                  int index= Integer.parseInt(v.getTag().toString());
                  CarListBean_New.GroupVehicleListBean bean = carlist.get(index);
                  intent.putExtra("vehicleNum",bean.getVehicleNum());
                  intent.putExtra("objectId",bean.getObjectID());
                  Log.e("dionline",bean.getObjectID() + "11111111");
                  Log.e("dionline",bean.getVehicleNum() + "2222222");
                  // Returns the choice under result code 1223 with the extras vehicleNum and
                  // objectId, then closes the screen.
                  setResult(1223,intent);
                  finish();
               }
            });
         } else {
            viewholder = (ViewHolder) convertView.getTag();
         }

         //更新界面
         CarListBean_New.GroupVehicleListBean bean = carlist.get(position);
         // isOnline 0 shows the offline icon and 1 the running icon; any other value leaves the
         // image a recycled row already had.
         if (bean.getIsOnline() == 0) {
            viewholder.statusImgView.setImageResource(R.mipmap.caroffline);
         } else if (bean.getIsOnline() == 1) {
            viewholder.statusImgView.setImageResource(R.mipmap.carrun);
         }
         viewholder.carLinceplateView.setText(bean.getVehicleNum());
         viewholder.itemLayout.setTag(position + "");
         return convertView;
      }
   }

   /**
    * Same row layout and click flow as CarListAdapter, but it reads carListTem, so positions and
    * tags index the filtered list.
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
         ViewHolder viewholder = null;
         if (null == convertView) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(ChoosePersonActivity.this).inflate(R.layout.car_list_item_layout, null);
            convertView.setTag(viewholder);
            viewholder.itemLayout = convertView.findViewById(R.id.item_layout);
            viewholder.statusImgView = (ImageView) convertView.findViewById(R.id.car_status);
            viewholder.carLinceplateView = (TextView) convertView.findViewById(R.id.car_licenceplate);
            viewholder.itemLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  Log.e("dionline", "临时数据11");
                  Intent intent= new Intent();
                  int index= Integer.parseInt(v.getTag().toString());
                  // The index is looked up in carListTem, so a tap on the second filtered row
                  // returns the second match, not carlist's second vehicle.
                  CarListBean_New.GroupVehicleListBean bean = carListTem.get(index);
                  intent.putExtra("vehicleNum",bean.getVehicleNum());
                  intent.putExtra("objectId",bean.getObjectID());
                  Log.e("dionline",bean.getObjectID() + "2222222");
                  setResult(1223,intent);
                  finish();
               }
            });
         } else {
            viewholder = (ViewHolder) convertView.getTag();
         }

         //更新界面
         CarListBean_New.GroupVehicleListBean bean = carListTem.get(position);
         if (bean.getIsOnline() == 0) {
            viewholder.statusImgView.setImageResource(R.mipmap.caroffline);
         } else if (bean.getIsOnline() == 1) {
            viewholder.statusImgView.setImageResource(R.mipmap.carrun);
         }
         viewholder.carLinceplateView.setText(bean.getVehicleNum());
         viewholder.itemLayout.setTag(position + "");
         return convertView;
      }
   }

}
