package com.telvolio.webapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.a.a.a.c_2;
import org.a.a.f;

import com.telvolio.webapp.db.entity.IpEntry;

/** 
 * DAO for table "IP_MODEL".
*/
public class IpModelDao extends org.a.a.a_2<IpEntry, Long> {

    public static final String TABLENAME = "IP_MODEL";

    /**
     * Properties of entity IpEntry.
    */
    public static class Properties {
        public final static f propId = new f(0, Long.class, "id", true, "_id");
        public final static f propHots = new f(1, String.class, "hots", false, "HOTS");
        public final static f propOperator = new f(2, int.class, "operator", false, "OPERATOR");
        public final static f propMatch = new f(3, int.class, "match", false, "MATCH");
    }


    public IpModelDao(org.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.a.a.a.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.a("CREATE TABLE " + constraint + "\"IP_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HOTS\" TEXT," + // 1: hots
                "\"OPERATOR\" INTEGER NOT NULL ," + // 2: operator
                "\"MATCH\" INTEGER NOT NULL );"); // 3: match
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IP_MODEL\"";
        db.a(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void a(c_2 stmt, IpEntry entity) {
        stmt.b();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
 
        String hots = entity.getHots();
        if (hots != null) {
            stmt.a(2, hots);
        }
        stmt.a(3, entity.getOperator());
        stmt.a(4, entity.getMatch());
    }

    @Override
    protected final void a(SQLiteStatement stmt, IpEntry entity) {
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
    public Long c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public IpEntry d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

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
    protected final Long a(IpEntry entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
}
