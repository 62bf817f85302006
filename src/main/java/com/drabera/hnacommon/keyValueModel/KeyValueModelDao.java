/*
 * greenDAO data access object that maps KeyValueModel entities to a two-column SQLite table keyed
 * by a text KEY. Static createTable and dropTable manage the schema, while the overridden hooks
 * let AbstractDao bind an entity's key and value to statement parameters 1 and 2 and build or
 * refill entities from cursor columns offset and offset+1. The column order in the CREATE
 * statement, the Properties ordinals and the bind and read indexes must stay in step; changing one
 * alone misaligns reads and writes.
 */
package com.drabera.hnacommon.keyValueModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 通用的key－value数据库
 */
public class KeyValueModelDao extends AbstractDao<KeyValueModel, String> {

    public static final String TABLENAME = "KEY_VALUE_MODEL";

    /**
     * Properties of entity KeyValueModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 lines up with cursor column offset+0 and bind index 1; the primary-key flag
         * makes KEY the entity identity.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    }


    public KeyValueModelDao(DaoConfig config) {
        super(config);
    }

    public KeyValueModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 建表
     *
     * @param db
     * @param ifNotExists
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'KEY_VALUE_MODEL' (...),
        // so a repeated call on an existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'VALUE' TEXT NOT NULL );"); // 1: value
    }

    /**
     * 删除表
     *
     * @param db
     * @param ifExists
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, KeyValueModel entity) {
        // The statement may be reused across entities, so values bound for the previous one are
        // cleared first.
        stmt.clearBindings();

        // Android's bindString rejects null, which matches the NOT NULL columns: a null key or
        // value fails here rather than in SQLite.
        stmt.bindString(1, entity.getKey());
        stmt.bindString(2, entity.getValue());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public KeyValueModel readEntity(Cursor cursor, int offset) {
        KeyValueModel entity = new KeyValueModel( //
                cursor.getString(offset + 0), // key
                cursor.getString(offset + 1) // value
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, KeyValueModel entity, int offset) {
        entity.setKey(cursor.getString(offset + 0));
        entity.setValue(cursor.getString(offset + 1));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(KeyValueModel entity, long rowId) {
        // The key is the text KEY, not the SQLite rowid, so the entity's own key is returned
        // unchanged.
        return entity.getKey();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(KeyValueModel entity) {
        return entity != null ? entity.getKey() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
