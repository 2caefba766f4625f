/* Stand-in for the hdl "M3U8Downloader" OnDownloadListener (not the original library): what
 * M3U8LiveManger.caching reports, always on the Android main thread. */
package com.hdl.m3u8.bean;

public interface OnDownloadListener {
    /** Before the first playlist is read. */
    void onStart();

    /**
     * After each segment is saved: totalDuration of the saved segments in ms, totalTs segments the
     * playlists have named so far, video_num the 1-based number of the segment just saved.
     */
    void onDownloading(long totalDuration, int totalTs, int video_num);

    /** Bytes saved so far. */
    void onProgress(long count);

    /** The caching stopped on this failure. */
    void onError(Throwable errorMsg);

    /** The playlist ended (#EXT-X-ENDLIST) and every segment is saved. */
    void onSuccess();
}
