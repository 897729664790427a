/*
 * Decides what the launch screen shows and when to leave for MainActivity. When the stored
 * "isfirst" version code differs from the running one, routeAfterLaunch(1) shows the guide pages
 * or a first-run ad. Otherwise loadAdConfig reads the start time and any cached ad, showAdvert
 * displays it, and a countdown starts unless a cached video ad will drive the exit. The countdown
 * Timer and the video's progress both post values to handler, which updates the skip label and
 * leaves at 1. The static launcherTime, in milliseconds, is the remaining time that the Timer
 * consumes, and onCreate also starts the ad download, filter-IP and cache-clear services.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.transition.TransitionAnimator;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.SerializeUtils;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.MainHandler;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.SpUtils;
import com.telvolio.webapp.video.TexureviewVideo;
import com.telvolio.webapp.video.VideoPlayerListener;
import com.telvolio.webapp.views.GuideViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ 广告页面或者引导页面
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener, VideoPlayerListener, GuideViewPager.LastPageListener {
    /**
     * 视频广告
     */

    private TexureviewVideo videoView;


    /**
     * 广告或者视频
     */

    private ImageView adImageView;
    /**
     * Shows the seconds left as "Ns 跳过"; tapping it skips the ad or video at once.
     */
    private TextView skipButton;


    /**
     * Deserialized from the "advObject" preference; stays null when ads are off or nothing is
     * cached.
     */
    private AdveMode adMode;
    /**
     * 倒计时 用这个值来控制图片和视频
     */
    public static long launcherTime = 0;
    /**
     * 倒计时时间
     */
    private long adDelayTime;
    /**
     * 是否是定时器
     */
    private boolean timerOnly = true;
    /**
     * 视频是否因页面暂停而暂停
     */
    private boolean videoPaused;
    /**
     * 首次启动
     */
    private int savedVersionCode;
    /**
     * 是否开启广告
     */
    private boolean adEnabled;
    /**
     * Null until startCountdown runs; each early exit path cancels it so no more ticks arrive.
     */
    private Timer countdownTimer;

    /**
     * 配置文件
     */
    private AppConfig appConfig;
    /**
     * 引导页
     */
    private GuideViewPager guideViewPager;
    private List<String> guideImages;
    /**
     * Holds resource ids for the guide pages; showGuide fills it and GuidePagerAdapter reads it,
     * and onDestroy sets it to null.
     */
    private List<Integer> guideResIds = new ArrayList<>();
    //引导页配置
    private boolean hasGuide;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Created on the main thread with no Looper given, so messages are handled there; msg.what
     * carries the countdown value sent from the Timer thread or from onProgress.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            int time = msg.what;
            Logger.logInfo("time:   "+time);
            // For adveType "0" the ad appears when the countdown reaches the delay: adDelayTime
            // 2000 shows it at tick 2. adDelayTime is 0 without a cached ad and -1 for video, so
            // neither case triggers it.
            if (AppConfig.getInstance(SplashActivity.this).adveType.equals("0")) {
                if (time == adDelayTime / 1000 && adDelayTime > 0) {
                    //倒计时到时间的时候开始显示广告或者视频，执行一次就行了
                    showAdvert();
                }

            }
            if (time == 0) {
                skipButton.setVisibility(View.GONE);
            }
            if (time > 0) {
                skipButton.setVisibility(View.VISIBLE);
            }
            skipButton.setText(time + "s 跳过");
            // Tick 1 is the exit, except while a cached video ad is in use. In that case
            // onCompletion or initError leaves instead, so a progress value of 1 does not cut the
            // video short.
            if (time == 1 && (adMode == null || (adMode != null && adMode.getDatas().getIs_video() == 0)
                    || TextUtils.isEmpty((String) SpUtils.get(SplashActivity.this, "advName", "")))) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                // With isGuideEvery the guide can show on every launch after the ad; otherwise the
                // screen goes straight to MainActivity.
                if (appConfig.isGuideEvery) {
                    routeAfterLaunch(0);

                } else {
                    gotoMain();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppConfig.getInstance(getApplicationContext());
        setContentView(R.layout.activity_splash);
        skipButton = (TextView) findViewById(R.id.btnSkip);
        //透明度调整
        skipButton.getBackground().setAlpha(100);
        skipButton.setOnClickListener(this);
        // Holds the version code saved when a first run finished; the default 0 means none yet, so
        // any mismatch counts as the first launch of this version.
        savedVersionCode = (Integer) SpUtils.get(this, "isfirst", 0);
        adEnabled = appConfig.isAdve;
        hasGuide = appConfig.isGuideImages;
        adImageView = (ImageView) findViewById(R.id.ivAdvertisement);
        if (AppUtils.getVersionCode(this) != savedVersionCode) {
            routeAfterLaunch(1);

        } else if (AppUtils.getVersionCode(this) == savedVersionCode) {
            //非第一次加载
            loadAdConfig();
            showAdvert();
            //视频广告不在这里启动倒计时
            if (adMode == null || (adMode != null && adMode.getDatas().getIs_video() == 0) || TextUtils.isEmpty((String) SpUtils.get(this, "advName", ""))) {
                //没有倒计时时间则直接进入主页
                if (launcherTime <= 0) {
                    gotoMain();
                } else {
                    // The Timer counts launcherTime down, and handler leaves once it posts tick 1.
                    startCountdown();

                }

            }
        }


        // Ads are fetched only with a network; startAdDownload checks the same two conditions
        // again.
        if (adEnabled) {
            if (AppUtils.getNetworkType(this) != 0) {
                startAdDownload();
            }
        }


        // Passes the saved "filter_vno" (default "0") to the service, which starts only if it is
        // not already running.
        if (!AppUtils.isServiceRunning(this, UpdateFilterIpService.class)) {
            //这里是用来启动加密兼容地址服务
            String vno = (String) SpUtils.get(this, "filter_vno", "0");
            Intent serviceIntent = new Intent(this, UpdateFilterIpService.class);
            serviceIntent.putExtra("vno", vno);
            startService(serviceIntent);
        }
        // Cache clearing starts only when the service is not running and isAutoClearCache is set.
        if (!AppUtils.isServiceRunning(this, CacheClearService.class)) {
            //启动缓存清理服务
            if (appConfig.isAutoClearCache) {
                Intent serviceIntent = new Intent(this, CacheClearService.class);
                startService(serviceIntent);
            }
        }


    }

    //是否启动跳转到引导页或者直接跳转主页
    private void routeAfterLaunch(int type) {
        // Type 1 means the first launch of this version, and type 0 a later exit after the ad. A
        // configured, non-empty guide list shows the guide, while an empty or missing list
        // switches hasGuide off and runs onFirstLaunch whatever the type. Without a guide, type 1
        // runs onFirstLaunch and type 0 opens MainActivity.
        if (hasGuide) {
            if (appConfig.guideImages != null) {
                guideImages = appConfig.guideImages.getItem();
            }
            if (guideImages == null || (guideImages != null && guideImages.isEmpty())) {
                hasGuide = false;
                onFirstLaunch();
            } else {
                showGuide();
            }
        } else {
            if (type == 1) {
                onFirstLaunch();
            } else {
                gotoMain();
            }
        }
    }

    private void onFirstLaunch() {
        // Uses the same ad setup as a normal launch, but the countdown starts even for a video ad.
        // The version code is saved last, so the next launch takes the normal path.
        loadAdConfig();
        skipButton.setVisibility(View.VISIBLE);
        showAdvert();
        startCountdown();
        SpUtils.put(SplashActivity.this, "isfirst", AppUtils.getVersionCode(SplashActivity.this));

    }

    //加载配置
    private void loadAdConfig() {
        // startPageTime is in seconds, so "3" gives launcherTime 3000. A negative result keeps the
        // old value, and a non-numeric one is only logged. Because launcherTime is static, it
        // keeps whatever an earlier instance left when the config is empty.
        String timeConfig = appConfig.startPageTime;
        if (!TextUtils.isEmpty(timeConfig)) {
            try {
                int timeMillis = Integer.parseInt(timeConfig) * 1000;
                if (timeMillis >= 0) {
                    launcherTime = timeMillis;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (adEnabled) {
            // 读取缓存的广告配置及延时
            try {
                // An empty "advObject" means no ad is cached, so the delay is 0 and adMode stays
                // null.
                String advObject = (String) SpUtils.get(this, "advObject", "");
                if (!TextUtils.isEmpty(advObject)) {
                    adMode = (AdveMode) SerializeUtils.deserialize(advObject);
                    adDelayTime = adMode.getDatas().getAd_delay_time();
                } else {
                    adDelayTime = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (adMode != null) {
                // An image ad lengthens the countdown by its delay: 3 seconds plus 2000 ms gives
                // 5000, so the Timer sends 5 down to 1. A video ad sets the delay to -1, so
                // handler never calls showAdvert for it.
                if (adMode.getDatas().getIs_video() == 0) {
                    //是图片
                    launcherTime += adDelayTime;
                } else if (adMode.getDatas().getIs_video() == 1) {
                    //是视频
                    adDelayTime = -1;
                }

            }
        }

    }

    /**
     * 开启广告下载服务
     */
    private void startAdDownload() {
        // The download runs only with a network and with ads enabled.
        if (AppUtils.getNetworkType(this) != 0 && adEnabled) {
            DownloadAdveService.start(this);
        }
    }


    /**
     * 展示引导页
     */
    public void showGuide() {
        guideViewPager = (GuideViewPager) this.findViewById(R.id.page);

        // Hides any ad view so the guide pager is the only thing shown. The skip button is removed
        // because only reaching the last page leaves.
        if (null != videoView && videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
        }
        if (adImageView.getVisibility() == View.VISIBLE) {
            adImageView.setVisibility(View.GONE);
        }
        skipButton.setVisibility(View.GONE);
        guideViewPager.setVisibility(View.VISIBLE);
        // Turns each configured image name into a resource id. The offscreen limit equals the page
        // count, so every page stays built.
        for (String img : guideImages) {
            int resId = ResourceUtils.getResourceId(this,img);
            guideResIds.add(resId);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        guideViewPager.setAdapter(adapter);
        guideViewPager.setLastPagerListener(this);
        guideViewPager.setOffscreenPageLimit(guideResIds.size());
    }


    /**
     * 显示广告
     */
    private void showAdvert() {
        // Needs ads enabled and a cached config. "advName" is a file path, used both as the video
        // URL and as the image File, and external cache storage must be mounted.
        if (adEnabled && adMode != null) {
            String fileName = (String) SpUtils.get(this, "advName", "");

            if (!TextUtils.isEmpty(fileName)) {
                fileName = (String) SpUtils.get(this, "advName", "");
                String storageState = EnvironmentCompat.getStorageState(getExternalCacheDir());
                if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                    if (adMode.getDatas().getIs_video() == 1) {
                        //开启定时器和视频
                        timerOnly = false;

                        // Setting timerOnly to false tells onPause and the skip button to act on
                        // videoView instead of the Timer.
                        videoView = (TexureviewVideo) this.findViewById(R.id.video);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setUrl(fileName);
                        videoView.setListener(this);
                    } else {
                        adImageView.setVisibility(View.VISIBLE);
                        try {
                            File file = new File(fileName);
                            // The image is loaded, made clickable and given a skip button only
                            // when the cached file exists.
                            if (file.exists()) {
                                Glide.with(this).load(file).apply(new RequestOptions().centerCrop()).into(adImageView);
                                adImageView.setOnClickListener(this);
                                skipButton.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                // With no cached file name, the empty image view and the skip button are still
                // shown.
                adImageView.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * 跳过倒计时
     */
    private void startCountdown() {
        // The task runs at once and then every 1000 ms on the Timer's own thread, so it only posts
        // values to handler. Starting from 3000 it sends 3, 2 and 1, lowering launcherTime by 1000
        // each time. At exactly 0 it keeps sending 1 until the Timer is cancelled.
        countdownTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (launcherTime >= 1000) {
                    int time = 1;

                    if (launcherTime > 0) {
                        time = (int) (launcherTime / 1000);
                        launcherTime -= 1000;
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(time);

                    }
                } else if (launcherTime == 0) {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }

            }
        };
        countdownTimer.schedule(task, 0, 1000);
    }


    /**
     * 延迟执行主页,进入主页
     */
    private void gotoMain() {
        // A 200 ms delay applies only when no countdown time is left; otherwise the post has no
        // delay. After the splash finishes, the configured splashAnimator transition is applied.
        int delayTime = 0;
        if (launcherTime < 1) {
            delayTime = 200;
        }
        MainHandler.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
                TransitionAnimator animator = new TransitionAnimator();
                animator.applyTransition(appConfig.splashAnimator, SplashActivity.this);
            }
        }, delayTime);
    }


    //在activity中释放视频
    @Override
    protected void onPause() {
        super.onPause();
        // Only a video ad is paused, and videoPaused records it so onResume restarts only what was
        // paused here.
        if (!timerOnly) {
            if (videoView.isPlaying()) {
                videoView.pause();
                videoPaused = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPaused) {
            videoPaused = false;
            videoView.start();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from reaching handler after the activity is gone.
        if (countdownTimer != null) countdownTimer.cancel();
        countdownTimer = null;
        guideResIds.clear();
        guideResIds = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAdvertisement:
                // Only an ad with a URL reacts to a tap. The countdown stops, WebActivity opens
                // with "url", and the splash finishes so Back does not return to it.
                if (adMode != null) {
                    String url = adMode.getDatas().getAd_url();
                    if (!TextUtils.isEmpty(url)) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }
                        Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                }
                break;
            case R.id.btnSkip:
                //这里点击跳过停止包括视频在内的一切操作
                if (timerOnly) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                } else {
                    videoView.stop();
                }
                skipButton.setVisibility(View.GONE);
                handler = null;
                if (appConfig.isGuideEvery) {
                    routeAfterLaunch(0);
                } else {
                    gotoMain();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 滑到最后一页引导图时进入主页
     */
    @Override
    public void onTouchLast() {
        // Fires from GuideViewPager and acts only when the current index plus one equals the page
        // count, that is, on the last page. Saving the version code there keeps the guide from
        // showing again for this version unless isGuideEvery routes to it.
        int currentPageItem = guideViewPager.getCurrentItem() + 1;
        if (currentPageItem == guideViewPager.getAdapter().getCount()) {
            SpUtils.put(this, "isfirst", AppUtils.getVersionCode(this));
            gotoMain();
        }
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The skip button appears only once the video is ready, and then playback starts.
        skipButton.setVisibility(View.VISIBLE);
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Acts only for a video ad. With isGuideEvery it routes only while handler is set, because
        // a skip has already routed; otherwise MainActivity opens.
        if (adMode.getDatas().getIs_video() == 1) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            if (appConfig.isGuideEvery) {
                if (handler != null) {
                    routeAfterLaunch(0);
                }
            } else {
                gotoMain();
            }
        }
    }

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.logError("video error");

    }

    @Override
    public void onProgress(int progress) {
        if (handler != null) {
            // Progress values reuse the countdown path, so the skip label shows them and a value
            // of 0 hides the button.
            handler.sendEmptyMessage(progress);
        }
    }

    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    /**
     * 初始化播放失败界面处理
     */

    @Override
    public void initError() {
        // A video that cannot start leaves the same way a finished one does.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (appConfig.isGuideEvery) {
            routeAfterLaunch(0);
        } else {
            gotoMain();
        }
    }

    /**
     * @Description: 引导图adapter
     */
    class GuidePagerAdapter extends PagerAdapter {
        /**
         * Called to instantiate the page at the given position.
         *
         * @param container
         * @param position
         * @return Returns an Object representing the new page. This does not
         * need to be a View, but can be some other container of the page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            // The page count follows guideResIds, which showGuide fills before it sets the
            // adapter.
            return guideResIds.size();
        }

        /**
         * 创建每一个View对象
         *
         * @param container
         * @param position
         * @return
         */
        public View createItemView(ViewGroup container, int position) {
            // Each page is a new full-size ImageView that is added to the container and returned,
            // and isViewFromObject then compares it by identity.
            ImageView iv = new ImageView(SplashActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //加载图片
            Glide.with(SplashActivity.this).load((Object) guideResIds.get(position)).apply(new RequestOptions().centerCrop()).into(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by instantiateItem(ViewGroup, int). This method is
         * required for a PagerAdapter to function properly.
         *
         * @param view
         * @param object
         * @return
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


}
