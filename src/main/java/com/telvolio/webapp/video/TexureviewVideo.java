/*
 * Plays a local video file onto this TextureView's surface through a MediaPlayer. Opening needs
 * both a URL and an available SurfaceTexture, and whichever of setUrl or onSurfaceTextureAvailable
 * comes last does it. The player then prepares asynchronously, and the listener's onPrepared is
 * where the caller starts playback. While playing, progressTask reposts itself every second with
 * the seconds remaining; pause, stop, completion, error, surface loss and release all cancel it.
 * release frees the player and its Surface together.
 */
package com.telvolio.webapp.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * 启动页视频广告：TextureView + MediaPlayer 播放本地视频文件。
 * setUrl 后在画布就绪时准备播放，准备好回调 onPrepared（由调用方 start），播放中每秒回调剩余秒数。
 */
public class TexureviewVideo extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    private VideoPlayerListener listener;

    /**
     * Posted to this view's handler; it stops rescheduling itself as soon as the player is gone or
     * no longer playing.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int remain = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();
                if (listener != null) {
                    // Rounds up. For example, 2001 ms left reports 3, 1 ms reports 1, and only 0
                    // ms reports 0.
                    listener.onProgress((remain + 999) / 1000);
                }
                postDelayed(this, 1000);
            }
        }
    };

    public TexureviewVideo(Context context) {
        this(context, null);
    }

    public TexureviewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * @param url 本地视频文件路径
     */
    public void setUrl(String url) {
        this.url = url;
        if (isAvailable()) {
            openVideo(getSurfaceTexture());
        }
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Removing first keeps a repeated start from running two progress chains at the same
            // time.
            removeCallbacks(progressTask);
            post(progressTask);
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        removeCallbacks(progressTask);
    }

    public void stop() {
        removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            release();
        }
    }

    private void openVideo(SurfaceTexture surfaceTexture) {
        // The previous player and surface are released first, so a second setUrl replaces the
        // video instead of keeping the old player alive.
        release();
        try {
            surface = new Surface(surfaceTexture);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once and onPrepared fires later; playback can only begin
            // after that callback.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            if (listener != null) {
                listener.initError();
            }
        }
    }

    private void release() {
        removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (url != null) {
            openVideo(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets TextureView release the SurfaceTexture. The player is freed first
        // because it is drawing into a Surface built on that texture.
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        removeCallbacks(progressTask);
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    /**
     * 返回 false：MediaPlayer 随后回调 onCompletion，启动页照常进入下一步
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        removeCallbacks(progressTask);
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
        return false;
    }
}
