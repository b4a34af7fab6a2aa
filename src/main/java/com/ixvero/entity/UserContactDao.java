/*
 * Maps UserContact objects to rows of the USER_CONTACT SQLite table for the greenDAO AbstractDao
 * base class. createTable and dropTable manage the schema, bindValues writes an entity into insert
 * or update statements, and readKey and the two readEntity methods rebuild data from a cursor. The
 * Properties ordinals, the CREATE TABLE list, the 1-based bind slots and the cursor offsets share
 * the column sequence 0 to 10, so they must change together. Flags are stored as 0/1 integers and
 * the update time as epoch milliseconds.
 */
package com.ixvero.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table USER_CONTACT.
*/
public class UserContactDao extends AbstractDao<UserContact, Long> {

    public static final String TABLENAME = "USER_CONTACT";

    /**
     * Properties of entity UserContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
        /**
         * Property arguments are (ordinal, type, field name, primary-key flag, column name);
         * ordinal k means bind slot k+1 and cursor position offset + k.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, long.class, "user_id", false, "USER_ID");
        public final static Property Contact_id = new Property(2, long.class, "contact_id", false, "CONTACT_ID");
        /**
         * The flag columns are nullable INTEGERs, but UserContact's getters turn null into false,
         * so bindValues writes 0 rather than NULL for a missing flag.
         */
        public final static Property Star = new Property(3, Boolean.class, "star", false, "STAR");
        public final static Property Watch = new Property(4, Boolean.class, "watch", false, "WATCH");
        public final static Property Study = new Property(5, Boolean.class, "study", false, "STUDY");
        public final static Property Family = new Property(6, Boolean.class, "family", false, "FAMILY");
        public final static Property Friends = new Property(7, Boolean.class, "friends", false, "FRIENDS");
        public final static Property Work = new Property(8, Boolean.class, "work", false, "WORK");
        public final static Property Places = new Property(9, Boolean.class, "places", false, "PLACES");
        public final static Property Last_update = new Property(10, java.util.Date.class, "last_update", false, "LAST_UPDATE");
    };


    /**
     * Passes only the table configuration to the base class, with no session.
     */
    public UserContactDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to the base class together with the table configuration.
     */
    public UserContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeated creation do nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid, so a NULL id on insert gets a generated
        // one; USER_ID, CONTACT_ID and LAST_UPDATE reject NULL.
        db.execSQL("CREATE TABLE " + constraint + "'USER_CONTACT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER NOT NULL ," + // 1: user_id
                "'CONTACT_ID' INTEGER NOT NULL ," + // 2: contact_id
                "'STAR' INTEGER," + // 3: star
                "'WATCH' INTEGER," + // 4: watch
                "'STUDY' INTEGER," + // 5: study
                "'FAMILY' INTEGER," + // 6: family
                "'FRIENDS' INTEGER," + // 7: friends
                "'WORK' INTEGER," + // 8: work
                "'PLACES' INTEGER," + // 9: places
                "'LAST_UPDATE' INTEGER NOT NULL );"); // 10: last_update
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that does not exist does nothing; with false,
        // execSQL fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_CONTACT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserContact entity) {
        // Clearing is needed because the statement is reused: without it, slot 1 would keep a
        // previous entity's id when this entity's id is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUser_id());
        stmt.bindLong(3, entity.getContact_id());
 
        Boolean star = entity.getStar();
        // The getter never returns null, so this branch is always taken and a missing flag is
        // bound as 0; a star left null on the entity is stored as 0 and reads back as false rather
        // than null.
        if (star != null) {
            stmt.bindLong(4, star ? 1l: 0l);
        }
 
        Boolean watch = entity.getWatch();
        if (watch != null) {
            stmt.bindLong(5, watch ? 1l: 0l);
        }
 
        Boolean study = entity.getStudy();
        if (study != null) {
            stmt.bindLong(6, study ? 1l: 0l);
        }
 
        Boolean family = entity.getFamily();
        if (family != null) {
            stmt.bindLong(7, family ? 1l: 0l);
        }
 
        Boolean friends = entity.getFriends();
        if (friends != null) {
            stmt.bindLong(8, friends ? 1l: 0l);
        }
 
        Boolean work = entity.getWork();
        if (work != null) {
            stmt.bindLong(9, work ? 1l: 0l);
        }
 
        Boolean places = entity.getPlaces();
        if (places != null) {
            stmt.bindLong(10, places ? 1l: 0l);
        }
        // getLast_update must be non-null; its getTime() milliseconds fill the NOT NULL column.
        stmt.bindLong(11, entity.getLast_update().getTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, and the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserContact readEntity(Cursor cursor, int offset) {
        // Each flag is null when its column is NULL and otherwise true for any nonzero value: 0
        // gives false and 1 gives true. user_id and contact_id are read without isNull checks,
        // matching their NOT NULL columns.
        UserContact entity = new UserContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // user_id
            cursor.getLong(offset + 2), // contact_id
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // star
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // watch
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // study
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // family
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // friends
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // work
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // places
            new java.util.Date(cursor.getLong(offset + 10)) // last_update
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserContact entity, int offset) {
        // Fills an existing object in place using the same offsets as the constructor path, so
        // both readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setContact_id(cursor.getLong(offset + 2));
        entity.setStar(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setWatch(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setStudy(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setFamily(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setFriends(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setWork(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setPlaces(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setLast_update(new java.util.Date(cursor.getLong(offset + 10)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserContact entity, long rowId) {
        // Stores the rowid SQLite assigned on the entity so later updates and deletes target that
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserContact entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that UserContact objects may be changed in place, as
        // updateKeyAfterInsert and the refilling readEntity do.
        return true;
    }
    
}
