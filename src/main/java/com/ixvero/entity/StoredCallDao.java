/*
 * Maps StoredCall objects to rows of the STORED_CALL table for greenDAO. Properties lists the nine
 * columns in order. That order fixes the statement slots bindValues fills and the cursor offsets
 * that readKey and both readEntity methods read. Booleans are stored as 0 or 1 integers that may
 * be NULL, and the date as epoch milliseconds. A null id lets SQLite assign the row id, which
 * updateKeyAfterInsert then copies back into the entity.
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
 * DAO for table STORED_CALL.
*/
public class StoredCallDao extends AbstractDao<StoredCall, Long> {

    public static final String TABLENAME = "STORED_CALL";

    /**
     * Properties of entity StoredCall.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal: the column's position in the table and its offset
         * from the start of this entity's columns in a cursor. The last argument is the column
         * name. Only Id is the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property From_id = new Property(1, Long.class, "from_id", false, "FROM_ID");
        public final static Property To_id = new Property(2, Long.class, "to_id", false, "TO_ID");
        public final static Property From_username = new Property(3, String.class, "from_username", false, "FROM_USERNAME");
        public final static Property To_username = new Property(4, String.class, "to_username", false, "TO_USERNAME");
        public final static Property Been_read = new Property(5, Boolean.class, "been_read", false, "BEEN_READ");
        public final static Property Been_deleted_by_from = new Property(6, Boolean.class, "been_deleted_by_from", false, "BEEN_DELETED_BY_FROM");
        public final static Property Been_deleted_by_to = new Property(7, Boolean.class, "been_deleted_by_to", false, "BEEN_DELETED_BY_TO");
        public final static Property Last_update = new Property(8, Date.class, "last_update", false, "LAST_UPDATE");
    };


    public StoredCallDao(DaoConfig config) {
        super(config);
    }
    
    public StoredCallDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, so inserting NULL there
        // yields a new unique id. The NOT NULL columns are the ones the readers below read without
        // a null check.
        db.execSQL("CREATE TABLE " + constraint + "'STORED_CALL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FROM_ID' INTEGER NOT NULL ," + // 1: from_id
                "'TO_ID' INTEGER NOT NULL ," + // 2: to_id
                "'FROM_USERNAME' TEXT NOT NULL ," + // 3: from_username
                "'TO_USERNAME' TEXT NOT NULL ," + // 4: to_username
                "'BEEN_READ' INTEGER," + // 5: been_read
                "'BEEN_DELETED_BY_FROM' INTEGER," + // 6: been_deleted_by_from
                "'BEEN_DELETED_BY_TO' INTEGER," + // 7: been_deleted_by_to
                "'LAST_UPDATE' INTEGER NOT NULL );"); // 8: last_update
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STORED_CALL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, StoredCall entity) {
        // The statement is reused, so it is cleared first. A null field skips its bind, and
        // clearing makes that slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Slots are 1-based, one more than the property ordinal: id is slot 1 and last_update is
        // slot 9.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFrom_id());
        stmt.bindLong(3, entity.getTo_id());
        // from_username and to_username must be non-null, since bindString rejects null and both
        // columns are NOT NULL.
        stmt.bindString(4, entity.getFrom_username());
        stmt.bindString(5, entity.getTo_username());
 
        Boolean been_read = entity.getBeen_read();
        if (been_read != null) {
            // true is stored as 1 and false as 0; a null Boolean leaves the column NULL.
            stmt.bindLong(6, been_read ? 1L: 0L);
        }
 
        Boolean been_deleted_by_from = entity.getBeen_deleted_by_from();
        if (been_deleted_by_from != null) {
            stmt.bindLong(7, been_deleted_by_from ? 1L: 0L);
        }
 
        Boolean been_deleted_by_to = entity.getBeen_deleted_by_to();
        if (been_deleted_by_to != null) {
            stmt.bindLong(8, been_deleted_by_to ? 1L: 0L);
        }
        // last_update must be non-null. It is stored as milliseconds since the epoch; for example,
        // a Date 1.5 seconds after the epoch stores 1500.
        stmt.bindLong(9, entity.getLast_update().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the id is read at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public StoredCall readEntity(Cursor cursor, int offset) {
        // A NULL boolean column becomes null and any nonzero value becomes true; for example,
        // BEEN_READ 1 gives true and 0 gives false.
        StoredCall entity = new StoredCall( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // from_id
            cursor.getLong(offset + 2), // to_id
            cursor.getString(offset + 3), // from_username
            cursor.getString(offset + 4), // to_username
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // been_read
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // been_deleted_by_from
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // been_deleted_by_to
            new java.util.Date(cursor.getLong(offset + 8)) // last_update
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, StoredCall entity, int offset) {
        // Uses the same column mapping as the other readEntity, but writes into an existing entity
        // instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom_id(cursor.getLong(offset + 1));
        entity.setTo_id(cursor.getLong(offset + 2));
        entity.setFrom_username(cursor.getString(offset + 3));
        entity.setTo_username(cursor.getString(offset + 4));
        entity.setBeen_read(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setBeen_deleted_by_from(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setBeen_deleted_by_to(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setLast_update(new java.util.Date(cursor.getLong(offset + 8)));
     }
    
    @Override
    protected Long updateKeyAfterInsert(StoredCall entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Storing it in the entity lets later updates
        // and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(StoredCall entity) {
        // A null entity has no key, so this returns null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
