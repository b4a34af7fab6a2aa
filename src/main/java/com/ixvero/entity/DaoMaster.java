/*
 * Creates and drops the greenDAO tables for seven entity DAOs at schema version 16, and hands out
 * DaoSession objects over one SQLiteDatabase. The constructor registers each DAO class, which puts
 * its DaoConfig into daoConfigMap. newSession passes that map to DaoSession, which looks up each
 * DAO class in it. OpenHelper builds a fresh database through createAllTables, and DevOpenHelper
 * handles a version change by dropping and recreating every table.
 */
package com.ixvero.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 16): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper. Opening an existing database stored with a lower version makes
     * DevOpenHelper run onUpgrade.
     */
    public static final int SCHEMA_VERSION = 16;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        UserLinkDao.createTable(db, ifNotExists);
        UserContactDao.createTable(db, ifNotExists);
        UserPhoneNumberDao.createTable(db, ifNotExists);
        StoredCallDao.createTable(db, ifNotExists);
        StoredFlickDao.createTable(db, ifNotExists);
        PostHubDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
        UserLinkDao.dropTable(db, ifExists);
        UserContactDao.dropTable(db, ifExists);
        UserPhoneNumberDao.dropTable(db, ifExists);
        StoredCallDao.dropTable(db, ifExists);
        StoredFlickDao.dropTable(db, ifExists);
        PostHubDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false is fine here because onCreate only runs on a database that has no
            // tables yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every stored row is lost here. ifExists true tolerates tables that the old schema
            // lacked, and onCreate then rebuilds all of them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Every DAO that DaoSession builds must be registered here, or DaoSession's lookup of its
     * config fails.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(UserLinkDao.class);
        registerDaoClass(UserContactDao.class);
        registerDaoClass(UserPhoneNumberDao.class);
        registerDaoClass(StoredCallDao.class);
        registerDaoClass(StoredFlickDao.class);
        registerDaoClass(PostHubDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope means that within one session, loading the same key returns the same
        // cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
