/*
 * Fetches changes to the filter-IP table from the server, applies them to the local database and
 * then stops the service. onStartCommand reads the "vno" extra and passes it to updateFilter,
 * which calls the server API asynchronously. The Retrofit callback saves the returned version
 * number, deletes or inserts rows according to each entry's operator, and calls stopSelf on
 * success, empty and failure paths.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.db.IpModelDao;
import com.telvolio.webapp.db.entity.IpEntry;
import com.telvolio.webapp.modes.IpBean;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.SpUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateFilterIpService extends Service {

    public UpdateFilterIpService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String vNo = null;
        // On a restart the intent is null; getStringExtra then throws, which is caught and stops
        // the service.
        try {
            vNo = intent.getStringExtra("vno");
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return START_STICKY_COMPATIBILITY;
        }
        // vNo is null when the extra is absent and is passed on as is.
        updateFilter(vNo);
        return START_STICKY_COMPATIBILITY;
    }

    private void updateFilter(final String vno) {
        MainApplication.getServerAPI().getFilterIps(AppConfig.getInstance(this).apiFilter, vno).enqueue(new Callback<IpBean>() {
            @Override
            public void onResponse(Call<IpBean> call, Response<IpBean> response) {
                if (response != null && response.body() != null && response.body().getDatas() != null) {
                    IpBean.IpData data = response.body().getDatas();
                    // 每次同步后记下新的版本号, 下次只取之后的变化
                    if (!data.getList().isEmpty()) {
                        // The version is saved only when the list has entries; an empty list stops
                        // the service below without touching the database.
                        SpUtils.put(UpdateFilterIpService.this, "filter_vno", data.getVno());
                    }
                    if (data.getList().isEmpty()) {
                        stopSelf();
                        return;
                    }
                    for (IpBean.Ip ip : data.getList()) {
                        IpEntry entry = new IpEntry();
                        entry.setHots(ip.getHots());
                        entry.setOperator(ip.getOperator());
                        entry.setMatch(ip.getMatch());
                        // Operator 0 deletes every row with the same hots and operator 1 inserts
                        // one; other values are ignored. Entries apply in list order, so a delete
                        // followed by an insert for the same hots leaves one new row.
                        if (ip.getOperator() == 0) {
                            MainApplication.ipDao.queryBuilder().where(IpModelDao.Properties.Hots.eq(ip.getHots()))
                                    .buildDelete().executeDeleteWithoutDetachingEntities();
                        }
                        if (ip.getOperator() == 1) {
                            MainApplication.ipDao.insert(entry);
                        }
                    }

                    // Every stored row is written to the error log after each sync.
                    for (IpEntry ipEntry : MainApplication.ipDao.loadAll()) {
                        Log.e("tag",ipEntry.toString());
                    }

                }
                stopSelf();
            }

            @Override
            public void onFailure(Call<IpBean> call, Throwable t) {
                // On failure the saved version is unchanged, so the next start sends the same vno.
                Logger.logError(t.toString());
                stopSelf();
            }
        });
    }
}
