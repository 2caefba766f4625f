/*
 * Shows the locally stored list of added video channels and lets the user add a channel or open
 * one for playback. The list lives in SharedPrefsStore, and onResume reloads it and refreshes the
 * adapter. Because of this, an entry that the host activity saves after the add screen returns
 * appears when this fragment shows again. The add button chooses one of two selection screens from
 * the stored role and starts it from the activity, whose onActivityResult must store the result.
 * Tapping a row passes its VideoInfo to AdvancedPlayActivity.
 */
package com.bellevan.dionline.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseFragement;
import com.bellevan.dionline.tools.SharedPreferencesUtil;
import com.bellevan.dionline.videoplayer.demo.AdvancedPlayActivity;
import com.bellevan.dionline.videoplayer.demo.info.SharedPrefsStore;
import com.bellevan.dionline.videoplayer.demo.info.VideoInfo;
import com.bellevan.dionline.videoplayer.demo.popview.AllocateResourcesActivity;
import com.bellevan.dionline.videoplayer.demo.popview.AllocateResourcesPersonActivity;

import java.util.ArrayList;

/**
 * 视频播放：已添加的视频通道列表（主视频列表），“添加”选择车辆和通道，点击一行播放。
 */
public class VideoPlayerFragment extends BaseFragement {
    /**
     * 参数：是否显示返回按钮（单独的视频页面中显示）。
     */
    public static final String ARG_SHOW_BACK = "showBack";
    /**
     * 选择通道的请求码，结果由宿主Activity的onActivityResult接收并存入主视频列表。
     */
    public static final int REQUEST_CODE_ADD_VIDEO = 6666;

    private ListView lvVideo;
    /**
     * This list is replaced, not refilled, by each onResume, and the adapter reads the field on
     * every call, so it sees the newest list.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>();
    private VideoAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_player;
    }

    @Override
    protected void initView() {
        ImageView imgBack = (ImageView) mView.findViewById(R.id.img_video_back);
        TextView tvAdd = (TextView) mView.findViewById(R.id.tv_video_add);
        lvVideo = (ListView) mView.findViewById(R.id.lv_video);
        // The empty-state text takes the list's place while the adapter's count is zero.
        lvVideo.setEmptyView(mView.findViewById(R.id.tv_video_empty));
        adapter = new VideoAdapter();
        lvVideo.setAdapter(adapter);

        // When there are no arguments or the flag is false, the back button keeps the visibility
        // set in its layout and gets no click handler.
        if (getArguments() != null && getArguments().getBoolean(ARG_SHOW_BACK)) {
            imgBack.setVisibility(View.VISIBLE);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no role is stored, the default matches neither role below, so the general
                // selection screen opens.
                String role = (String) SharedPreferencesUtil.getData(getActivity(), "role", "");
                Intent intent = new Intent();
                // Only these two roles get the per-person selection screen, and any other role
                // gets the general one.
                if (role.equals("3.0_user") || role.equals("qy_user")) {
                    intent.setClass(getActivity(), AllocateResourcesPersonActivity.class);
                } else {
                    intent.setClass(getActivity(), AllocateResourcesActivity.class);
                }
                //用Activity发起，请求码不被Fragment改写，宿主收到6666
                getActivity().startActivityForResult(intent, REQUEST_CODE_ADD_VIDEO);
            }
        });

        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AdvancedPlayActivity.class);
                // The tapped position indexes videoList directly, the same way getItem does.
                intent.putExtra("videoInfo", videoList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void getDataFromServer() {
        //列表保存在本地（SharedPrefsStore），每次回到本页时在onResume中读取
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult of the host runs before this onResume when the add screen returns, so
        // the channel it saved is already in the list read here.
        videoList = SharedPrefsStore.getAllMainVideoFromSP(getActivity());
        adapter.notifyDataSetChanged();
    }

    class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
            TextView tvTitle = (TextView) view.findViewById(android.R.id.text1);
            TextView tvInfo = (TextView) view.findViewById(android.R.id.text2);
            VideoInfo info = videoList.get(position);
            tvTitle.setText(info.getTitle());
            tvInfo.setText(info.getMch() + "号通道  " + info.getAddress());
            return view;
        }
    }
}
