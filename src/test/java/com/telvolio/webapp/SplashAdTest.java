/*
 * Robolectric tests of the later-launch paths of SplashActivity. They cover an image or video ad
 * restored from preferences and a cached file, the countdown that ends in MainActivity, tapping
 * the ad, the video following the activity's pause and resume, and leaving before the countdown
 * ends. laterLaunchWithAd writes preferences and edits the AppConfig singleton, so it must run
 * before Robolectric.buildActivity for the splash to see them. Steps driven by a timer are awaited
 * by sleeping real time and idling the main looper through the StartTest helpers. The @After hook
 * resets the static state that the tests change.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.SerializeUtils;
import com.telvolio.webapp.utils.SpUtils;
import com.telvolio.webapp.video.TexureviewVideo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @After
    public void reset() {
        // Tests edit config fields such as isAdve, startPageTime and guideImages in place, so the
        // shared instance is dropped to keep those edits out of later tests.
        AppConfig.setInstance(null);
        // launcherTime is a static field on SplashActivity that outlives a single test, so it is
        // zeroed here.
        SplashActivity.launcherTime = 0;
    }

    /** A later launch with the ad that DownloadAdveService stored last time. */
    private static String laterLaunchWithAd(int isVideo) throws Exception {
        // Preferences and config are written for the application context that the splash later
        // reads.
        Application app = RuntimeEnvironment.getApplication();
        // Storing the current version code under isfirst selects the later-launch path instead of
        // the guide pages. StartTest's first-launch test omits this and gets the guide.
        SpUtils.put(app, "isfirst", AppUtils.getVersionCode(app));
        // The ad file is placed under the external cache dir, so that storage is reported as
        // mounted before the file is written.
        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        AppConfig config = AppConfig.getInstance(app);
        config.isAdve = true;
        // The two seconds set here add to the ad's ad_delay_time of 1000 ms, which gives the
        // 3-second label the tests expect.
        config.startPageTime = "2";
        // Built the way a parsed server reply would be: is_video 0 gives the image branch, 1 gives
        // the video branch, and ad_url is the page that a tap opens.
        AdveMode ad = new Gson().fromJson("{\"datas\":{\"is_video\":" + isVideo
                + ",\"ad_delay_time\":1000,\"ad_url\":\"https://www.example.com/ad\"}}", AdveMode.class);
        // The ad is kept in serialized form under advObject, which is the form the splash
        // restores.
        SpUtils.put(app, "advObject", SerializeUtils.serialize(ad));
        File file = new File(app.getExternalCacheDir(), isVideo == 1 ? "adv_video.mp4" : "adv_image");
        // The file is created empty. For video, playback length is given to ShadowMediaPlayer by
        // path, not read from the file.
        new FileOutputStream(file).close();
        // advName points at the cached file. Removing this key, as
        // videoAdNotDownloadedYetCountsDownToMain does, makes the ad count as not yet downloaded.
        SpUtils.put(app, "advName", file.getAbsolutePath());
        // Returned so the video tests can register media info under this exact path.
        return file.getAbsolutePath();
    }

    @Test
    public void imageAdCountsDownAndSkipEntersMainWithTheTransition() throws Exception {
        laterLaunchWithAd(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A visible ivAdvertisement shows that the image branch was chosen for is_video 0.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ivAdvertisement).getVisibility());
        TextView skip = splash.findViewById(R.id.btnSkip);
        // The skip label is filled in from a timer. The loop sleeps real time and idles the looper
        // up to 80 times, about 8 s, until the label has text.
        for (int i = 0; i < 80 && skip.getText().length() == 0; i++) {
            Thread.sleep(100);
            StartTest.idle();
        }
        assertEquals("3s 跳过", skip.getText().toString()); // start_page_time 2 s + the ad's 1 s
        // Skip starts MainActivity at once and sets pull_in_left as its enter animation.
        skip.performClick();
        StartTest.idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.pull_in_left, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void tapOnTheAdOpensItsUrl() throws Exception {
        laterLaunchWithAd(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Clicking the image opens WebActivity and passes the ad's ad_url in the url extra.
        splash.findViewById(R.id.ivAdvertisement).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.example.com/ad", next.getExtras().getString("url"));
    }

    @Test
    public void videoAdPlaysWithItsCountdownThenEntersMain() throws Exception {
        String path = laterLaunchWithAd(1);
        // The ad's path gets a 3000 ms duration and a 100 ms preparation delay, so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 100));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TexureviewVideo video = splash.findViewById(R.id.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Robolectric creates no real surface, so the texture listener is called by hand to let
        // the video view begin playback.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        StartTest.idle();
        assertTrue(video.isPlaying());
        assertEquals("3s 跳过", ((TextView) splash.findViewById(R.id.btnSkip)).getText().toString());
        // The countdown still ends in MainActivity while the video plays.
        Intent next = StartTest.nextStarted(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void videoAdPausesAndResumesWithTheScreenAndSkipStopsIt() throws Exception {
        String path = laterLaunchWithAd(1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 100));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        TexureviewVideo video = controller.get().findViewById(R.id.video);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        StartTest.idle();
        // Pause and resume go through the controller, so the player is driven by the activity's
        // lifecycle callbacks and not by the view directly.
        controller.pause();
        assertFalse(video.isPlaying());
        controller.resume();
        assertTrue(video.isPlaying());
        // Skip must also stop the player, not only start the next screen.
        controller.get().findViewById(R.id.btnSkip).performClick();
        assertFalse(video.isPlaying());
    }

    @Test
    public void leavingTheSplashDuringItsCountdownStartsNothingLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.put(app, "isfirst", AppUtils.getVersionCode(app));
        // No ad is configured here, so only the plain 4-second countdown runs.
        AppConfig.getInstance(app).startPageTime = "4";
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        StartTest.idle();
        // The activity is torn down mid-countdown. The sleep and idle that follow give the timer
        // thread and any posted messages time to run, and no activity may have been started by
        // then.
        controller.pause().stop().destroy();
        Thread.sleep(3500);
        StartTest.idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void videoAdNotDownloadedYetCountsDownToMain() throws Exception {
        laterLaunchWithAd(1);
        SpUtils.remove(RuntimeEnvironment.getApplication(), "advName"); // as DownloadAdveService leaves it
        // With advName gone the video ad is not shown, and the splash still counts down to
        // MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = StartTest.nextStarted(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void guideOnEveryLaunchWithNoGuideImagesStillEntersMain() throws InterruptedException {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.isGuideEvery = true;
        // An emptied guide list with guide-on-every-launch checks that zero guide pages do not
        // stall the splash before MainActivity.
        config.guideImages.getItem().clear();
        config.startPageTime = "1";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = StartTest.nextStarted(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
