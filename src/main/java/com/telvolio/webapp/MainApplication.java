/*
 * Sets up process-wide state when the app starts. It installs MultiDex, then loads and decrypts
 * the XML app config into the AppConfig singleton, and opens the greenDAO "ip.db" database into a
 * static DAO. It also starts crash reporting and builds a Retrofit API client that getServerAPI
 * exposes, and it starts the X5 web engine only when the config asks for it. loadConfig must run
 * before initX5, because initX5 reads webType from the AppConfig instance that loadConfig
 * replaces.
 */
package com.telvolio.webapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.api.ApiService;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.db.DaoMaster;
import com.telvolio.webapp.db.DaoSession;
import com.telvolio.webapp.db.IpModelDao;
import com.telvolio.webapp.utils.AesDecryptor;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Main application.
 */
public class MainApplication extends android.app.Application {

    /**
     * Set once in onCreate. getServerAPI returns null until then.
     */
    private static ApiService serverApi;
    /**
     * Static and public so any class can reach the IP table DAO once onCreate has run
     * initDatabase.
     */
    public static IpModelDao ipDao;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The config is loaded first because initX5 below depends on the parsed AppConfig.
        loadConfig(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A VmPolicy built with no detections clears any StrictMode VM checks on Android 7.0
            // and later.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        initDatabase();
        initCrashReport();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        //设置Debug Log模式: bodies are logged only when the app is debuggable
        logging.setLevel(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();


        Gson gson = new GsonBuilder().setLenient().create();
        // Lenient Gson accepts loosely formed JSON responses. Every request goes through the
        // OkHttp client with the logging interceptor.
        serverApi = new Retrofit.Builder()
                .baseUrl("http://www.api-server.example")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build()
                .create(ApiService.class);

        initX5();

        // Uses the external cache directory when it exists and has a non-empty path. Otherwise it
        // falls back to the internal cache directory.
        AppGlobals.cacheDir = (this.getExternalCacheDir() == null || TextUtils.isEmpty(this.getExternalCacheDir().getAbsolutePath())) ? this.getCacheDir().getAbsolutePath() :
                this.getExternalCacheDir().getAbsolutePath();

    }

    /**
     * With debug true, reads "_app_config.xml" as plain XML. Otherwise reads "app_config.xml" and
     * decrypts it with AesDecryptor first. A failed parse leaves the earlier AppConfig instance in
     * place.
     */
    private void loadConfig(boolean debug) {
        StringBuffer stringBuffer = null;
        try {
            String fileName = debug ? "_app_config.xml" : "app_config.xml";
            InputStream inputStream = getAssets().open(fileName);
            byte[] buffer = new byte[1024];
            int len = 0;
            stringBuffer = new StringBuffer();
            // Reads the asset in chunks of up to 1024 bytes and turns each chunk into text as it
            // is read.
            while ((len = inputStream.read(buffer)) != -1) {
                stringBuffer.append(new String(buffer, 0, len));
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "资源文件错误", Toast.LENGTH_SHORT).show();
        }
        // If opening the asset failed, stringBuffer is null. In the decrypt branch that raises an
        // exception which the catch turns into the decrypt-error toast, leaving decryptBuffer
        // empty.
        StringBuffer decryptBuffer = new StringBuffer();
        if (!debug) {
            try {
                decryptBuffer.append(AesDecryptor.decrypt(stringBuffer.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "解密错误！", Toast.LENGTH_SHORT).show();
            }
        } else {
            decryptBuffer.append(stringBuffer.toString());
        }
        try {
            XStream xStream = new XStream(new DomDriver());
            AppConfig appConfig = AppConfig.getInstance(this);
            xStream.processAnnotations(appConfig.getClass());
            xStream.autodetectAnnotations(true);
            xStream.ignoreUnknownElements();
            // XStream deserializes only types under the com.telvolio.webapp package tree.
            // ignoreUnknownElements skips XML elements that have no matching field.
            xStream.allowTypesByWildcard(new String[]{"com.telvolio.webapp.**"});
            AppConfig parsedConfig = (AppConfig) xStream.fromXML(decryptBuffer.toString());
            // The parsed config keeps layoutConfig from the instance already held, so the file's
            // contents do not replace it.
            parsedConfig.layoutConfig = appConfig.layoutConfig;
            parsedConfig.init(this);
            AppConfig.setInstance(parsedConfig);
        } catch (Exception e) {
            Toast.makeText(this, "解密后xml文件错误！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void initX5() {
        String x5webType = AppConfig.getInstance(this).webType;
        // An empty webType counts as "0". Only "1" starts the X5 environment.
        x5webType = TextUtils.isEmpty(x5webType) ? "0" : x5webType;
        if ("1".equals(x5webType)) {
            QbSdk.initX5Environment(this, null);
        }
    }

    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppVersion(getResources().getString(R.string.inside_version_code));//App的版本
        strategy.setAppPackageName(getPackageName());//App的包名
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public static ApiService getServerAPI() {
        return serverApi;
    }

    private void initDatabase() {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes,
        // so stored IP rows do not survive an upgrade.
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(this, "ip.db");
        SQLiteDatabase db = devOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        ipDao = daoSession.getIpModelDao();
    }
}
