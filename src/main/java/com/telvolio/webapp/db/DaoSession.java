package com.telvolio.webapp.db;

import java.util.Map;

import org.a.a.b.d_2;
import org.a.a.c_2;

import com.telvolio.webapp.db.entity.IpEntry;

public class DaoSession extends c_2 {

    private final org.a.a.c.a_2 ipModelDaoConfig;

    private final IpModelDao ipModelDao;

    public DaoSession(org.a.a.a.a_2 db, d_2 type, Map<Class<? extends org.a.a.a_2<?, ?>>, org.a.a.c.a_2>
            daoConfigMap) {
        super(db);

        ipModelDaoConfig = daoConfigMap.get(IpModelDao.class).a();
        ipModelDaoConfig.a(type);

        ipModelDao = new IpModelDao(ipModelDaoConfig, this);

        a(IpEntry.class, ipModelDao);
    }
    
    public IpModelDao getIpModelDao() {
        return ipModelDao;
    }

}
