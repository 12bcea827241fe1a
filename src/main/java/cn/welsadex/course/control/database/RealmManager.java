/*
 * Holds the two Realm configurations the app uses and hands out Realm instances built from them.
 * init must run first. It builds both configuration builders against the cache directory from
 * StoragePathUtil and installs the default one as Realm's global default. getInstance then gives a
 * lazily created singleton. Its getters open the default realm or the recommendation realm, and
 * return null instead of throwing when init has not run or opening fails. Both configurations
 * point at the same directory; the recommendation realm is told apart only by its file name.
 */
package cn.welsadex.course.control.database;

import android.content.Context;

import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StoragePathUtil;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.io.File;

/**
 *  realm管理类，单例，封装了获取本地realm缓存的接口。
 * 1.具有多个Realm版本管理
 * 2.提供默认Realm与课程推荐Realm的获取方法；
 */
public class RealmManager {

    private static RealmManager instance;

    /**
     * Both builders stay null until init runs, and the getters test them to decide whether a realm
     * can be opened at all.
     */
    private static RealmConfiguration.Builder defaultConfig;
    private static RealmConfiguration.Builder recommendConfig;

    /**
     * Creates the manager on the first call, checking again inside the class lock before
     * constructing it.
     */
    public static RealmManager getInstance() {
        if (instance == null) {
            synchronized (RealmManager.class) {
                if (instance == null) {
                    instance = new RealmManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        String path = StoragePathUtil.getRealmCachePath(context);
        File file = new File(path);

        defaultConfig = new RealmConfiguration.Builder(file)
                .schemaVersion(1L)
                .migration(new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        Logger.debug("RealmManager", "default oldVersion:" + oldVersion
                                + "   newVersion:" + newVersion);

                        RealmSchema scheme = realm.getSchema();

                        // Step from schema version 0 to 1: it adds the HotCategory table keyed by
                        // a required id, plus new columns on RealmSubject and RealmCourseItem,
                        // which must already exist in a version-0 file.
                        if (0 == oldVersion) {
                            scheme.create("HotCategory")
                                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                                    .addField("title", String.class);

                            RealmObjectSchema subject = scheme.get("RealmSubject");
                            subject.addField("linkUrl", String.class);
                            subject.addField("sType", int.class);

                            RealmObjectSchema courseItem = scheme.get("RealmCourseItem");
                            courseItem.addField("order", int.class);

                            // Moves the local version to 1, matching schemaVersion(1L) above, so
                            // this single step covers the whole 0 to 1 upgrade.
                            oldVersion++;
                        }
                    }
                });

        //设置默认的Realm配置
        Realm.setDefaultConfiguration(defaultConfig.build());


        // With schema version 0 a new file needs no migration, and the version-0 branch below
        // makes no schema change.
        recommendConfig = new RealmConfiguration.Builder(file)
                .schemaVersion(0L)
                .migration(new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        Logger.debug("RealmManager", "course recommend oldVersion:" + oldVersion
                                + "   newVersion:" + newVersion);

                        RealmSchema scheme = realm.getSchema();
                        if (0 == oldVersion) {
                            //这里为数据库升级逻辑
                            oldVersion++;
                        }
                    }
                });
    }

    public Realm getDefaultRealm() {
        Realm realm = null;

        // Returns null when init was never called; otherwise opens Realm's global default set in
        // init. Any Exception or Error from opening is printed and swallowed, so callers must
        // check for null.
        if (defaultConfig != null) {
            try {
                realm = Realm.getDefaultInstance();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return realm;
    }

    public Realm getRecommendRealm() {
        Realm realm = null;

        if (recommendConfig != null) {
            try {
                // Sets the file name on the shared builder before each build, so every call opens
                // recommendCourse1.realm in the cache directory with schema version 0.
                realm = Realm.getInstance(recommendConfig.name("recommendCourse1.realm").build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return realm;
    }
}
