/*
 * Maps ContributorTalk entities to the CONTRIBUTOR_TALK table for greenDAO, a link table pairing a
 * talk id with a contributor id under a Long key. The static createTable and dropTable manage the
 * schema, and the overridden hooks bind entity fields into statements and read cursor rows back in
 * the column order 0 id, 1 talkId, 2 contributorId. Two lazily built queries list the link rows
 * for one contributor or one talk, serving the to-many relations of those entities.
 */
package de.belvetor.sccongress.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "CONTRIBUTOR_TALK".
*/
public class ContributorTalkDao extends AbstractDao<ContributorTalk, Long> {

    public static final String TABLENAME = "CONTRIBUTOR_TALK";

    /**
     * Properties of entity ContributorTalk.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals here must match the cursor offsets used in readKey and readEntity, and the
         * statement bind indices, which are ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TalkId = new Property(1, Long.class, "talkId", false, "TALK_ID");
        public final static Property ContributorId = new Property(2, Long.class, "contributorId", false, "CONTRIBUTOR_ID");
    }

    /**
     * Built on first use and reused for every later lookup, and guarded by synchronizing on the
     * DAO.
     */
    private Query<ContributorTalk> contributor_ContributorTalkListQuery;
    private Query<ContributorTalk> talk_ContributorTalkListQuery;

    public ContributorTalkDao(DaoConfig config) {
        super(config);
    }
    
    public ContributorTalkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing database does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTRIBUTOR_TALK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TALK_ID' INTEGER," + // 1: talkId
                "'CONTRIBUTOR_ID' INTEGER);"); // 2: contributorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTRIBUTOR_TALK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContributorTalk entity) {
        // The statement is reused between entities, and a null field skips its bind, so without
        // this clear that column would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite gives the INTEGER PRIMARY KEY column a new rowid,
        // which updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long talkId = entity.getTalkId();
        if (talkId != null) {
            stmt.bindLong(2, talkId);
        }
 
        Long contributorId = entity.getContributorId();
        if (contributorId != null) {
            stmt.bindLong(3, contributorId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset allows reading when this entity's columns start later in a wider cursor, and
        // a NULL key yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContributorTalk readEntity(Cursor cursor, int offset) {
        ContributorTalk entity = new ContributorTalk( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // talkId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // contributorId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContributorTalk entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTalkId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContributorId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContributorTalk entity, long rowId) {
        // Stores the assigned rowid so later update and delete calls find the row; inserting with
        // a null id that receives rowid 42 leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContributorTalk entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contributorTalkList" to-many relationship of Contributor. */
    public List<ContributorTalk> _queryContributor_ContributorTalkList(Long contributorId) {
        // Only the build step is locked, so two threads cannot create the query twice; the
        // parameter is set on the per-thread copy from forCurrentThread, which needs no lock.
        synchronized (this) {
            if (contributor_ContributorTalkListQuery == null) {
                QueryBuilder<ContributorTalk> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ContributorId.eq(null));
                contributor_ContributorTalkListQuery = queryBuilder.build();
            }
        }
        Query<ContributorTalk> query = contributor_ContributorTalkListQuery.forCurrentThread();
        // Index 0 is the single condition from the where clause built above.
        query.setParameter(0, contributorId);
        return query.list();
    }

    /** Internal query to resolve the "contributorTalkList" to-many relationship of Talk. */
    public List<ContributorTalk> _queryTalk_ContributorTalkList(Long talkId) {
        synchronized (this) {
            if (talk_ContributorTalkListQuery == null) {
                QueryBuilder<ContributorTalk> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TalkId.eq(null));
                talk_ContributorTalkListQuery = queryBuilder.build();
            }
        }
        Query<ContributorTalk> query = talk_ContributorTalkListQuery.forCurrentThread();
        query.setParameter(0, talkId);
        return query.list();
    }

}
