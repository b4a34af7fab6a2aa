/*
 * Maps User objects to rows of the USER SQLite table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema; on writes, bindValues copies each field of an entity into a
 * reused insert or update statement and updateKeyAfterInsert puts the resulting row id back on the
 * object; on reads, readKey and the two readEntity methods turn cursor columns back into fields.
 * All of these rely on one fixed order of 25 columns, so adding, removing or moving a field means
 * changing Properties, the CREATE TABLE text, the bind indices, both readEntity methods and the
 * User constructor together.
 */
package com.ixvero.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER.
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must match the table name written into createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index 0–24; it equals the cursor offset in readEntity
         * and is one less than the parameter index in bindValues, e.g. User_name is column 1,
         * offset 1 and parameter 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_name = new Property(1, String.class, "user_name", false, "USER_NAME");
        public final static Property First_name = new Property(2, String.class, "first_name", false, "FIRST_NAME");
        public final static Property Last_name = new Property(3, String.class, "last_name", false, "LAST_NAME");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property Email_address = new Property(5, String.class, "email_address", false, "EMAIL_ADDRESS");
        public final static Property Profile_picture = new Property(6, String.class, "profile_picture", false, "PROFILE_PICTURE");
        public final static Property Playback_audio = new Property(7, String.class, "playback_audio", false, "PLAYBACK_AUDIO");
        public final static Property User_name_prefix = new Property(8, String.class, "user_name_prefix", false, "USER_NAME_PREFIX");
        public final static Property Blurb = new Property(9, String.class, "blurb", false, "BLURB");
        public final static Property Phone_number = new Property(10, String.class, "phone_number", false, "PHONE_NUMBER");
        /**
         * The four id columns are Integer, read back with getInt and bound with bindLong.
         */
        public final static Property City_id = new Property(11, Integer.class, "city_id", false, "CITY_ID");
        public final static Property Country_id = new Property(12, Integer.class, "country_id", false, "COUNTRY_ID");
        public final static Property Gender_id = new Property(13, Integer.class, "gender_id", false, "GENDER_ID");
        public final static Property Region_id = new Property(14, Integer.class, "region_id", false, "REGION_ID");
        public final static Property Country_prefix = new Property(15, String.class, "country_prefix", false, "COUNTRY_PREFIX");
        public final static Property Phone_code = new Property(16, String.class, "phone_code", false, "PHONE_CODE");
        public final static Property Carrier_name = new Property(17, String.class, "carrier_name", false, "CARRIER_NAME");
        public final static Property City_name = new Property(18, String.class, "city_name", false, "CITY_NAME");
        public final static Property Country_name = new Property(19, String.class, "country_name", false, "COUNTRY_NAME");
        /**
         * The property is named postHub but its column is POST_HUB, the same text as PostHubDao's
         * table name; here it is only a TEXT column of USER with no link to that table in this
         * code.
         */
        public final static Property PostHub = new Property(20, String.class, "postHub", false, "POST_HUB");
        public final static Property Profile_access = new Property(21, String.class, "profile_access", false, "PROFILE_ACCESS");
        /**
         * A Date property stored in an INTEGER column as Date.getTime() milliseconds, converted in
         * bindValues and readEntity.
         */
        public final static Property Last_update = new Property(22, java.util.Date.class, "last_update", false, "LAST_UPDATE");
        /**
         * Bound with bindBlob and read with getBlob, with no size limit applied here.
         */
        public final static Property Profile_image = new Property(23, byte[].class, "profile_image", false, "PROFILE_IMAGE");
        public final static Property Profile_playback = new Property(24, byte[].class, "profile_playback", false, "PROFILE_PLAYBACK");
    };


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS 'USER', so
        // repeating it on an existing database is a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PROFILE_IMAGE and PROFILE_PLAYBACK cache the downloaded picture and audio as BLOBs.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_NAME' TEXT," + // 1: user_name
                "'FIRST_NAME' TEXT," + // 2: first_name
                "'LAST_NAME' TEXT," + // 3: last_name
                "'PASSWORD' TEXT," + // 4: password
                "'EMAIL_ADDRESS' TEXT," + // 5: email_address
                "'PROFILE_PICTURE' TEXT," + // 6: profile_picture
                "'PLAYBACK_AUDIO' TEXT," + // 7: playback_audio
                "'USER_NAME_PREFIX' TEXT," + // 8: user_name_prefix
                "'BLURB' TEXT," + // 9: blurb
                "'PHONE_NUMBER' TEXT," + // 10: phone_number
                "'CITY_ID' INTEGER," + // 11: city_id
                "'COUNTRY_ID' INTEGER," + // 12: country_id
                "'GENDER_ID' INTEGER," + // 13: gender_id
                "'REGION_ID' INTEGER," + // 14: region_id
                "'COUNTRY_PREFIX' TEXT," + // 15: country_prefix
                "'PHONE_CODE' TEXT," + // 16: phone_code
                "'CARRIER_NAME' TEXT," + // 17: carrier_name
                "'CITY_NAME' TEXT," + // 18: city_name
                "'COUNTRY_NAME' TEXT," + // 19: country_name
                "'POST_HUB' TEXT," + // 20: postHub
                "'PROFILE_ACCESS' TEXT," + // 21: profile_access
                "'LAST_UPDATE' INTEGER," + // 22: last_update
                "'PROFILE_IMAGE' BLOB," + // 23: profile_image
                "'PROFILE_PLAYBACK' BLOB);"); // 24: profile_playback
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, DROP TABLE IF EXISTS 'USER' succeeds even when the table is absent;
        // with false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused, so stale values are cleared first; a null field then stays
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // If the id is null, parameter 1 stays unbound, _id is NULL on insert and SQLite picks the
        // rowid itself.
        Long id = entity.getId();
        if (id != null) {
            // Users are stored under the id the server gives them.
            stmt.bindLong(1, id);
        }
 
        // Each nullable field below is bound only when non-null, and parameter n always carries
        // column n-1, here USER_NAME at parameter 2.
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(2, user_name);
        }
 
        String first_name = entity.getFirst_name();
        if (first_name != null) {
            stmt.bindString(3, first_name);
        }
 
        String last_name = entity.getLast_name();
        if (last_name != null) {
            stmt.bindString(4, last_name);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String email_address = entity.getEmail_address();
        if (email_address != null) {
            stmt.bindString(6, email_address);
        }
 
        String profile_picture = entity.getProfile_picture();
        if (profile_picture != null) {
            stmt.bindString(7, profile_picture);
        }
 
        String playback_audio = entity.getPlayback_audio();
        if (playback_audio != null) {
            stmt.bindString(8, playback_audio);
        }
 
        String user_name_prefix = entity.getUser_name_prefix();
        if (user_name_prefix != null) {
            stmt.bindString(9, user_name_prefix);
        }
 
        String blurb = entity.getBlurb();
        if (blurb != null) {
            stmt.bindString(10, blurb);
        }
 
        String phone_number = entity.getPhone_number();
        // phone_number is bound as text, so leading zeros or a plus sign survive as written; the
        // same holds for country_prefix and phone_code.
        if (phone_number != null) {
            stmt.bindString(11, phone_number);
        }
 
        Integer city_id = entity.getCity_id();
        // The Integer is unboxed and widened to long for bindLong, e.g. city_id 42 binds as 42L
        // into the INTEGER column.
        if (city_id != null) {
            stmt.bindLong(12, city_id);
        }
 
        Integer country_id = entity.getCountry_id();
        if (country_id != null) {
            stmt.bindLong(13, country_id);
        }
 
        Integer gender_id = entity.getGender_id();
        if (gender_id != null) {
            stmt.bindLong(14, gender_id);
        }
 
        Integer region_id = entity.getRegion_id();
        if (region_id != null) {
            stmt.bindLong(15, region_id);
        }
 
        String country_prefix = entity.getCountry_prefix();
        if (country_prefix != null) {
            stmt.bindString(16, country_prefix);
        }
 
        String phone_code = entity.getPhone_code();
        if (phone_code != null) {
            stmt.bindString(17, phone_code);
        }
 
        String carrier_name = entity.getCarrier_name();
        if (carrier_name != null) {
            stmt.bindString(18, carrier_name);
        }
 
        String city_name = entity.getCity_name();
        if (city_name != null) {
            stmt.bindString(19, city_name);
        }
 
        String country_name = entity.getCountry_name();
        if (country_name != null) {
            stmt.bindString(20, country_name);
        }
 
        // postHub goes to parameter 21, the POST_HUB column at index 20.
        String postHub = entity.getPostHub();
        if (postHub != null) {
            stmt.bindString(21, postHub);
        }
 
        String profile_access = entity.getProfile_access();
        if (profile_access != null) {
            stmt.bindString(22, profile_access);
        }
 
        // The Date is stored as epoch milliseconds: a Date one second after the epoch binds 1000,
        // and readEntity turns 1000 back into an equal Date.
        java.util.Date last_update = entity.getLast_update();
        if (last_update != null) {
            stmt.bindLong(23, last_update.getTime());
        }
 
        byte[] profile_image = entity.getProfile_image();
        if (profile_image != null) {
            // An empty array is non-null and is bound as an empty BLOB, unlike null, which stays
            // NULL.
            stmt.bindBlob(24, profile_image);
        }
 
        byte[] profile_playback = entity.getProfile_playback();
        if (profile_playback != null) {
            // Parameter 25 is the last one and matches column index 24, PROFILE_PLAYBACK.
            stmt.bindBlob(25, profile_playback);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; checking isNull first keeps a NULL _id as
        // null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User from 25 consecutive cursor columns starting at offset, testing every
        // nullable column with isNull so NULL stays null instead of 0. With offset 0 the id comes
        // from column 0 and profile_playback from column 24; the arguments must follow the User
        // constructor order.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // first_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // last_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email_address
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // profile_picture
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // playback_audio
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // user_name_prefix
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // blurb
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // phone_number
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // city_id
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // country_id
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // gender_id
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // region_id
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // country_prefix
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // phone_code
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // carrier_name
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // city_name
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // country_name
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // postHub
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // profile_access
            cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)), // last_update
            cursor.isNull(offset + 23) ? null : cursor.getBlob(offset + 23), // profile_image
            cursor.isNull(offset + 24) ? null : cursor.getBlob(offset + 24) // profile_playback
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing User in place from the same columns; every setter runs, so a NULL
        // column overwrites a value the object already had.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirst_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLast_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail_address(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProfile_picture(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPlayback_audio(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUser_name_prefix(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBlurb(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhone_number(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // getInt is autoboxed to Integer; the NULL check comes first so an empty column becomes
        // null, not 0.
        entity.setCity_id(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCountry_id(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setGender_id(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setRegion_id(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setCountry_prefix(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPhone_code(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCarrier_name(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCity_name(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCountry_name(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPostHub(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setProfile_access(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // Rebuilds the Date from stored milliseconds; a NULL column gives a null Date, not one at
        // the epoch.
        entity.setLast_update(cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)));
        entity.setProfile_image(cursor.isNull(offset + 23) ? null : cursor.getBlob(offset + 23));
        entity.setProfile_playback(cursor.isNull(offset + 24) ? null : cursor.getBlob(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and so SQLite's rowid: a user inserted with server id 17
        // gets rowId 17, and one inserted with a null id gets the rowid SQLite picked.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // Gives null both for a null entity and for a user whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells AbstractDao that User objects can be refilled in place, as the three-argument
        // readEntity does.
        return true;
    }
    
}
