/*
 * Maps IpEntry objects to rows of the IP_MODEL table and back. Each Property ordinal is also the
 * column position used when binding statement parameters and when reading cursor columns, so the
 * table SQL, both bindValues overloads and both readEntity methods must keep the same order: id,
 * hots, operator, match. The id is the row key; a null id is left unbound so SQLite assigns one,
 * and updateKeyAfterInsert copies the new row id back into the entity.
 */
package com.telvolio.webapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.telvolio.webapp.db.entity.IpEntry;

/** 
 * DAO for table "IP_MODEL".
*/
public class IpModelDao extends AbstractDao<IpEntry, Long> {

    public static final String TABLENAME = "IP_MODEL";

    /**
     * Properties of entity IpEntry.
    */
    public static class Properties {
        /**
         * The first argument is the column index and the boolean marks the primary key; indexes 0
         * to 3 line up with the cursor offsets and, plus one, with the statement parameters.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Hots = new Property(1, String.class, "hots", false, "HOTS");
        public final static Property Operator = new Property(2, int.class, "operator", false, "OPERATOR");
        public final static Property Match = new Property(3, int.class, "match", false, "MATCH");
    }


    public IpModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so repeated
        // calls on an existing table do nothing instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "\"IP_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HOTS\" TEXT," + // 1: hots
                "\"OPERATOR\" INTEGER NOT NULL ," + // 2: operator
                "\"MATCH\" INTEGER NOT NULL );"); // 3: match
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IP_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, IpEntry entity) {
        // Statements are reused, so without clearing, a null id or hots would keep the previous
        // entity's value; an unbound id becomes NULL and SQLite picks the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String hots = entity.getHots();
        if (hots != null) {
            stmt.bindString(2, hots);
        }
        // operator and match are primitives, so they are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(3, entity.getOperator());
        stmt.bindLong(4, entity.getMatch());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IpEntry entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String hots = entity.getHots();
        if (hots != null) {
            stmt.bindString(2, hots);
        }
        stmt.bindLong(3, entity.getOperator());
        stmt.bindLong(4, entity.getMatch());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a cursor where the IpEntry columns do not start at
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IpEntry readEntity(Cursor cursor, int offset) {
        IpEntry entity = new IpEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // hots
            cursor.getInt(offset + 2), // operator
            cursor.getInt(offset + 3) // match
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(IpEntry entity, long rowId) {
        // Writes the generated row id back so the in-memory entity and its row share the same key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public void readEntity(Cursor cursor, IpEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHots(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOperator(cursor.getInt(offset + 2));
        entity.setMatch(cursor.getInt(offset + 3));
    }

    @Override
    public Long getKey(IpEntry entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IpEntry entity) {
        // Returns false for an entity that has not been given an id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
