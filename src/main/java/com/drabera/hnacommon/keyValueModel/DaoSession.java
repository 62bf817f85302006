/*
 * Holds the KeyValueModelDao for one session. The constructor clones the DAO config from
 * DaoMaster's map, so the identity scope set here belongs to this session alone, and then
 * registers the DAO for KeyValueModel.
 */
package com.drabera.hnacommon.keyValueModel;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final KeyValueModelDao keyValueModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning keeps initIdentityScope from changing the shared config that other sessions
        // start from.
        DaoConfig config = daoConfigMap.get(KeyValueModelDao.class).clone();
        config.initIdentityScope(type);
        keyValueModelDao = new KeyValueModelDao(config, this);
        registerDao(KeyValueModel.class, keyValueModelDao);
    }

    public KeyValueModelDao getKeyValueModelDao() {
        return keyValueModelDao;
    }
}
