/*
 * Opens an existing per-user SQLite store and exposes message and conversation DAOs over it. The
 * path is built from the app's files directory, the RONG_CLOUD_APP_KEY metadata value, the current
 * user's id and a storage file name. The file is only opened when it already exists, never created
 * here. getInstance keeps the singleton only when a database was opened, so each later call tries
 * again; close3 closes the database and drops the instance, so the next call rebuilds it for
 * whoever is logged in then.
 */
package cn.welsadex.course.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.dao.im.IMConversationDao;
import cn.welsadex.course.domain.dao.im.IMMessageDao;
import cn.welsadex.course.utils.AppUtils;

import java.io.File;

/**
 * IM DAO management
 * 
 */
public class IMDatabaseManager {

    private static IMDatabaseManager instance;

    private SQLiteDatabase database;

    private IMMessageDao imMessageDao;
    private IMConversationDao imConversationDao;

    private IMDatabaseManager(Context ctx) {
        String dbPath;
        // Without a context or a logged-in user nothing is opened, and database and both DAOs stay
        // null.
        if (ctx != null && null != AccountManager.getInstance().getCurrentUser()) {
            String appKey = AppUtils.getMetaData(ctx, "RONG_CLOUD_APP_KEY");
            dbPath = ctx.getFilesDir().getPath() + File.separator + appKey + File.separator
                    + AccountManager.getInstance().getUserId() + File.separator + "storage";
            // A missing file also leaves database null.
            if (new File(dbPath).exists()) {
                // 如果有错误，那么就置空database
                try {
                    database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                    imMessageDao = new IMMessageDao(database);
                    imConversationDao = new IMConversationDao(database);
                } catch (Exception e) {
                    // Setting database to null makes getInstance discard this instance.
                    database = null;
                }
            }
        }

    }

    public static IMDatabaseManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (IMDatabaseManager.class) {
                if (instance == null) {
                    instance = new IMDatabaseManager(ctx);
                    // 如果这时候database为null，那么需要将instance置空
                    if (instance.getDatabase() == null) {
                        // close3 finds no database to close and only resets instance to null, so
                        // this getInstance call returns null.
                        close3();
                    }
                }
            }
        }
        return instance;
    }

    public static void close3() {
        if (instance != null && instance.getDatabase() != null) {
            instance.getDatabase().close();
        }
        // The instance is reset even when no database was open.
        instance = null;
    }

    public IMMessageDao getImMessageDao() {
        return imMessageDao;
    }

    public IMConversationDao getImConversationDao() {
        return imConversationDao;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

}
