/*
 * Maps StoredFlick objects to rows of the STORED_FLICK SQLite table for the greenDAO AbstractDao
 * base class, which calls these hooks when saving, loading and refreshing entities. createTable
 * and dropTable manage the schema, bindValues writes an entity into a prepared statement, and
 * readKey and the two readEntity methods rebuild data from a cursor. The Properties ordinals, the
 * CREATE TABLE column list, the 1-based bind slots and the cursor offsets all follow the same 0 to
 * 16 sequence, so a column change must be made in all of them together. Booleans are stored as 0/1
 * integers, the date as epoch milliseconds, and a null wrapper value as SQL NULL.
 */
package com.ixvero.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table STORED_FLICK.
*/
public class StoredFlickDao extends AbstractDao<StoredFlick, Long> {

    /**
     * Table name as a constant; createTable and dropTable repeat the same name as a literal.
     */
    public static final String TABLENAME = "STORED_FLICK";

    /**
     * Properties of entity StoredFlick.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
        /**
         * Each Property takes (ordinal, Java type, field name, primary-key flag, column name);
         * ordinal k means bind slot k+1 in bindValues and cursor position offset + k in the
         * readers. Only Id is flagged as the key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared with primitive long to match the NOT NULL column; both readers read it without
         * an isNull check.
         */
        public final static Property From_id = new Property(1, long.class, "from_id", false, "FROM_ID");
        public final static Property To_id = new Property(2, long.class, "to_id", false, "TO_ID");
        public final static Property From_username = new Property(3, String.class, "from_username", false, "FROM_USERNAME");
        public final static Property To_username = new Property(4, String.class, "to_username", false, "TO_USERNAME");
        public final static Property Message = new Property(5, String.class, "message", false, "MESSAGE");
        /**
         * Boolean wrappers allow three states: true and false are stored as 1 and 0, and null is
         * stored as SQL NULL.
         */
        public final static Property Been_read = new Property(6, Boolean.class, "been_read", false, "BEEN_READ");
        public final static Property Replied = new Property(7, Boolean.class, "replied", false, "REPLIED");
        public final static Property Draft = new Property(8, Boolean.class, "draft", false, "DRAFT");
        public final static Property Is_sms = new Property(9, Boolean.class, "is_sms", false, "IS_SMS");
        public final static Property Is_msg = new Property(10, Boolean.class, "is_msg", false, "IS_MSG");
        public final static Property Is_img = new Property(11, Boolean.class, "is_img", false, "IS_IMG");
        public final static Property Been_deleted_by_from = new Property(12, Boolean.class, "been_deleted_by_from", false, "BEEN_DELETED_BY_FROM");
        public final static Property Been_deleted_by_to = new Property(13, Boolean.class, "been_deleted_by_to", false, "BEEN_DELETED_BY_TO");
        public final static Property Conversation_id = new Property(14, Integer.class, "conversation_id", false, "CONVERSATION_ID");
        public final static Property Img_name = new Property(15, String.class, "img_name", false, "IMG_NAME");
        /**
         * Stored in an INTEGER column as Date.getTime() milliseconds and rebuilt with new
         * Date(millis) when read.
         */
        public final static Property Last_update = new Property(16, java.util.Date.class, "last_update", false, "LAST_UPDATE");
    };


    /**
     * Passes only the table configuration to the base class, with no session.
     */
    public StoredFlickDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to the base class together with the table configuration.
     */
    public StoredFlickDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, so inserting NULL there
        // makes SQLite assign a new id; only FROM_ID, TO_ID and LAST_UPDATE are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'STORED_FLICK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FROM_ID' INTEGER NOT NULL ," + // 1: from_id
                "'TO_ID' INTEGER NOT NULL ," + // 2: to_id
                "'FROM_USERNAME' TEXT," + // 3: from_username
                "'TO_USERNAME' TEXT," + // 4: to_username
                "'MESSAGE' TEXT," + // 5: message
                "'BEEN_READ' INTEGER," + // 6: been_read
                "'REPLIED' INTEGER," + // 7: replied
                "'DRAFT' INTEGER," + // 8: draft
                "'IS_SMS' INTEGER," + // 9: is_sms
                "'IS_MSG' INTEGER," + // 10: is_msg
                "'IS_IMG' INTEGER," + // 11: is_img
                "'BEEN_DELETED_BY_FROM' INTEGER," + // 12: been_deleted_by_from
                "'BEEN_DELETED_BY_TO' INTEGER," + // 13: been_deleted_by_to
                "'CONVERSATION_ID' INTEGER," + // 14: conversation_id
                "'IMG_NAME' TEXT," + // 15: img_name
                "'LAST_UPDATE' INTEGER NOT NULL );"); // 16: last_update
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; with true
        // it does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STORED_FLICK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, StoredFlick entity) {
        // Clearing first matters because the statement is reused for each entity: every slot
        // skipped below for a null value must end up NULL, not keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the rowid on insert, and
        // updateKeyAfterInsert then writes it back to the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFrom_id());
        stmt.bindLong(3, entity.getTo_id());
 
        String from_username = entity.getFrom_username();
        if (from_username != null) {
            stmt.bindString(4, from_username);
        }
 
        String to_username = entity.getTo_username();
        if (to_username != null) {
            stmt.bindString(5, to_username);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(6, message);
        }
 
        Boolean been_read = entity.getBeen_read();
        if (been_read != null) {
            // Example: been_read true binds 1, false binds 0, and null binds nothing, so the
            // column stays NULL.
            stmt.bindLong(7, been_read ? 1l: 0l);
        }
 
        Boolean replied = entity.getReplied();
        if (replied != null) {
            stmt.bindLong(8, replied ? 1l: 0l);
        }
 
        Boolean draft = entity.getDraft();
        if (draft != null) {
            stmt.bindLong(9, draft ? 1l: 0l);
        }
 
        Boolean is_sms = entity.getIs_sms();
        if (is_sms != null) {
            stmt.bindLong(10, is_sms ? 1l: 0l);
        }
 
        Boolean is_msg = entity.getIs_msg();
        if (is_msg != null) {
            stmt.bindLong(11, is_msg ? 1l: 0l);
        }
 
        Boolean is_img = entity.getIs_img();
        if (is_img != null) {
            stmt.bindLong(12, is_img ? 1l: 0l);
        }
 
        Boolean been_deleted_by_from = entity.getBeen_deleted_by_from();
        if (been_deleted_by_from != null) {
            stmt.bindLong(13, been_deleted_by_from ? 1l: 0l);
        }
 
        Boolean been_deleted_by_to = entity.getBeen_deleted_by_to();
        if (been_deleted_by_to != null) {
            stmt.bindLong(14, been_deleted_by_to ? 1l: 0l);
        }
 
        Integer conversation_id = entity.getConversation_id();
        if (conversation_id != null) {
            // The Integer is unboxed and widened to long for bindLong.
            stmt.bindLong(15, conversation_id);
        }
 
        String img_name = entity.getImg_name();
        if (img_name != null) {
            stmt.bindString(16, img_name);
        }
        // getLast_update must be non-null here; its epoch milliseconds fill the NOT NULL column,
        // so a Date 1500 ms after the epoch is stored as 1500.
        stmt.bindLong(17, entity.getLast_update().getTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is read at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StoredFlick readEntity(Cursor cursor, int offset) {
        // Arguments go to the full StoredFlick constructor in property order. Each nullable column
        // is checked with isNull first so NULL becomes a null wrapper, and each flag is true for
        // any nonzero stored value: 0 reads as false and 1 as true.
        StoredFlick entity = new StoredFlick( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // from_id
            cursor.getLong(offset + 2), // to_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // from_username
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // to_username
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // message
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // been_read
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // replied
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // draft
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // is_sms
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // is_msg
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // is_img
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // been_deleted_by_from
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // been_deleted_by_to
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // conversation_id
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // img_name
            new java.util.Date(cursor.getLong(offset + 16)) // last_update
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StoredFlick entity, int offset) {
        // Refills an existing object instead of allocating one, reading the same columns at the
        // same offsets as the constructor path above, so both readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom_id(cursor.getLong(offset + 1));
        entity.setTo_id(cursor.getLong(offset + 2));
        entity.setFrom_username(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTo_username(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBeen_read(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setReplied(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setDraft(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIs_sms(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIs_msg(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIs_img(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setBeen_deleted_by_from(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setBeen_deleted_by_to(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setConversation_id(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setImg_name(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Rebuilds the Date from the stored milliseconds without an isNull check, matching the NOT
        // NULL column.
        entity.setLast_update(new java.util.Date(cursor.getLong(offset + 16)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StoredFlick entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity so later updates and deletes target
        // that row, and returns the rowid as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StoredFlick entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that StoredFlick objects may be changed in place, as
        // updateKeyAfterInsert and the refilling readEntity do.
        return true;
    }
    
}
