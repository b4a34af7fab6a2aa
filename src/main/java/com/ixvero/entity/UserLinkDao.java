/*
 * Maps UserLink objects to rows of the USER_LINK table for greenDAO's AbstractDao, which calls the
 * overrides here. The column order fixed in createTable is the contract every other method
 * follows: Properties numbers it from 0, bindValues binds at that number plus one because SQLite
 * parameters start at 1, and both readEntity forms read at the cursor offset plus the same number.
 * The key is the _id column, so inserting an entity without an id lets SQLite choose one, which
 * updateKeyAfterInsert copies back.
 */
package com.ixvero.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER_LINK.
*/
public class UserLinkDao extends AbstractDao<UserLink, Long> {

    public static final String TABLENAME = "USER_LINK";

    /**
     * Properties of entity UserLink.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 4 must stay in step with the column order in createTable and the
         * offsets read in readEntity; reordering one without the others reads values into the
         * wrong fields.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, long.class, "user_id", false, "USER_ID");
        public final static Property Linkname = new Property(2, String.class, "linkname", false, "LINKNAME");
        public final static Property Link_url = new Property(3, String.class, "link_url", false, "LINK_URL");
        public final static Property Last_update = new Property(4, java.util.Date.class, "last_update", false, "LAST_UPDATE");
    };


    public UserLinkDao(DaoConfig config) {
        super(config);
    }
    
    public UserLinkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'USER_LINK'
        // (...), so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LAST_UPDATE holds epoch milliseconds. It may be NULL, when the server's date did not
        // parse.
        db.execSQL("CREATE TABLE " + constraint + "'USER_LINK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER NOT NULL ," + // 1: user_id
                "'LINKNAME' TEXT," + // 2: linkname
                "'LINK_URL' TEXT," + // 3: link_url
                "'LAST_UPDATE' INTEGER);"); // 4: last_update
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_LINK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserLink entity) {
        // The statement is reused, so stale values are cleared first; a null field then stays
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Ids normally come from the server. A null id leaves _id unbound, so SQLite assigns the
            // rowid.
            stmt.bindLong(1, id);
        }
        // Always bound: user_id is a primitive, so an unset owner goes in as 0 and the NOT NULL
        // column never receives NULL.
        stmt.bindLong(2, entity.getUser_id());
 
        String linkname = entity.getLinkname();
        if (linkname != null) {
            stmt.bindString(3, linkname);
        }
 
        String link_url = entity.getLink_url();
        if (link_url != null) {
            stmt.bindString(4, link_url);
        }
 
        java.util.Date last_update = entity.getLast_update();
        if (last_update != null) {
            // Stored as epoch milliseconds, so new Date(1000) is written as 1000 and readEntity
            // turns it back into new Date(1000).
            stmt.bindLong(5, last_update.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull first so a NULL _id comes back as null instead of as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserLink readEntity(Cursor cursor, int offset) {
        // The offset lets the same mapping read an entity whose columns do not start at 0 in the
        // cursor.
        UserLink entity = new UserLink( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // linkname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // link_url
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // last_update
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserLink entity, int offset) {
        // Refills an existing entity in place with the same mapping as the constructing form; the
        // two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // USER_ID is read without an isNull check because the column is NOT NULL.
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setLinkname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLink_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLast_update(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserLink entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity, so a later update or delete finds
        // the row; since _id is the INTEGER PRIMARY KEY, an entity that already had an id gets the
        // same value back.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserLink entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class run updates on existing rows, matched by _id.
        return true;
    }
    
}
