/*
 * Hosts a VideoPlayerFragment with its back button turned on and receives the channel chosen on
 * the add screen that the fragment starts. The result extras are assembled into a VideoInfo and
 * appended to the main video list in SharedPrefsStore. The fragment reads that list again when it
 * resumes, so the new row appears on return.
 */
package com.bellevan.dionline.videoplayer.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;
import com.bellevan.dionline.fragment.VideoPlayerFragment;
import com.bellevan.dionline.videoplayer.demo.info.SharedPrefsStore;
import com.bellevan.dionline.videoplayer.demo.info.VideoInfo;

/**
 * 个人用户的视频页面：显示视频通道列表（VideoPlayerFragment），添加的通道在此存入主视频列表。
 */
public class VideoMainActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            VideoPlayerFragment fragment = new VideoPlayerFragment();
            Bundle args = new Bundle();
            args.putBoolean(VideoPlayerFragment.ARG_SHOW_BACK, true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_video_main, fragment).commit();
        }
    }

    //请求码6666返回视频设备信息（AllocateResourcesPersonActivity），存入主视频列表，列表页onResume时显示
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and the presence of data decide whether a channel is stored.
        if (requestCode == VideoPlayerFragment.REQUEST_CODE_ADD_VIDEO && data != null) {
            String car_address = "http://" + data.getStringExtra("car_Ip") + ":" + data.getStringExtra("car_Port");
            VideoInfo videoInfo = new VideoInfo(data.getStringExtra("car_num"), car_address);
            videoInfo.setUser(data.getStringExtra("car_UserName"));
            videoInfo.setPwd(data.getStringExtra("car_Password"));
            videoInfo.setMch(data.getStringExtra("road_num"));
            SharedPrefsStore.addToMainVideo(VideoMainActivity.this, videoInfo);
        }
    }
}
