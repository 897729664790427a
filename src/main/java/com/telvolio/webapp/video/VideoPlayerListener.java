/*
 * Callbacks that TexureviewVideo raises over one video's life: ready to start, seconds remaining
 * while playing, finished, playback error, or failure to open the file.
 */
package com.telvolio.webapp.video;

import android.media.MediaPlayer;

/**
 * TexureviewVideo 播放状态回调
 */
public interface VideoPlayerListener {

    void onPrepared(MediaPlayer mediaPlayer);

    void onCompletion(MediaPlayer mediaPlayer);

    void onError(MediaPlayer mediaPlayer, int what, int extra);

    /**
     * @param progress 剩余播放秒数，每秒回调一次
     */
    void onProgress(int progress);

    /**
     * 视频文件无法打开
     */
    void initError();
}
