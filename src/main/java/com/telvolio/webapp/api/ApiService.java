package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.IpBean;
import com.telvolio.webapp.modes.RedPacketMode;
import com.telvolio.webapp.modes.UpdateMode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 服务端接口, 由 MainApplication.getServerAPI() 创建
 */
public interface ApiService {

    /**
     * 广告过滤列表; url 为完整地址, vno 为本地已有列表的版本号
     */
    @GET
    Call<IpBean> getFilterIps(@Url String url, @Query("vno") String vno);

    /**
     * 启动页广告配置; url 为完整地址(AppConfig.apiAdve)
     */
    @GET
    Call<AdveMode> getAdve(@Url String url);

    /**
     * 检查更新; url 为完整地址(AppConfig.apiUpdata), version_code 为本应用的版本号
     */
    @GET
    Call<UpdateMode> checkUpdate(@Url String url, @Query("version_code") int versionCode);

    /**
     * 红包页的标题和地址; url 为完整地址(AppGlobals.redPacketUrl)
     */
    @GET
    Call<RedPacketMode> getRedPacket(@Url String url);
}
