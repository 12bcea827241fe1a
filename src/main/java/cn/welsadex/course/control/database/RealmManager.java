package cn.welsadex.course.control.database;

import android.content.Context;

import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StoragePathUtil;

import io.realm.c_2;
import io.realm.e;
import io.realm.h;
import io.realm.l;
import io.realm.q;
import io.realm.s;
import io.realm.v;

import java.io.File;

/**
 *  realm管理类，单例，封装了获取本地realm缓存的接口。
 * 1.具有多个Realm版本管理
 * 2.提供默认Realm与课程推荐Realm的获取方法；
 */
public class RealmManager {

    /**
     * Built on first use with double-checked locking. The configs are static and stay null until
     * init runs.
     */
    private static RealmManager instance;

    private static l.a_2 defaultConfig;
    private static l.a_2 recommendConfig;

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

        defaultConfig = new l.a_2(file)
                .a(1L)
                .a(new q() {
                    @Override
                    public void a(c_2 realm, long oldVersion, long newVersion) {
                        Logger.debug("RealmManager", "default oldVersion:" + oldVersion
                                + "   newVersion:" + newVersion);

                        v scheme = realm.l();

                        // Handles only a start from version 0. oldVersion is bumped so a later
                        // step can follow as another "if (1 == oldVersion)" branch. Renaming
                        // HotCategory, RealmSubject or RealmCourseItem here breaks existing
                        // installs.
                        if (0 == oldVersion) {
                            scheme.b("HotCategory")
                                    .a("id", String.class, e.PRIMARY_KEY, e.REQUIRED)
                                    .a("title", String.class);

                            s subject = scheme.a("RealmSubject");
                            subject.a("linkUrl", String.class);
                            subject.a("sType", int.class);

                            s courseItem = scheme.a("RealmCourseItem");
                            courseItem.a("order", int.class);

                            oldVersion++;
                        }
                    }
                });

        //设置默认的Realm配置
        h.c(defaultConfig.a());


        // Uses the same directory as the default config. Its file name is only set in
        // getRecommendRealm.
        recommendConfig = new l.a_2(file)
                .a(0L)
                .a(new q() {
                    @Override
                    public void a(c_2 realm, long oldVersion, long newVersion) {
                        Logger.debug("RealmManager", "course recommend oldVersion:" + oldVersion
                                + "   newVersion:" + newVersion);

                        v scheme = realm.l();
                        if (0 == oldVersion) {
                            //这里为数据库升级逻辑
                            oldVersion++;
                        }
                    }
                });
    }

    /**
     * Any failure, including Error, is printed and swallowed, so callers must handle a null
     * result.
     */
    public h getDefaultRealm() {
        h realm = null;

        if (defaultConfig != null) {
            try {
                realm = h.m();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return realm;
    }

    public h getRecommendRealm() {
        h realm = null;

        if (recommendConfig != null) {
            try {
                // Builds a fresh config on each call from the shared builder, with the file
                // "recommendCourse1.realm".
                realm = h.b(recommendConfig.a("recommendCourse1.realm").a());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return realm;
    }
}
