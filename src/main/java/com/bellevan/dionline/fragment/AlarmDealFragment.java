/*
 * Shows today's pushed alarm records and keeps that list current from broadcasts. On view setup it
 * registers a receiver, loads the stored alarm list, keeps only entries whose end time falls
 * today, and binds the adapter. Each broadcast carries one alarm as JSON. The receiver replaces
 * the record with the same alarm timer ID or appends it, writes the whole list back under the same
 * storage key, and posts message 1 so the handler binds a fresh adapter. The adapter reads
 * alarmDealList directly, so all of these paths share that one list, and rows flagged "0" open
 * AlarmDealActivity for that record.
 */
package com.bellevan.dionline.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.activity.AlarmDealActivity;
import com.bellevan.dionline.base.BaseFragement;
import com.bellevan.dionline.bean.AlarmDealBean;
import com.bellevan.dionline.tools.DateUtils;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;

public class AlarmDealFragment extends BaseFragement {
    private ListView listView;
    /**
     * Backing list for the adapter. After the today filter in initView it is the same object as
     * alarmDealListToday, so later receiver edits land in that list too.
     */
    private ArrayList<AlarmDealBean> alarmDealList = new ArrayList<>();
    private ArrayList<AlarmDealBean> alarmDealListTem = new ArrayList<>();
    private ArrayList<AlarmDealBean> alarmDealListToday = new ArrayList<>();
    private CanRefreshLayout refresh;
    private BroadcastReceiverFromService broadcastReceiverFromService;
    /**
     * Only message code 1, posted by the receiver after each merge, does anything: it builds a new
     * adapter over the current alarmDealList. Other codes are ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AlarmDealAdapter adapter = new AlarmDealAdapter();
                listView.setAdapter(adapter);
            }
        }
    };
    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so it only receives while the fragment
        // exists; only intents with this action reach onReceive.
        broadcastReceiverFromService = new BroadcastReceiverFromService();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.fingerprint.action.service");
        // API 33 and later require an export flag; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiverFromService, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiverFromService, intentFilter);
        }
        listView = mView.findViewById(R.id.lv_alarmdeal);
        // Same key the receiver writes to, so this picks up every alarm merged before the fragment
        // was recreated.
        alarmDealList = (ArrayList<AlarmDealBean>) SharedPreferencesUtil.getDataList(mContext, "GeTuiData");
        // keep only the alarms that ended today
        if (alarmDealList.size() > 0) {
            alarmDealListToday.clear();
            // Entries with no end time, or whose end time throws ParseException, are dropped from
            // the today list rather than kept.
            for (int i=0;i<alarmDealList.size();i++){
                try {
                    if(alarmDealList.get(i).getAlarmEndTime()!=null) {
                        if (DateUtils.isToday(alarmDealList.get(i).getAlarmEndTime())) {
                            alarmDealListToday.add(alarmDealList.get(i));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // This runs only when the stored list was non-empty. Older entries leave the in-memory
            // list here, and the receiver's next write persists only what remains.
            alarmDealList=alarmDealListToday;
        }
        AlarmDealAdapter adapter = new AlarmDealAdapter();
        // With nothing stored for today no adapter is attached here; the first broadcast attaches
        // one through uiHandler.
        if (alarmDealList.size() > 0) {
            Log.e("DI_tag_push 条数", alarmDealList.get(0).getVehicleNum());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiverFromService != null) {
            getActivity().unregisterReceiver(broadcastReceiverFromService);
        }
    }

    @Override
    protected void getDataFromServer() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarmdeal;
    }

    /**
     * Reads alarmDealList at call time. A new instance is set after each change instead of
     * notifying this one.
     */
    class AlarmDealAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alarmDealList.size();
        }

        @Override
        public Object getItem(int position) {
            return alarmDealList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.listview_alarmdeal, null);
            TextView carid = view.findViewById(R.id.tv_carid);
            TextView alarmtype = view.findViewById(R.id.tv_alarmtype);
            TextView alarmtime = view.findViewById(R.id.tv_alarmtime);
            TextView alarmjibie = view.findViewById(R.id.tv_alarmjibie);
            TextView alarmcontent = view.findViewById(R.id.tv_alarmcontent);
            TextView isDeal = view.findViewById(R.id.isDeal);
            carid.setText("车牌号码: " + alarmDealList.get(position).getVehicleNum());
            alarmtype.setText("报警类型: " + alarmDealList.get(position).getAlarmType());
            alarmtime.setText("报警时间: " + alarmDealList.get(position).getAlarmEndTime());
            alarmjibie.setText("报警级别: " + alarmDealList.get(position).getAlarmLevel());
            alarmcontent.setText("报警内容: " + alarmDealList.get(position).getBody());
            // "1" shows the handled label on a grey background; "0" shows the action label and
            // makes it clickable. For any other value the view keeps its layout defaults and has
            // no click action.
            if (alarmDealList.get(position).getIsDeal().equals("1")) {
                isDeal.setText("已处理");
                isDeal.setBackgroundColor(getResources().getColor(R.color.line));
            } else if (alarmDealList.get(position).getIsDeal().equals("0")) {
                isDeal.setText("去处理");
                isDeal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final, so the click reads that row's record as it stands
                        // when tapped.
                        Intent intent = new Intent(getActivity(), AlarmDealActivity.class);
                        intent.putExtra("vehicleNum", alarmDealList.get(position).getVehicleNum()); //车牌
                        intent.putExtra("color", alarmDealList.get(position).getVehicleColor()); //颜色
                        intent.putExtra("alarmTimerID", alarmDealList.get(position).getAlarmTimerID()); //记录ID
                        intent.putExtra("dealUser", alarmDealList.get(position).getUserID());
                        intent.putExtra("dealType", alarmDealList.get(position).getAlarmType());
                        intent.putExtra("dealContent", alarmDealList.get(position).getAlarmCount());
                        intent.putExtra("token", alarmDealList.get(position).getAlarmCount());
                        startActivity(intent);
                    }
                });
            }
            return view;
        }
    }
    public class BroadcastReceiverFromService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The alarm arrives as JSON in the "userNameAndId" extra and is parsed by Gson into a
            // single bean.
            Bundle bundle = intent.getExtras();
            String userNameAndId = bundle.getString("userNameAndId");
            Bitmap bitmap_fingerprint = bundle.getParcelable("bitmap_fingerprint");
            Log.e("DI_tag_push recefg", userNameAndId);
            AlarmDealBean alarmDeal = new Gson().fromJson(userNameAndId,AlarmDealBean.class);
            // replace the entry with the same alarm ID, otherwise append it
            if(alarmDealList.size()>0) {
                for (int j =0 ;j<alarmDealList.size();j++) {
                    Log.e("DI_起始集合数据", alarmDealList.get(j).getAlarmTimerID() + "");
                }
                // size is captured first so an appended entry is not revisited. A match replaces
                // in place and stops; reaching the last index without a match appends. Example:
                // IDs [A, B] with incoming B gives [A, B'], while incoming C reaches i = 1 = size
                // - 1 and gives [A, B, C].
                int size = alarmDealList.size();
                alarmDealListTem.clear();
                for (int i = 0; i < size; i++) {
                    if (alarmDeal.getAlarmTimerID().equals(alarmDealList.get(i).getAlarmTimerID())) {
                        alarmDealList.set(i, alarmDeal);
                        break;
                    } else {
                        Log.e("DI_tianjia", alarmDealList.get(i).getAlarmTimerID() + ".." + alarmDeal.getAlarmTimerID());
                        if (i == size - 1) {
                            alarmDealList.add(alarmDeal);
                        }
                    }
                }
            }else {
                alarmDealList.add(alarmDeal);
            }
            // The full list is persisted after every broadcast under the key initView reads.
            SharedPreferencesUtil.setDataList(mContext,"GeTuiData", alarmDealList);
            Log.e("DI_报警处理条数",alarmDealList.size() + "");
            for (int j = 0; j < alarmDealList.size(); j++) {
                Log.e("DI_结束集合数据", alarmDealList.get(j).getAlarmTimerID() + "");
            }
            Message message = new Message();
            message.what = 1;
            uiHandler.sendMessage(message);
        }
    }

}
