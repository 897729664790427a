/*
 * Holds the IpEntry DAO for one session. The constructor clones the shared IpModelDao config so
 * that each session gets its own identity scope of the requested type. It then builds the DAO and
 * registers it, so generic session calls for IpEntry are routed to it.
 */
package com.telvolio.webapp.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.telvolio.webapp.db.entity.IpEntry;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig ipModelDaoConfig;

    private final IpModelDao ipModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        ipModelDaoConfig = daoConfigMap.get(IpModelDao.class).clone();
        ipModelDaoConfig.initIdentityScope(type);

        ipModelDao = new IpModelDao(ipModelDaoConfig, this);

        registerDao(IpEntry.class, ipModelDao);
    }
    
    public IpModelDao getIpModelDao() {
        return ipModelDao;
    }

}
