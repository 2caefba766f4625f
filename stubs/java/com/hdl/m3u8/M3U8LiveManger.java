/* Stand-in for the hdl "M3U8Downloader" M3U8LiveManger (not the original library): caches a live
 * HLS stream. caching() starts a thread that reads the m3u8 playlist over HTTP (okhttp3; a master
 * playlist is followed to its first variant), saves every segment it has not saved yet into the
 * temp folder as 00001.ts, 00002.ts, ..., re-reads the playlist every target duration until
 * stop() or #EXT-X-ENDLIST, and reports to the OnDownloadListener on the main thread.
 * MUtils.merge joins the saved segments afterwards. */
package com.hdl.m3u8;

import android.os.Handler;
import android.os.Looper;

import com.hdl.m3u8.bean.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class M3U8LiveManger {
    private static final M3U8LiveManger INSTANCE = new M3U8LiveManger();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String tempDir;
    private volatile Thread worker;

    private M3U8LiveManger() {
    }

    public static M3U8LiveManger getInstance() {
        return INSTANCE;
    }

    /** Folder that receives the segment files. */
    public M3U8LiveManger setTempDir(String tempDir) {
        this.tempDir = tempDir;
        return this;
    }

    /** Starts caching url (an m3u8 playlist); a caching already running is stopped first. */
    public synchronized void caching(final String url, final OnDownloadListener listener) {
        stop();
        final File dir = new File(tempDir);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post(listener, 0, null);
                    cache(url, dir, listener);
                } catch (final Exception e) {
                    if (worker == Thread.currentThread()) {
                        post(listener, -1, e);
                    }
                }
            }
        }, "m3u8-live-cache");
        worker = t;
        t.start();
    }

    /** Stops the running caching; the segments saved so far stay in the temp folder. */
    public synchronized void stop() {
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private boolean running() {
        return worker == Thread.currentThread();
    }

    private void cache(String url, File dir, final OnDownloadListener listener) throws IOException, InterruptedException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        HttpUrl playlistUrl = HttpUrl.parse(url);
        if (playlistUrl == null) {
            throw new IOException("bad url: " + url);
        }
        Set<String> seen = new HashSet<>();
        int saved = 0;
        long durationMs = 0;
        long bytes = 0;
        while (running()) {
            String text = fetchText(playlistUrl);
            if (!text.startsWith("#EXTM3U")) {
                throw new IOException("not an m3u8 playlist: " + playlistUrl);
            }
            long targetMs = 2000;
            long segmentMs = 0;
            boolean ended = false;
            boolean variantNext = false;
            HttpUrl variant = null;
            List<HttpUrl> newParts = new ArrayList<>();
            List<Long> newPartMs = new ArrayList<>();
            for (String raw : text.split("\n")) {
                String line = raw.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    targetMs = (long) (Double.parseDouble(line.substring(22).trim()) * 1000);
                } else if (line.startsWith("#EXTINF:")) {
                    String d = line.substring(8);
                    int comma = d.indexOf(',');
                    segmentMs = (long) (Double.parseDouble((comma >= 0 ? d.substring(0, comma) : d).trim()) * 1000);
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    HttpUrl uri = playlistUrl.resolve(line);
                    if (uri != null && variantNext) {
                        variant = uri;
                        break;
                    }
                    if (uri != null && seen.add(uri.toString())) {
                        newParts.add(uri);
                        newPartMs.add(segmentMs);
                    }
                }
            }
            if (variant != null) {
                playlistUrl = variant;
                continue;
            }
            final int total = seen.size();
            for (int i = 0; i < newParts.size(); i++) {
                saved++;
                bytes += download(newParts.get(i), new File(dir, String.format(Locale.US, "%05d.ts", saved)));
                durationMs += newPartMs.get(i);
                if (!running()) {
                    return;
                }
                final long d = durationMs;
                final int num = saved;
                final long count = bytes;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloading(d, total, num);
                        listener.onProgress(count);
                    }
                });
            }
            if (ended) {
                post(listener, 1, null);
                worker = null;
                return;
            }
            Thread.sleep(Math.max(500, targetMs));
        }
    }

    private String fetchText(HttpUrl url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = checked(response, url);
            return body.string().replace("\r", "");
        }
    }

    private long download(HttpUrl url, File to) throws IOException {
        long n = 0;
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute();
             InputStream in = checked(response, url).byteStream();
             OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                n += len;
            }
        }
        return n;
    }

    private static ResponseBody checked(Response response, HttpUrl url) throws IOException {
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return response.body();
    }

    /** what: 0 start, 1 success, -1 error. */
    private void post(final OnDownloadListener listener, final int what, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    listener.onStart();
                } else if (what == 1) {
                    listener.onSuccess();
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
