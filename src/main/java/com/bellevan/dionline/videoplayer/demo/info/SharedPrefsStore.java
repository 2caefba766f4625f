/*
 * Reads and writes one private SharedPreferences file holding the main video list as a Gson JSON
 * array and two player flags. The list is always rewritten whole: addToMainVideo loads it through
 * getAllMainVideoFromSP, replaces or appends one entry, then stores the full JSON again. Neither
 * flag has a setter here; their getters return the default when nothing is stored.
 */
package com.bellevan.dionline.videoplayer.demo.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 视频相关的本地存储：主视频列表（JSON）和播放器设置。
 */
public class SharedPrefsStore {
    private static final String SP_NAME = "dionline_video";
    private static final String KEY_MAIN_VIDEO = "main_video";
    private static final String KEY_FIT_MODE_CRAPPING = "player_fit_mode_crapping";
    private static final String KEY_DEFAULT_PORTRAIT = "player_default_portrait";

    /**
     * Every read and write goes through this one file, so all keys below share it.
     */
    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static ArrayList<VideoInfo> getAllMainVideoFromSP(Context context) {
        // A missing key gives the empty string, which skips Gson and ends in an empty list.
        String json = getSP(context).getString(KEY_MAIN_VIDEO, "");
        ArrayList<VideoInfo> list = null;
        if (!json.equals("")) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<VideoInfo>>() {
            }.getType());
        }
        // Gson can return null, for example when the stored text is the JSON literal null, so null
        // falls back to a new empty list and callers never get null.
        return list == null ? new ArrayList<VideoInfo>() : list;
    }

    /**
     * 加入主视频列表；同一车辆同一通道（地址相同）已存在时更新其账号密码，不重复添加。
     */
    public static void addToMainVideo(Context context, VideoInfo info) {
        ArrayList<VideoInfo> list = getAllMainVideoFromSP(context);
        int i;
        // An entry matches when both getUrl() (address, title and channel) and title are equal.
        // The loop breaks on the first match, so i stays below size only when one was found.
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).getUrl().equals(info.getUrl()) && list.get(i).getTitle().equals(info.getTitle())) {
                break;
            }
        }
        if (i < list.size()) {
            list.set(i, info);
        } else {
            list.add(info);
        }
        // apply() writes in the background; a read right after it in this process already sees the
        // new list.
        getSP(context).edit().putString(KEY_MAIN_VIDEO, new Gson().toJson(list)).apply();
    }

    /**
     * true：画面裁剪铺满；false（默认）：完整显示。
     */
    public static boolean isPlayerFitModeCrapping(Context context) {
        return getSP(context).getBoolean(KEY_FIT_MODE_CRAPPING, false);
    }

    /**
     * true（默认）：竖屏进入播放页；false：进入后切到全屏。
     */
    public static boolean isDefaultPortrait(Context context) {
        return getSP(context).getBoolean(KEY_DEFAULT_PORTRAIT, true);
    }
}
