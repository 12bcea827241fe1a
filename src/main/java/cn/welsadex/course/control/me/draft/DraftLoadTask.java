/*
 * Loads every draft from the store that matches the login state, drops drafts with an empty edit
 * list, sorts the rest and hands them to the listener in onSuccess.
 */
package cn.welsadex.course.control.me.draft;

import android.content.Context;
import android.text.TextUtils;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 草稿加载任务
 */
public class DraftLoadTask extends BaseTask {
    private OnDraftsLoadedListener listener;
    private Context context;
    private List<Draft> drafts;

    public DraftLoadTask(Context context, OnDraftsLoadedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void runInBackground() {
        if (AccountManager.getInstance().isLoggedIn()) {
            drafts = CourseDatabase.getInstance(context).getDaoSession().getDraftDao().loadAll();
        } else {
            drafts = CourseDatabaseManager.getInstance(context).getDaoSession().getLocalDraftDao().loadAll();
        }
        // A null result becomes an empty list, so the listener never receives null.
        if (drafts == null) drafts = new ArrayList<Draft>();
        // 去掉没有内容的草稿
        for (int i = 0; i < drafts.size(); i++) {
            Draft draft = drafts.get(i);
            if (TextUtils.isEmpty(draft.getEditList())) {
                drafts.remove(i);
                // Removing at i shifts the next draft into slot i, so i steps back. With [A empty,
                // B], A is removed, i becomes -1 and the loop checks slot 0 again, now holding B.
                i--;
            }
        }
        Collections.sort(drafts);
    }

    /**
     * Failures are ignored and the listener is not called.
     */
    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onSuccess() {
        if (listener != null) {
            listener.onDraftsLoaded(drafts);
        }
    }

    public static interface OnDraftsLoadedListener {
        public void onDraftsLoaded(List<Draft> drafts);
    }

}
