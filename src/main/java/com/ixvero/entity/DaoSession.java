/*
 * Gives one unit of work its own set of the seven entity DAOs, all over the same database. The
 * constructor copies each DAO's config from the master's map and attaches an identity scope of the
 * requested type. It then builds the DAO on that copy and registers it under its entity class, so
 * generic session calls can find the DAO for a given entity. clear empties every DAO's identity
 * cache, after which loads read rows from the database again.
 */
package com.ixvero.entity;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Clones private to this session; their identity scopes hold the entities this session has
     * loaded.
     */
    private final DaoConfig userDaoConfig;

    private final DaoConfig userLinkDaoConfig;

    private final DaoConfig userContactDaoConfig;

    private final DaoConfig userPhoneNumberDaoConfig;

    private final DaoConfig storedCallDaoConfig;

    private final DaoConfig storedFlickDaoConfig;

    private final DaoConfig postHubDaoConfig;

    private final UserDao userDao;

    private final UserLinkDao userLinkDao;

    private final UserContactDao userContactDao;

    private final UserPhoneNumberDao userPhoneNumberDao;

    private final StoredCallDao storedCallDao;

    private final StoredFlickDao storedFlickDao;

    private final PostHubDao postHubDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same map. get returns null for a DAO class the master never registered, and clone then
        // throws NullPointerException.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userLinkDaoConfig = daoConfigMap.get(UserLinkDao.class).clone();
        userLinkDaoConfig.initIdentityScope(type);

        userContactDaoConfig = daoConfigMap.get(UserContactDao.class).clone();
        userContactDaoConfig.initIdentityScope(type);

        userPhoneNumberDaoConfig = daoConfigMap.get(UserPhoneNumberDao.class).clone();
        userPhoneNumberDaoConfig.initIdentityScope(type);

        storedCallDaoConfig = daoConfigMap.get(StoredCallDao.class).clone();
        storedCallDaoConfig.initIdentityScope(type);

        storedFlickDaoConfig = daoConfigMap.get(StoredFlickDao.class).clone();
        storedFlickDaoConfig.initIdentityScope(type);

        postHubDaoConfig = daoConfigMap.get(PostHubDao.class).clone();
        postHubDaoConfig.initIdentityScope(type);

        // The configs are set up first because each DAO takes its config, plus this session, when
        // it is built.
        userDao = new UserDao(userDaoConfig, this);
        userLinkDao = new UserLinkDao(userLinkDaoConfig, this);
        userContactDao = new UserContactDao(userContactDaoConfig, this);
        userPhoneNumberDao = new UserPhoneNumberDao(userPhoneNumberDaoConfig, this);
        storedCallDao = new StoredCallDao(storedCallDaoConfig, this);
        storedFlickDao = new StoredFlickDao(storedFlickDaoConfig, this);
        postHubDao = new PostHubDao(postHubDaoConfig, this);

        // Maps each entity class to its DAO, which AbstractDaoSession uses for entity-typed calls
        // such as insert or delete.
        registerDao(User.class, userDao);
        registerDao(UserLink.class, userLinkDao);
        registerDao(UserContact.class, userContactDao);
        registerDao(UserPhoneNumber.class, userPhoneNumberDao);
        registerDao(StoredCall.class, storedCallDao);
        registerDao(StoredFlick.class, storedFlickDao);
        registerDao(PostHub.class, postHubDao);
    }
    
    /**
     * Objects already held by callers are left as they are, but a later load of the same key
     * builds a new instance from the database.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        userLinkDaoConfig.getIdentityScope().clear();
        userContactDaoConfig.getIdentityScope().clear();
        userPhoneNumberDaoConfig.getIdentityScope().clear();
        storedCallDaoConfig.getIdentityScope().clear();
        storedFlickDaoConfig.getIdentityScope().clear();
        postHubDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO built in the constructor, so repeated calls give the same
     * instance.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public UserLinkDao getUserLinkDao() {
        return userLinkDao;
    }

    public UserContactDao getUserContactDao() {
        return userContactDao;
    }

    public UserPhoneNumberDao getUserPhoneNumberDao() {
        return userPhoneNumberDao;
    }

    public StoredCallDao getStoredCallDao() {
        return storedCallDao;
    }

    public StoredFlickDao getStoredFlickDao() {
        return storedFlickDao;
    }

    public PostHubDao getPostHubDao() {
        return postHubDao;
    }

}
