/*
 * Maps UserPhoneNumber objects to rows of the USER_PHONE_NUMBER SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, bindValues writes an entity into a
 * reused insert or update statement, and readKey and both readEntity methods read a row back from
 * a cursor starting at a given column offset. The column order must agree everywhere: ordinal n in
 * Properties is cursor column offset+n and statement parameter n+1. Last_update is stored as epoch
 * milliseconds. After an insert, the row id SQLite assigns is written back into the entity as its
 * key.
 */
package com.ixvero.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.Date;

/** 
 * DAO for table "USER_PHONE_NUMBER".
*/
public class UserPhoneNumberDao extends AbstractDao<UserPhoneNumber, Long> {

    /**
     * Table name constant; createTable and dropTable spell the name out literally, so a rename
     * must touch all three.
     */
    public static final String TABLENAME = "USER_PHONE_NUMBER";

    /**
     * Properties of entity UserPhoneNumber.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal used for cursor offsets and bind indexes, and
         * true marks Id as the primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, long.class, "user_id", false, "USER_ID");
        public final static Property Carrier_id = new Property(2, Integer.class, "carrier_id", false, "CARRIER_ID");
        public final static Property Carrier_name = new Property(3, String.class, "carrier_name", false, "CARRIER_NAME");
        public final static Property Network_id = new Property(4, Integer.class, "network_id", false, "NETWORK_ID");
        public final static Property Network_name = new Property(5, String.class, "network_name", false, "NETWORK_NAME");
        public final static Property Phone_number = new Property(6, String.class, "phone_number", false, "PHONE_NUMBER");
        /**
         * A Date held in an INTEGER column as milliseconds: getTime() on write, new Date(long) on
         * read.
         */
        public final static Property Last_update = new Property(7, java.util.Date.class, "last_update", false, "LAST_UPDATE");
    };


    public UserPhoneNumberDao(DaoConfig config) {
        super(config);
    }
    
    public UserPhoneNumberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the call can be repeated on a database that already has the table
        // without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a NULL id gets a
        // fresh one; USER_ID, PHONE_NUMBER and LAST_UPDATE are NOT NULL, the other columns accept
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'USER_PHONE_NUMBER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER NOT NULL ," + // 1: user_id
                "'CARRIER_ID' INTEGER," + // 2: carrier_id
                "'CARRIER_NAME' TEXT," + // 3: carrier_name
                "'NETWORK_ID' INTEGER," + // 4: network_id
                "'NETWORK_NAME' TEXT," + // 5: network_name
                "'PHONE_NUMBER' TEXT NOT NULL ," + // 6: phone_number
                "'LAST_UPDATE' INTEGER NOT NULL );"); // 7: last_update
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_PHONE_NUMBER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserPhoneNumber entity) {
        // The statement is reused across entities, so clearing first makes every skipped null
        // field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When id is null, parameter 1 stays NULL and SQLite chooses the rowid on insert.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUser_id());
 
        Integer carrier_id = entity.getCarrier_id();
        if (carrier_id != null) {
            stmt.bindLong(3, carrier_id);
        }
 
        String carrier_name = entity.getCarrier_name();
        if (carrier_name != null) {
            stmt.bindString(4, carrier_name);
        }
 
        Integer network_id = entity.getNetwork_id();
        if (network_id != null) {
            stmt.bindLong(5, network_id);
        }
 
        String network_name = entity.getNetwork_name();
        if (network_name != null) {
            stmt.bindString(6, network_name);
        }
        // Phone number and last update are bound without null checks, matching their NOT NULL
        // columns, so the entity must have both set or this call throws.
        stmt.bindString(7, entity.getPhone_number());
        stmt.bindLong(8, entity.getLast_update().getTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at offset; a NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserPhoneNumber readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; nullable columns go through isNull, while user_id,
        // phone_number and last_update are read directly because the schema forbids NULL for them.
        UserPhoneNumber entity = new UserPhoneNumber( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // carrier_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // carrier_name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // network_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // network_name
            cursor.getString(offset + 6), // phone_number
            new java.util.Date(cursor.getLong(offset + 7)) // last_update
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserPhoneNumber entity, int offset) {
        // Same column mapping as the constructor-based readEntity, but overwrites the fields of an
        // existing entity in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setCarrier_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCarrier_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNetwork_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setNetwork_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhone_number(cursor.getString(offset + 6));
        entity.setLast_update(new java.util.Date(cursor.getLong(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserPhoneNumber entity, long rowId) {
        // rowId is SQLite's rowid, which equals _id because that column is INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserPhoneNumber entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to update existing rows of this entity.
        return true;
    }
    
}
