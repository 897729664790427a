/*
 * Checks the background work the splash screen starts at launch: the filter-list sync, cache
 * clearing, and the ad config with its video. launchStarts runs a full splash lifecycle and picks
 * the matching service intent from the queue, run executes it as the system would, and waitFor
 * polls until work on other threads shows its effect. The other test classes reuse run and
 * waitFor. A MockWebServer stands in for each API, and reset clears the static config and splash
 * time after every test.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.db.entity.IpEntry;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.service.VideoDownloadService;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.SerializeUtils;
import com.telvolio.webapp.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchUpkeepTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void reset() throws Exception {
        AppConfig.setInstance(null);
        // launcherTime is static, so it is zeroed to keep one test's launch from affecting the
        // next.
        SplashActivity.launcherTime = 0;
        server.shutdown();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the splash screen as the launcher does and returns the intent it started the service with. */
    static Intent launchStarts(Class<? extends Service> service) {
        // setup takes the splash through create, start and resume; pause, stop and destroy follow
        // so the launch leaves no activity running.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        Intent found = null, intent;
        // Every queued start is drained, which also empties the queue for later checks; the last
        // intent for the wanted class wins, and null means the launch did not start it.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Runs a service with the intent it was started with (as the system would). */
    static <T extends Service> T run(Class<T> type, Intent intent) {
        // Robolectric does not run started services, so this creates one with the intent and calls
        // onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 400 tries 50 ms apart, about 20 seconds, with StartTest.idle called between
        // tries.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            StartTest.idle();
        }
        // The final check makes a timeout fail the test instead of passing silently.
        assertTrue(done.call());
    }

    @Test
    public void filterListComesFromTheServerIntoIpModelAndItsVersionIsKept() throws Exception {
        // Version 7 brings two entries, both with operator 1.
        server.enqueue(new MockResponse().setBody("{\"datas\":{\"vno\":\"7\",\"list\":["
                + "{\"hots\":\"ads.example.net\",\"operator\":1,\"match\":0},"
                + "{\"hots\":\"track.example.net\",\"operator\":1,\"match\":1}]}}"));
        // Version 8 adds pop.example.net and, with operator 0, withdraws ads.example.net.
        server.enqueue(new MockResponse().setBody("{\"datas\":{\"vno\":\"8\",\"list\":["
                + "{\"hots\":\"pop.example.net\",\"operator\":1,\"match\":0},"
                + "{\"hots\":\"ads.example.net\",\"operator\":0,\"match\":0}]}}"));
        server.start();
        AppConfig.getInstance(app()).apiFilter = server.url("/filter").toString();

        syncFilterList();
        // With no version stored yet, the request carries vno=0.
        assertEquals("/filter?vno=0", server.takeRequest().getPath());
        List<IpEntry> rows = MainApplication.ipDao.loadAll();
        assertEquals(2, rows.size());
        assertEquals("ads.example.net", rows.get(0).getHots());
        assertEquals("7", SpUtils.get(app(), "filter_vno", "0"));

        // the next launch asks only for what changed since version 7, and keeps version 8;
        // operator 0 withdraws a stored entry
        syncFilterList();
        assertEquals("/filter?vno=7", server.takeRequest().getPath());
        rows = MainApplication.ipDao.loadAll();
        assertEquals(2, rows.size());
        // Trace: {ads, track} after the first sync, minus ads and plus pop, leaves {track, pop} in
        // that order.
        assertEquals("track.example.net", rows.get(0).getHots());
        assertEquals("pop.example.net", rows.get(1).getHots());
        assertEquals("8", SpUtils.get(app(), "filter_vno", "0"));
    }

    private static void syncFilterList() throws Exception {
        final UpdateFilterIpService service = run(UpdateFilterIpService.class, launchStarts(UpdateFilterIpService.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The sync counts as done once the service has stopped itself.
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    private static File cacheFile(int size) throws Exception {
        // Writes size zero bytes into the app cache directory, named by size so the two files here
        // don't collide.
        File file = new File(app().getCacheDir(), "page" + size + ".cache");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    private static void clearCacheRuns() throws Exception {
        final CacheClearService service = run(CacheClearService.class, launchStarts(CacheClearService.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    @Test
    public void cacheIsClearedAsIsAutoClearCacheCacheTimeAndCacheLimitSizeSay() throws Exception {
        AppConfig config = AppConfig.getInstance(app());
        // The stock config leaves auto clearing off, so a launch starts no CacheClearService.
        assertNull(launchStarts(CacheClearService.class)); // IsAutoClearCache false in app_config.xml
        config.isAutoClearCache = true;
        // Cache time is 60 seconds and the size limit 1 MB; the three runs below show clearing
        // happens when either limit is passed.
        config.cacheTimeMillis = 60 * 1000;
        config.cacheLimitSize = 1; // MB
        File page = cacheFile(1000);
        // Last clear 30 seconds ago and 1000 bytes stored: under both limits, so the file
        // survives.
        SpUtils.put(app(), "lastClearCacheTime", System.currentTimeMillis() - 30 * 1000);
        clearCacheRuns();
        assertTrue(page.exists()); // cleared 30 s ago, 1 KB

        // 120 seconds is past the 60-second cache time.
        SpUtils.put(app(), "lastClearCacheTime", System.currentTimeMillis() - 120 * 1000);
        clearCacheRuns();
        assertFalse(page.exists()); // CacheTime is up

        // 2 MiB, 2097152 bytes, is over the 1 MB limit even though the previous run has just
        // cleared.
        File big = cacheFile(2 * 1024 * 1024);
        clearCacheRuns();
        assertFalse(big.exists()); // just cleared, but past CacheLimitSize
    }

    @Test
    public void adConfigAndItsVideoAreStoredForTheNextLaunch() throws Exception {
        // Started before the bodies are built, because the first one embeds the server's URL for
        // the video.
        server.start();
        server.enqueue(new MockResponse().setBody("{\"datas\":{\"is_video\":1,\"ad_delay_time\":0,"
                + "\"ad_url\":\"https://www.example.com/ad\",\"ad_file\":\"" + server.url("/ad.mp4") + "\"}}"));
        // The video itself: 2048 bytes that the stored file must match.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[2048])));
        AppConfig config = AppConfig.getInstance(app());
        config.isAdve = true;
        config.apiAdve = server.url("/adve").toString();

        run(DownloadAdveService.class, launchStarts(DownloadAdveService.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // launchStarts emptied the started-service queue, so anything queued now was
                // started by the ad service.
                return shadowOf(app()).peekNextStartedService() != null;
            }
        });
        Intent video = shadowOf(app()).getNextStartedService();
        assertEquals(VideoDownloadService.class.getName(), video.getComponent().getClassName());
        // The ad config is kept serialized in preferences under advObject and read back here.
        AdveMode ad = (AdveMode) SerializeUtils.deserialize((String) SpUtils.get(app(), "advObject", ""));
        assertEquals("https://www.example.com/ad", ad.getDatas().getAd_url());

        run(VideoDownloadService.class, video);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // advName stays empty until the video is saved, then holds its file path.
                return !"".equals(SpUtils.get(app(), "advName", ""));
            }
        });
        File file = new File((String) SpUtils.get(app(), "advName", ""));
        assertEquals(2048, file.length());

        // the next launch shows that video
        ShadowEnvironment.setExternalStorageState(app().getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        SpUtils.put(app(), "isfirst", AppUtils.getVersionCode(app()));
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.video).getVisibility());
    }
}
