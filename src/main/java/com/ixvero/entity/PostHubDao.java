/*
 * Maps PostHub objects to rows of the POST_HUB SQLite table through greenDAO's AbstractDao:
 * createTable and dropTable manage the schema, bindValues fills an insert or update statement from
 * an entity, readKey and the readEntity variants rebuild data from a cursor, and
 * updateKeyAfterInsert stores the new row id on the object. The column order id, user_id, message,
 * post_date, post_type must stay identical in Properties, the CREATE TABLE text, the cursor
 * offsets 0–4 and the statement parameters 1–5, which are one higher because SQLite parameters
 * start at 1.
 */
package com.ixvero.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table POST_HUB.
*/
public class PostHubDao extends AbstractDao<PostHub, Long> {

    public static final String TABLENAME = "POST_HUB";

    /**
     * Properties of entity PostHub.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index and true marks the primary key, kept in the _id
         * column that Android cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as primitive long to match the NOT NULL USER_ID column, so readEntity reads it
         * without a null check.
         */
        public final static Property User_id = new Property(1, long.class, "user_id", false, "USER_ID");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property Post_date = new Property(3, String.class, "post_date", false, "POST_DATE");
        public final static Property Post_type = new Property(4, String.class, "post_type", false, "POST_TYPE");
    };


    public PostHubDao(DaoConfig config) {
        super(config);
    }
    
    public PostHubDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS 'POST_HUB' (...), which
        // does nothing on an existing table instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // POST_DATE and POST_TYPE are kept as text as the server sent them; the type is hub,
        // facebook, youtube or twitter.
        db.execSQL("CREATE TABLE " + constraint + "'POST_HUB' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER NOT NULL ," + // 1: user_id
                "'MESSAGE' TEXT," + // 2: message
                "'POST_DATE' TEXT," + // 3: post_date
                "'POST_TYPE' TEXT);"); // 4: post_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POST_HUB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PostHub entity) {
        // The statement is reused, so stale values are cleared first; a null field then stays
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Offline posts carry a negative id; server posts leave it null and get the rowid.
            stmt.bindLong(1, id);
        }
        // Bound unconditionally; a user_id that was never set is stored as 0.
        stmt.bindLong(2, entity.getUser_id());
 
        String message = entity.getMessage();
        // A null string is left unbound and so becomes NULL; post_date and post_type below follow
        // the same rule.
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        String post_date = entity.getPost_date();
        if (post_date != null) {
            stmt.bindString(4, post_date);
        }
 
        String post_type = entity.getPost_type();
        if (post_type != null) {
            stmt.bindString(5, post_type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PostHub readEntity(Cursor cursor, int offset) {
        // Offset is the index of this entity's first column in the cursor, so with offset 3 the id
        // is read from column 3 and post_type from column 7.
        PostHub entity = new PostHub( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // message
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // post_date
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // post_type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PostHub entity, int offset) {
        // Refills an existing object in place; every field is overwritten, so a NULL column clears
        // a value the object already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPost_date(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPost_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PostHub entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and therefore the SQLite rowid: a post bound with id -5
        // gets rowId -5 back, while a post with a null id receives the next rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PostHub entity) {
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
        // True tells AbstractDao that PostHub objects can be changed in place, as the
        // three-argument readEntity does.
        return true;
    }
    
}
