/*
 * Plays an HLS stream that a gateway server prepares on request, by chaining JSON POST calls made
 * with OkHttp: login, then subscribe, then a poll of the stream URL until it answers, and only
 * then the player. Each network callback reports its outcome as a status code posted to UIHandler,
 * which shows console text one message per second and, once the stream is ready, creates the
 * BDCloudVideoView or swaps its source. Two heartbeat threads run alongside: a session keep-alive
 * every 20 s from login and a stream keep-alive every 5 s from the first successful subscribe,
 * both reading the shared info entry on every round. Closing the activity stops the stream
 * heartbeat and unsubscribes; the unsubscribe reply then stops the session heartbeat and logs out.
 * The controller bar adds next/previous over the saved list, a fullscreen toggle with auto-hiding
 * bars, and caching of the live playlist into a folder that is merged when caching stops.
 */
package com.bellevan.dionline.videoplayer.demo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.dionline.R;
import com.bellevan.dionline.videoplayer.demo.bar.AdvancedMediaController;
import com.bellevan.dionline.videoplayer.demo.info.SharedPrefsStore;
import com.bellevan.dionline.videoplayer.demo.info.VideoInfo;
import com.bellevan.dionline.videoplayer.demo.popview.FullScreenUtils;
import com.bellevan.dionline.videoplayer.widget.BDCloudVideoView;
import com.baidu.cloud.media.player.IMediaPlayer;
import com.hdl.m3u8.M3U8LiveManger;
import com.hdl.m3u8.bean.OnDownloadListener;
import com.hdl.m3u8.utils.MUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Registered as every player listener in initUI; only the buffering and state callbacks do work,
 * the rest are empty or return false.
 */
public class AdvancedPlayActivity extends Activity implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, BDCloudVideoView.OnPlayerStateListener {
    /**
     * Media type used for every POST body sent to the gateway.
     */
    public static final MediaType MEDIATYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = "AdvancedPlayActivity";
    /**
     * Handed to BDCloudVideoView.setAK in initUI before the first view is constructed.
     */
    private String ak = "YOUR_ACCESS_KEY";
    /**
     * Loaded from SharedPrefsStore on the first next or previous press and kept for later presses.
     */
    private ArrayList<VideoInfo> playList;
    /**
     * Current entry: read from the "videoInfo" intent extra, filled with auth_code, client_id and
     * sub_id as replies arrive, and replaced by switchTo; both heartbeat threads read it on every
     * round.
     */
    private VideoInfo info;
    /**
     * Stays null until the first SUBSCRIBE_SUCCESS, which is why the lifecycle and callback
     * methods test it and why that message picks initUI over tryToPlayOther.
     */
    private BDCloudVideoView mVV = null;
    private TextView infoConsole;

    private AdvancedMediaController mediaController = null;
    private ImageButton ibBack, ibtn_back;
    private RelativeLayout headerBar = null;
    private RelativeLayout fullHeaderRl = null;
    private RelativeLayout fullControllerRl = null;
    private RelativeLayout normalHeaderRl = null;
    private RelativeLayout normalControllerRl = null;
    /**
     * At most one pending auto-hide exists, because each new schedule cancels the previous timer.
     */
    private Timer barTimer;
    /**
     * Created on the first login success and reused after that.
     */
    private KeepAliveThread keepAliveThread;
    private KeepStreamAliveThread keepStreamAliveThread;
    private RelativeLayout mViewHolder = null;
    /**
     * Marked volatile because the auto-hide TimerTask reads it on the timer's own thread.
     */
    private volatile boolean isFullScreen = false;
    private int mLastPos = 0;
    /**
     * Built while the activity is constructed on the main thread, so its messages and posted
     * runnables run there; network callbacks use it to reach the views.
     */
    private final UIHandler uiHandler = new UIHandler();
    /**
     * Failure text from server replies: login, subscribe and stream-heartbeat failures replace it,
     * while unsubscribe and logout failures append to it with a prefix.
     */
    private String errorContent = "";
    private TextView tvConsole;
    /**
     * Non-empty while a console message is inside its one-second display window; showTextDelay
     * uses it as a busy flag.
     */
    private String tvConsoleText = "";
    /**
     * Negative codes report failures and non-negative codes report progress; doSendMessage posts
     * them and UIHandler maps each to console text.
     */
    private static final int ERROR_OTHER = -1;
    private static final int ERROR_LOGIN = -2;
    private static final int ERROR_SUBSCRIBE = -3;
    private static final int ERROR_KEEP_STREAM = -4;
    private static final int ERROR_UNSUBSRIBE = -5;
    private static final int ERROR_SUBSCRIBE_TIMEOUT = -6;
    private static final int SUBSCRIBE_SUCCESS = 0;
    private static final int LOGIN_ING = 1;
    private static final int LOGIN_SUCCESS = 2;
    private static final int SUBSCRIBE_ING = 3;
    private static final int SUBSCRIBE_WAIT = 4;
    private static final int KEEP_STREAM_SUCCESS = 5;
    private static final int KEEP_ALIVE_SUCCESS = 6;
    private static final int UNSUBSCRIBE_SUCESS = 7;
    private static final int LOGINOUT_SUCESS = 8;
    /**
     * Counts the not-ready answers to the readiness probe for the current subscribe; reset to zero
     * when SUBSCRIBE_SUCCESS is handled.
     */
    int doTestMediaPlaySum=0;
    /**
     * Session heartbeat period in milliseconds, compared against System.currentTimeMillis
     * differences.
     */
    private static final int ALIVE_INTEVAL_TIME = 20000;
    /**
     * Stream heartbeat period in milliseconds.
     */
    private static final int STREAM_ALIVE_INTEVAL_TIME = 5000;
    private Toast toast;
    private long lastLength = 0;

    //m3u8存储路经
    private String toDir;
    //下载进度
    private int curTsIndex;
    //是否在下载的标志
    private boolean downloadFlag;

    boolean isPausedByOnPause = false;

    /**
     * Keeps the screen on, starts in portrait and looks up only the console view; the player views
     * are set up later, once the stream is ready. The intent has to carry the "videoInfo" extra,
     * because doLogin reads its address at once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_advanced_video_playing);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        info = getIntent().getParcelableExtra("videoInfo");

        tvConsole = (TextView) findViewById(R.id.tv_console);
        // Login starts the whole chain; every later step runs from a network callback or a handler
        // message.
        doLogin();
    }

    /**
     * Stops the stream heartbeat before unsubscribing. The session heartbeat stop and logout
     * follow in the unsubscribe reply, or in its failure.
     */
    private void doEndPlay() {
        // Null when no subscribe ever succeeded, for example when the activity closes while login
        // is still pending.
        if (keepStreamAliveThread != null) {
            keepStreamAliveThread.stopThread();
        }
        doUnsubscribe();
    }

    /**
     * Posts the unsubscribe for the current sub_id and mch. When the server answers, whether or
     * not the result is 0, the session heartbeat is stopped and logout is sent. A network failure
     * also does both and then posts ERROR_OTHER.
     */
    private void doUnsubscribe() {
        try {
            String path = info.getAddress() + "/api/hls/unsubscribe";
            final OkHttpClient client = new OkHttpClient();
            JSONObject json = new JSONObject();
            json.put("auth_code", info.getAuthCode());
            json.put("client_id", info.getClientId());
            json.put("sub_id", info.getSubId());
            json.put("mch", info.getMch());
            // dev_id is sent as 0 here, as it is in the subscribe body.
            json.put("dev_id", 0);
            RequestBody body = RequestBody.create(MEDIATYPE_JSON, json.toString());
            final Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // keepAliveThread is null when login never succeeded.
                    if (keepAliveThread != null) keepAliveThread.stopThread();
                    doLogout();
                    doSendMessage(ERROR_OTHER);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        // The heartbeat stop and logout come before the body is read, so they do
                        // not depend on what the reply contains.
                        keepAliveThread.stopThread();
                        doLogout();
                        String resp = response.body().string();
                        JSONObject respJson = new JSONObject(resp);
                        int result = respJson.getInt("result");
                        if (result == 0) {
                            doSendMessage(UNSUBSCRIBE_SUCESS);
                        } else {
                            // Appended rather than replaced, so an unsubscribe failure and a
                            // following logout failure both end up in the console text.
                            errorContent += "sub:" + resp + ";";
                            doSendMessage(ERROR_UNSUBSRIBE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the login session named by login_name and auth_code. A non-zero result is reported with
     * the unsubscribe-failure code, with its reply added to errorContent under a "login:" prefix.
     */
    private void doLogout() {
        try {
            String path = info.getAddress() + "/api/hls/logout";
            final OkHttpClient client = new OkHttpClient();
            JSONObject json = new JSONObject();
            json.put("login_name", info.getUser());
            json.put("auth_code", info.getAuthCode());
            RequestBody body = RequestBody.create(MEDIATYPE_JSON, json.toString());
            final Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    doSendMessage(ERROR_OTHER);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        String resp = response.body().string();
                        JSONObject respJson = new JSONObject(resp);
                        int result = respJson.getInt("result");
                        if (result == 0) {
                            doSendMessage(LOGINOUT_SUCESS);
                        } else {
                            errorContent += "login:" + resp + ";";
                            doSendMessage(ERROR_UNSUBSRIBE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows each console message for at least one second. If another message is still inside its
     * window, the call re-posts itself every second until the window clears. Example: LOGIN_ING
     * and LOGIN_SUCCESS sent together: the first is shown at 0 ms, and the second retries at 1000
     * ms, just after the reset runnable posted earlier for the same moment has cleared
     * tvConsoleText, so it appears then.
     */
    private void showTextDelay(final String content) {
        if (tvConsoleText.equals("")) {
            tvConsoleText = content;
            tvConsole.setText(content);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag leaves the text on screen; the text changes only when the
                    // next message is shown.
                    tvConsoleText = "";
                }
            }, 1000);
        } else {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTextDelay(content);
                }
            }, 1000);
        }
    }

    /**
     * Starts the session heartbeat thread on the first call; later calls only set its loop flag
     * again.
     */
    private void doKeepAlive() {
        if (keepAliveThread == null) {
            keepAliveThread = new KeepAliveThread();
            keepAliveThread.start();
        } else {
            keepAliveThread.startThread();
        }
    }

    /**
     * Called after every successful subscribe, including those made by switchTo. The thread
     * already running keeps going and picks up the new sub_id on its next round, because it reads
     * info each time.
     */
    private void doKeepStreamAlive() {
        if (keepStreamAliveThread == null) {
            keepStreamAliveThread = new KeepStreamAliveThread();
            keepStreamAliveThread.start();
        } else {
            keepStreamAliveThread.startThread();
        }
    }
    /**
     * Probes the stream URL with a GET until the server has the playlist ready. A 200 posts
     * SUBSCRIBE_SUCCESS; any other code posts SUBSCRIBE_WAIT and schedules a retry one second
     * later through uiHandler. After 30 retries, so 31 probes in all, ERROR_SUBSCRIBE_TIMEOUT is
     * posted instead. A network failure posts ERROR_OTHER and ends the polling. Example: answers
     * 404, 404, 200 leave the counter at 2 for the success message.
     */
    private void doTestMediaPlay() {
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(info.getUrl())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                doSendMessage(ERROR_OTHER);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    int code = response.code();
                    if(code==200){
                        doSendMessage(SUBSCRIBE_SUCCESS);
                    }else{
                        if(doTestMediaPlaySum<30){
                            doTestMediaPlaySum++;
                            doSendMessage(SUBSCRIBE_WAIT);
                            // The retry goes through the main-thread handler, so onDestroy's
                            // removeCallbacksAndMessages cancels a pending probe.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doTestMediaPlay();
                                }
                            }, 1000);
                        }else{
                            doSendMessage(ERROR_SUBSCRIBE_TIMEOUT);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stream heartbeat: every 5 s it posts keep_stream_alive with the current auth_code, client_id
     * and sub_id so the server keeps the subscription open. The flag is checked only at the top of
     * the loop, so stopThread takes effect after the current sleep.
     */
    private class KeepStreamAliveThread extends Thread {
        /**
         * Written by the main thread through startThread and stopThread and read by the loop.
         */
        private boolean flag = true;
        private String param = "";

        private void startThread() {
            this.flag = true;
        }

        private void stopThread() {
            this.flag = false;
        }

        public void run() {
            while (flag) {
                try {
                    long sTime = System.currentTimeMillis();
                    String path = info.getAddress() + "/api/hls/keep_stream_alive";

                    JSONObject json = new JSONObject();
                    json.put("auth_code", info.getAuthCode());
                    json.put("client_id", info.getClientId());
                    json.put("sub_id", info.getSubId());
                    param = json.toString();
                    final OkHttpClient client = new OkHttpClient();

                    RequestBody body = RequestBody.create(MEDIATYPE_JSON, param);
                    final Request request = new Request.Builder()
                            .url(path)
                            .post(body)
                            .build();
                    Call call = client.newCall(request);
                    call.enqueue(new com.squareup.okhttp.Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            doSendMessage(ERROR_OTHER);
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            try {
                                String resp = response.body().string();
                                JSONObject respJson = new JSONObject(resp);
                                int result = respJson.getInt("result");
                                if (result == 0) {
                                    doSendMessage(KEEP_STREAM_SUCCESS);
                                } else {
                                    // Replaces errorContent with the rejected reply.
                                    errorContent = resp;
                                    doSendMessage(ERROR_KEEP_STREAM);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // enqueue returns at once, so a round takes only milliseconds and the
                    // remainder of the interval is slept: a round of 30 ms sleeps 4970 ms. A round
                    // longer than the interval does not sleep.
                    long eTime = System.currentTimeMillis();
                    long lastTime = eTime - sTime;
                    if (lastTime < STREAM_ALIVE_INTEVAL_TIME) {
                        Thread.sleep(STREAM_ALIVE_INTEVAL_TIME - lastTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Session heartbeat: every 20 s it posts keep_alive with auth_code. It starts after login and
     * is stopped from the unsubscribe callbacks.
     */
    private class KeepAliveThread extends Thread {
        private boolean flag = true;
        private String param = "";

        private void startThread() {
            this.flag = true;
        }

        private void stopThread() {
            this.flag = false;
        }

        public void run() {
            while (flag) {
                try {
                    long sTime = System.currentTimeMillis();
                    String path = info.getAddress() + "/api/hls/keep_alive";
                    JSONObject json = new JSONObject();
                    json.put("auth_code", info.getAuthCode());
                    param = json.toString();
                    final OkHttpClient client = new OkHttpClient();
                    RequestBody body = RequestBody.create(MEDIATYPE_JSON, param);
                    final Request request = new Request.Builder()
                            .url(path)
                            .post(body)
                            .build();
                    Call call = client.newCall(request);
                    call.enqueue(new com.squareup.okhttp.Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            doSendMessage(ERROR_OTHER);
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            try {
                                String resp = response.body().string();
                                Log.e("dionline", "KeepAlive:" + resp);
                                // Any reply that parses as JSON is reported as success; a body
                                // that fails to parse lands in the catch and posts nothing.
                                JSONObject respJson = new JSONObject(resp);
                                //todo result error
                                doSendMessage(KEEP_STREAM_SUCCESS);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Same timing as the stream heartbeat: a round of 50 ms sleeps 19950 ms.
                    long eTime = System.currentTimeMillis();
                    long lastTime = eTime - sTime;
                    if (lastTime < ALIVE_INTEVAL_TIME) {
                        Thread.sleep(ALIVE_INTEVAL_TIME - lastTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the gateway to start the stream described by param. On result 0 it stores the returned
     * sub_id in info, makes sure the stream heartbeat runs, and starts polling the URL; any other
     * result puts the reply in errorContent. Used for the first entry after login and again by
     * switchTo.
     */
    private void doSubscribe(JSONObject param) {
        String path = info.getAddress() + "/api/hls/subscribe";

        doSendMessage(SUBSCRIBE_ING);

        final OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MEDIATYPE_JSON, param.toString());
        final Request request = new Request.Builder()
                .url(path)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                doSendMessage(ERROR_OTHER);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String resp = response.body().string();
                    JSONObject respJson = new JSONObject(resp);
                    int result = respJson.getInt("result");
                    if (result == 0) {
                        // Set before the heartbeat and probe start, so the next heartbeat round
                        // carries the new id.
                        info.setSubId(respJson.getInt("sub_id"));
                        doKeepStreamAlive();
                        doTestMediaPlay();
                    } else {
                        errorContent = resp;
                        doSendMessage(ERROR_SUBSCRIBE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the subscribe body from info; plate_no is taken from the entry's title. A failing put
     * is only printed, and the object built up to that point is returned.
     */
    private JSONObject formatSubsribeParam() {
        JSONObject json = new JSONObject();
        try {
            json.put("auth_code", info.getAuthCode());
            json.put("client_id", info.getClientId());
            json.put("dev_id", 0);
            json.put("plate_no", info.getTitle());
            json.put("mch", info.getMch());
            json.put("mtype", 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Runs on the main thread and turns each status code into console text; SUBSCRIBE_SUCCESS also
     * starts playback.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // ERROR_OTHER, posted on network failures, shows nothing.
                case ERROR_OTHER:
                    break;
                case ERROR_LOGIN:
                    showTextDelay("登录失败：" + errorContent);
                    break;
                case ERROR_SUBSCRIBE:
                    showTextDelay("订阅失败：" + errorContent);
                    break;
                case ERROR_KEEP_STREAM:
                    showTextDelay("发送流心跳失败：" + errorContent);
                    break;
                case ERROR_UNSUBSRIBE:
                    showTextDelay("退订失败：" + errorContent);
                    break;
                case ERROR_SUBSCRIBE_TIMEOUT:
                    showTextDelay("m3u8文件处理超时");
                    break;
                case SUBSCRIBE_SUCCESS:
                    // The message shows how many probes were not ready, before the counter is
                    // reset for the next subscribe.
                    showTextDelay("视频文件处理完成（"+ doTestMediaPlaySum+"）");
                    doTestMediaPlaySum=0;
                    // The first ready stream builds the player UI; later ones, from next or
                    // previous, swap the source in the existing view.
                    if (mVV == null) initUI(); else tryToPlayOther();
                    break;
                case LOGIN_ING:
                    showTextDelay("发起登录请求..");
                    break;
                case LOGIN_SUCCESS:
                    showTextDelay("登录成功");
                    break;
                case SUBSCRIBE_ING:
                    showTextDelay("发起订阅请求..");
                    break;
                case SUBSCRIBE_WAIT:
                    showTextDelay("订阅成功,视频数据处理中,请稍候（"+ doTestMediaPlaySum+"）");
                    break;
                // Heartbeat success codes show nothing, so the console is not rewritten every few
                // seconds.
                case KEEP_STREAM_SUCCESS:
                    break;
                case KEEP_ALIVE_SUCCESS:
                    break;
                case UNSUBSCRIBE_SUCESS:
                    showTextDelay("退订成功");
                    break;
                case LOGINOUT_SUCESS:
                    showTextDelay("退出登录成功");
                    break;
                default:
            }
        }
    }

    /**
     * Can be called from any thread: Handler.sendMessage queues the code for handleMessage on the
     * main thread.
     */
    private void doSendMessage(int what) {
        Message message = new Message();
        message.what = what;
        uiHandler.sendMessage(message);
    }

    /**
     * Posts user_name and password to the login endpoint and sends LOGIN_ING first. On result 0 it
     * stores auth_code and client_id in info, then starts the session heartbeat and the subscribe,
     * which both send auth_code. Any other result keeps the reply in errorContent; a network
     * failure posts only ERROR_OTHER, and the chain stops there.
     */
    private void doLogin() {
        try {
            String path = info.getAddress() + "/api/hls/login";
            doSendMessage(LOGIN_ING);
            final OkHttpClient client = new OkHttpClient();
            JSONObject json = new JSONObject();
            json.put("user_name", info.getUser());
            json.put("password", info.getPwd());
            RequestBody body = RequestBody.create(MEDIATYPE_JSON, json.toString());
            final Request request = new Request.Builder()
                    .url(path)
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    doSendMessage(ERROR_OTHER);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        String resp = response.body().string();
                        JSONObject respJson = new JSONObject(resp);
                        int result = respJson.getInt("result");
                        if (result == 0) {
                            Message message = new Message();
                            message.what = LOGIN_SUCCESS;
                            uiHandler.sendMessage(message);
                            // Stored before doKeepAlive and formatSubsribeParam, which read these
                            // values.
                            info.setAuthCode(respJson.getString("auth_code"));
                            info.setClientId(respJson.getInt("client_id"));
                            doKeepAlive();
                            doSubscribe(formatSubsribeParam());
                        } else {
                            errorContent = resp;
                            doSendMessage(ERROR_LOGIN);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the first SUBSCRIBE_SUCCESS only: it builds the player view in code, attaches it to
     * the holder and the controller bar, and starts playback of the current URL.
     */
    private void initUI() {
        mViewHolder = (RelativeLayout) findViewById(R.id.view_holder);
        mediaController = (AdvancedMediaController) findViewById(R.id.media_controller_bar);
        fullHeaderRl = (RelativeLayout) findViewById(R.id.rl_fullscreen_header);
        fullControllerRl = (RelativeLayout) findViewById(R.id.rl_fullscreen_controller);
        normalHeaderRl = (RelativeLayout) findViewById(R.id.rl_normalscreen_header);
        normalControllerRl = (RelativeLayout) findViewById(R.id.rl_normalscreen_controller);
        headerBar = (RelativeLayout) findViewById(R.id.rl_header_bar);
        ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);

        // The key is set before the view is constructed.
        BDCloudVideoView.setAK(ak);

        mVV = new BDCloudVideoView(this);
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mVV.setOnBufferingUpdateListener(this);
        mVV.setOnPlayerStateListener(this);

        // 2: scale to fit with cropping, 1: scale to fit
        if (SharedPrefsStore.isPlayerFitModeCrapping(getApplicationContext())) {
            mVV.setVideoScalingMode(2);
        } else {
            mVV.setVideoScalingMode(1);
        }

        // Fills the holder and is centred in it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mViewHolder.addView(mVV, lp);
        // The controller gets the view so that its buttons drive playback.
        mediaController.setMediaPlayerControl(mVV);
        mVV.setVideoPath(info.getUrl());
        mVV.setLogEnabled(false);
        //配置播放器
        mVV.setMaxProbeTime(2000);
        mVV.setTimeoutInUs(1000000);
        mVV.start();
        // initOtherUI assigns ibBack, so it has to run before the listener below is set on it.
        initOtherUI();
        // Closing the activity leads to onDestroy, which unsubscribes and then logs out.
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedPlayActivity.this.finish();
            }
        });
    }

    /**
     * Wires the header, the fullscreen toggle and the controller bar's next, previous, cache and
     * cache-stop buttons, then applies the saved default orientation.
     */
    private void initOtherUI() {
    
        ibBack = (ImageButton) findViewById(R.id.ibtn_back);
        RelativeLayout inBack = (RelativeLayout) findViewById(R.id.rl_back);
        // The larger back area passes its taps on to the back button.
        inBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ibBack.performClick();
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_top_title);
        title.setText(info.getTitle());
        // infoConsole is separate from tvConsole and shows the cache folder path.
        infoConsole = (TextView) findViewById(R.id.info_console);

        final ImageButton ibScreen = (ImageButton) findViewById(R.id.ibtn_screen_control);
        ibScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    FullScreenUtils.toggleHideyBar(AdvancedPlayActivity.this);
                    // The header and bar are moved, not copied: they are removed from one pair of
                    // containers before being added to the other, since adding a view that still
                    // has a parent throws IllegalStateException.
                    fullHeaderRl.removeAllViews();
                    fullControllerRl.removeAllViews();
                    normalHeaderRl.addView(headerBar);
                    normalControllerRl.addView(mediaController);

                    isFullScreen = false;
                    ibScreen.setBackgroundResource(R.drawable.btn_to_fullscreen);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    FullScreenUtils.toggleHideyBar(AdvancedPlayActivity.this);
                    normalHeaderRl.removeAllViews();
                    normalControllerRl.removeAllViews();
                    fullHeaderRl.addView(headerBar);
                    fullControllerRl.addView(mediaController);

                    isFullScreen = true;
                    ibScreen.setBackgroundResource(R.drawable.btn_to_mini);
                    // Bars auto-hide only in fullscreen.
                    hideOuterAfterFiveSeconds();
                }
            }
        });
        mediaController.setNextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the current entry by matching both URL and title. Example with three
                // entries and the current one at index 1: i stops at 1, which is not the last
                // index, so index 2 is subscribed; at index 2 a toast reports the end of the list.
                // If nothing matches, i equals length and only a log line is written.
                if (playList == null) {
                    playList = SharedPrefsStore.getAllMainVideoFromSP(getApplicationContext());
                }
                int length = playList.size();
                int i;
                for (i = 0; i < length; i++) {
                    VideoInfo tmpInfo = playList.get(i);
                    if (tmpInfo.getUrl().equals(info.getUrl()) &&
                            tmpInfo.getTitle().equals(info.getTitle())) {
                        break;
                    }
                }
                if (i == (length - 1)) {
                    Toast.makeText(getApplicationContext(), "已经是最后一个", Toast.LENGTH_SHORT).show();
                } else {
                    if (i < length) {
                        // The next entry is subscribed in the current gateway session and played
                        // once its stream is ready.
                        switchTo(playList.get(i + 1));
                        // Clears the bar's content once the switch is requested; playback changes
                        // later, when SUBSCRIBE_SUCCESS arrives.
                        mediaController.clearViewContent();
                    } else {
                        Log.d(TAG, "i >= length, should not come in");
                    }
                }
            }
        });

        mediaController.setPreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as next; index 0 shows the first-entry toast, otherwise index i - 1
                // is subscribed.
                if (playList == null) {
                    playList = SharedPrefsStore.getAllMainVideoFromSP(getApplicationContext());
                }
                int length = playList.size();
                int i;
                for (i = 0; i < length; i++) {
                    VideoInfo tmpInfo = playList.get(i);
                    if (tmpInfo.getUrl().equals(info.getUrl()) &&
                            tmpInfo.getTitle().equals(info.getTitle())) {
                        break;
                    }
                }
                if (i == 0) {
                    Toast.makeText(getApplicationContext(), "已经是第一个", Toast.LENGTH_SHORT).show();
                } else {
                    if (i < length) {
                        switchTo(playList.get(i - 1));
                        mediaController.clearViewContent();
                    } else {
                        Log.d(TAG, "i >= length, should not come in");
                    }
                }
            }
        });


        // Each press caches into a new folder under the app's external files directory, named by
        // the press time to the second, so presses in different seconds keep their files apart.
        mediaController.setDownloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String path = info.getUrl();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date curDate = Calendar.getInstance().getTime();
                    String dateFileName = formatter.format(curDate);
                    toDir = getExternalFilesDir(null) + "/11m3u8/media/" + dateFileName + "/";
                    infoConsole.setText("缓存路径：" + toDir);
                    // downloadFlag lets onDownloading ignore progress reports after caching is
                    // stopped.
                    downloadFlag = true;
                    M3U8LiveManger.getInstance().setTempDir(toDir).caching(path, new OnDownloadListener() {
                        @Override
                        public void onDownloading(long totalDuration, int totalTs,int video_num) {
                            if(downloadFlag) {
                                // Records the number of the video currently being cached.
                                curTsIndex = video_num;
                                tvConsole.setText(String.format("缓存第 %s 个视频", video_num));
                            }
                        }

                        @Override
                        public void onStart() {
                            tvConsole.setText("开始缓存");
                        }

                        @Override
                        public void onProgress(long count) {
                        }

                        @Override
                        public void onError(Throwable errorMsg) {
                            tvConsole.setText("缓存出错了"+errorMsg);
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Stops caching, then merges every file in the folder into index.ts inside the same
        // folder. It returns early when nothing has been cached yet or the folder was never
        // created.
        mediaController.setDownloadStopListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                M3U8LiveManger.getInstance().stop();
                downloadFlag = false;
                if (toDir == null || !new File(toDir).isDirectory()) return;
                File file = new File(toDir);
                File[] files = file.listFiles();
                List<File> mFiles = new ArrayList<>();
                for (File i : files) {
                    mFiles.add(i);
                }
                try {
                    MUtils.merge(mFiles, toDir + "index.ts");
                    tvConsole.setText("缓存结束");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // With landscape saved as the default, a simulated tap switches to fullscreen at start,
        // since isFullScreen begins false.
        if (!SharedPrefsStore.isDefaultPortrait(this)) {
            ibScreen.performClick();
        }
    }

    /**
     * Next/previous: the entry from the saved list takes over the login session (auth_code,
     * client_id; sub_id until its own subscribe answers, so the stream heartbeat stays valid) and
     * is subscribed; SUBSCRIBE_SUCCESS then plays it in the same view. The old subscription lapses
     * without heartbeats; logout on close ends the session.
     */
    private void switchTo(VideoInfo other) {
        // Copied before info is replaced, since formatSubsribeParam and the heartbeats read them
        // from the new entry.
        other.setAuthCode(info.getAuthCode());
        other.setClientId(info.getClientId());
        other.setSubId(info.getSubId());
        info = other;
        doSubscribe(formatSubsribeParam());
    }

    /**
     * Reuses the existing view: stops it, resets its render surface, sets the new entry's URL and
     * starts it. The title is set again because initOtherUI sets it only once.
     */
    private void tryToPlayOther() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(info.getTitle());
        mVV.stopPlayback();
        mVV.reSetRender();
        mVV.setVideoPath(info.getUrl());
        mVV.start();
    }

    /**
     * Only logs; the player is sent to the background in onStop instead.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.v(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v(TAG, "onRestart");
        // The player exists only after initUI; this pairs with enterBackground in onStop.
        if (mVV != null) {
            mVV.enterForeground();
        }

    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        // The player is moved to the background before super.onStop runs.
        if (mVV != null) {
            mVV.enterBackground();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending readiness polls and console callbacks are dropped; the console is freed for the
        // replies below.
        uiHandler.removeCallbacksAndMessages(null);
        tvConsoleText = "";
        // The server session is ended next, while info still holds auth_code and sub_id. The
        // unsubscribe and logout replies arrive asynchronously after this method returns.
        doEndPlay();
        if (mVV != null) {
            mVV.stopPlayback();
            mVV.release();
        }
        mVV = null;
        // mediaController is null if the stream never became ready.
        if (mediaController != null) {
            mediaController.release();
        }
        if (toast != null) {
            toast.cancel();
        }

        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * In fullscreen only, toggles the header and controller bars. Showing them restarts the
     * five-second hide; hiding them leaves the pending hide cancelled.
     */
    public void onClickEmptyArea(View view) {
        if (!isFullScreen) {
            return;
        }
        if (barTimer != null) {
            barTimer.cancel();
            barTimer = null;
        }
        if (this.mediaController != null) {
            if (this.mediaController.getVisibility() == View.VISIBLE) {
                this.mediaController.hide();
                headerBar.setVisibility(View.GONE);
            } else {
                this.mediaController.show();
                headerBar.setVisibility(View.VISIBLE);
                hideOuterAfterFiveSeconds();
            }
        }
    }

    /**
     * The TimerTask runs on the timer's own thread, so the hide is posted to the controller's
     * main-thread handler. isFullScreen is checked again when the task fires, in case the user
     * left fullscreen within the five seconds.
     */
    private void hideOuterAfterFiveSeconds() {
        if (!isFullScreen) {
            return;
        }
        if (barTimer != null) {
            barTimer.cancel();
            barTimer = null;
        }
        barTimer = new Timer();
        barTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isFullScreen) {
                    return;
                }
                if (mediaController != null && mediaController.getMainThreadHandler() != null) {
                    mediaController.getMainThreadHandler().post(new Runnable() {
                        public void run() {
                            mediaController.hide();
                            headerBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, 5000);
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        return false;
    }

    /**
     * Errors reported by the player are not handled here; false is returned.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
    }

    /**
     * Converts the buffered percentage into a position on the player's duration scale for the bar.
     * Example: 40 percent of a 90000 duration gives 40 * 90000 / 100 = 36000.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        if (this.mediaController != null && (this.mVV != null)) {
            int duration = this.mVV.getDuration();
            long newTotalCache = percent * duration / 100;
            this.mediaController.onTotalCacheUpdate(newTotalCache);
        }
    }

    /**
     * Every player state change makes the controller bar refresh its state.
     */
    @Override
    public void onPlayerStateChanged(BDCloudVideoView.PlayerState newState) {
        if (this.mediaController != null) {
            this.mediaController.changeState();
        }
    }
}
