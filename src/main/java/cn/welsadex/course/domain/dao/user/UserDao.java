/*
 * greenDAO access object for the USER_2 table, which caches user id, name, avatar URL and a
 * provider flag. The static saveUser reaches the session's UserDao through CourseDatabaseManager
 * and calls upsertUser, which updates the row by id, inserts it when no row matched, and when
 * logged in passes the new name and avatar to Rong IM and posts them on the default EventBus. The
 * Object-typed AbstractDao callbacks cast to BaseUser and delegate to typed helpers that rely on
 * the column order given in createTable.
 */
package cn.welsadex.course.domain.dao.user;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.CourseDaoSession;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.entity.user.BaseUser;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class UserDao extends AbstractDao {

    /**
     * A null context falls back to the application context; when the session has no UserDao the
     * call does nothing.
     */
    public static void saveUser(Context context, BaseUser user) {
        if (context == null) {
            context = MainApplication.getAppContext();
        }
        CourseDatabaseManager courseDatabaseManager = CourseDatabaseManager.getInstance(context);
        CourseDaoSession courseDaoSession = courseDatabaseManager.getDaoSession();
        UserDao userDao = courseDaoSession.getUserDao();
        if (userDao != null) {
            userDao.upsertUser(user);
        }
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement gets "IF NOT EXISTS ", so it can run against a
        // database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'USER_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "'USER_NAME' TEXT," + // 1: userName
                "'AVATAR_URL' TEXT," + // 2: avatarUrl
                "'IS_PROVIDER' INTEGER);"); // 3: isProvider
    }

    /**
     * A compile-time constant, so createTable above can use it regardless of declaration order.
     */
    public static final String TABLENAME = "USER_2";

    public UserDao(DaoConfig config, CourseDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Properties of entity BaseUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * Each ordinal equals the column's offset in a row, and the SQLiteStatement index in
         * bindUser is ordinal plus one.
         */
        public final static Property userIdProperty = new Property(0, String.class, "user_id", true, "USER_ID");
        public final static Property userNameProperty = new Property(1, String.class, "user_name", false,
                "USER_NAME");
        public final static Property avatarUrlProperty = new Property(2, String.class, "avatar_url", false,
                "AVATAR_URL");
        public final static Property isProviderProperty = new Property(3, int.class, "is_provider", false,
                "IS_PROVIDER");
    }

    public String readKeyValue(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readUser(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        fillUser(cursor, (BaseUser) entity, offset);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindUser(stmt, (BaseUser) entity);
    }

    public String keyOf(BaseUser entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * The key is the text user id, so rowId is ignored.
     */
    protected String keyAfterInsert(BaseUser entity, long rowId) {
        return entity.getId();
    }

    /**
     * Name and avatar keep null for NULL columns; the provider flag is always read as an int.
     */
    public void fillUser(Cursor cursor, BaseUser record, int offset) {
        record.setId(cursor.getString(offset + 0));
        record.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        record.setAvatarUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        record.setIsProvider(cursor.getInt(offset + 3));
    }

    /**
     * clearBindings lets a null name or avatar leave its parameter unbound, which SQLite stores as
     * NULL. The id is bound unconditionally, so it must be non-null.
     */
    protected void bindUser(SQLiteStatement stmt, BaseUser record) {
        stmt.clearBindings();

        stmt.bindString(1, record.getId());

        String name = record.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String avatarUrl = record.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(3, avatarUrl);
        }

        stmt.bindLong(4, record.getmIsProvider());
    }

    /**
     * Builds a new BaseUser in the same column order as fillUser.
     */
    public BaseUser readUser(Cursor cursor, int offset) {
        final BaseUser record = new BaseUser( //
                cursor.getString(offset + 0), // user id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar url
                cursor.getInt(offset + 3) // isProvider
        );
        return record;
    }

    /**
     * A null record is ignored. Only non-null fields go into the values, so an update keeps stored
     * columns the record lacks: a stored name "A" survives a record whose name is null, while the
     * provider flag is always overwritten.
     */
    public void upsertUser(BaseUser record) {
        if (record != null) {
            ContentValues cv = new ContentValues();
            if (record.getId() != null) {
                cv.put(Properties.userIdProperty.columnName, record.getId());
            }

            if (record.getName() != null) {
                cv.put(Properties.userNameProperty.columnName, record.getName());
            }

            if (record.getAvatarUrl() != null) {
                cv.put(Properties.avatarUrlProperty.columnName, record.getAvatarUrl());
            }
            cv.put(Properties.isProviderProperty.columnName, record.getmIsProvider());

            // Matches on USER_ID, so at most one row changes because the id is the primary key.
            int affectRows = db.update(TABLENAME, cv, Properties.userIdProperty.columnName + "=?",
                    new String[]{
                            record.getId()
                    });
            // Zero affected rows means no row has this id yet, so replace inserts one, with
            // omitted columns left NULL.
            if (affectRows == 0) {
                db.replace(TABLENAME, null, cv);
            }

            // when logged in and Rong IM is available, pass the updated user info on to it
            if (AccountManager.getInstance().isLoggedIn() && RongIM.getInstance() != null
                    && RongIM.getInstance().getRongIMClient() != null) {
                // Built from the record's own fields, not from the stored row, so a name or avatar
                // that is null in the record reaches Rong IM and subscribers as null.
                final RongIMClient.UserInfo userInfo = new RongIMClient.UserInfo(record.getId(),
                        record.getName(), record.getAvatarUrl());
                RongIM.getInstance().refreshUserInfo(userInfo);
                // The same UserInfo is posted so EventBus subscribers see the change; nothing is
                // posted when the user is not logged in or Rong IM is unavailable.
                EventBus.getDefault().post(userInfo);
            }
        }
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        return keyOf((BaseUser) entity);
    }

    /** @inheritdoc */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readKeyValue(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return keyAfterInsert((BaseUser) entity, rowId);
    }
}
