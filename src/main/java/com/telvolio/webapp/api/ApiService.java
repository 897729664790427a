package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.IpBean;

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
}
