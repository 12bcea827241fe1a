/*
 * Moves each draft saved without login into the logged-in user's draft store and folder. Every
 * local draft gets a new id from a placeholder row in the user DraftDao. Its folder then moves
 * from the id-named path to the path named by user id and new id, the media paths in its edit list
 * are rewritten, and the draft is stored under the new id before the local row is deleted. Before
 * each draft the task checks that the login and the user id captured at construction still hold,
 * and stops if not. onSuccess posts DraftUpdate and reports the new id of the draft given as
 * originalDraftId.
 */
package cn.welsadex.course.control.me.draft;

import android.content.Context;
import android.text.TextUtils;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.control.c.drafts.DraftUpdate;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.media.MultiMediaItem;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.utils.StoragePathUtil;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 把本地草稿移动到当前用户的草稿目录中，以userId作为草稿根目录，并与DB中生成的draftId对应
 */
public class DraftMigrateTask extends BaseTask {
    /**
     * 草稿迁移任务回调接口
     */
    public static interface OnDraftMigratedListener {
        /**
         * 如果迁移失败则draftId为-1，否则是原草稿迁移后的id（原草稿未迁移时为-1）
         */
        public void onDraftMigrated(long draftId);
    }

    private String userId;
    private Context context;
    private OnDraftMigratedListener listener;

    /**
     * -1 when no draft is tracked. The two-argument constructor sets it, and newDraftId stays -1
     * unless that draft is actually moved.
     */
    private long originalDraftId = -1;
    private long newDraftId = -1;

    public DraftMigrateTask(Context context) {
        this.context = context;
        // 启动任务后，如果AccountManager中userId发生了改变，就终止任务
        userId = AccountManager.getInstance().getUserId();
    }

    public DraftMigrateTask(Context context, long originalDraftId) {
        this(context);
        this.originalDraftId = originalDraftId;
    }

    private boolean initHandler() {
        // isLoggedIn is checked first, so userId is compared only while someone is logged in.
        return AccountManager.getInstance().isLoggedIn() && userId.equals(AccountManager.getInstance().getUserId());
    }

    @Override
    public void runInBackground() {
        if (!initHandler()) {
            return;
        }
        List<Draft> unloggedDrafts = CourseDatabaseManager.getInstance(context).getDaoSession().getLocalDraftDao().loadAll();
        for (Draft unloggedDraft : unloggedDrafts) {
            if (!initHandler()) {
                return;
            } else {
                // Drafts without content are deleted from the local store instead of being
                // migrated.
                if (TextUtils.isEmpty(unloggedDraft.getEditList())) {
                    CourseDatabaseManager.getInstance(context).getDaoSession().getLocalDraftDao().delete(unloggedDraft);
                } else {
                    // 取得旧id
                    long oldId = unloggedDraft.getId();
                    // 插入草稿后获取草稿新id
                    Draft temp = new Draft();
                    // An empty draft is inserted only to get a new id from the DAO. The same row
                    // is overwritten later by insertOrReplace with that id, or deleted when the move fails.
                    CourseDatabase.getInstance(context).getDaoSession().getDraftDao().insertOrReplace(temp);
                    // newId is read from temp after the insert and names both the new folder and
                    // the migrated row.
                    long newId = temp.getId();
                    // If the move fails, the placeholder row is deleted and the local draft row
                    // stays in place.
                    String oldPath = StoragePathUtil.getDraftPath(context, oldId);
                    String newPath = StoragePathUtil.getNamedDraftPath(context, userId, newId);
                    // 移动成功
                    if (FileUtils.moveFolder(oldPath, newPath)) {
                        // 赋予新id
                        unloggedDraft.setId(newId);
                        // 修改资源路径
                        ArrayList<MediaItem> items = MediaItemParseUtil.stringToMediaItemList(unloggedDraft.getEditList());
                        // Only the file name is kept: a media file at <old folder>/a.jpg becomes
                        // <newPath>/a.jpg. Text items have no file and are skipped.
                        for (MediaItem item : items) {
                            if (!item.isText()) {
                                MultiMediaItem multiMediaItem = item.toMultiMediaItem();
                                File sourceFile = new File(multiMediaItem.getUsedPath());
                                File newFile = new File(newPath, sourceFile.getName());
                                multiMediaItem.setUsedPath(newFile.getAbsolutePath());
                            }
                        }
                        unloggedDraft.setEditList(MediaItemParseUtil.mediaItemListToString(items));
                        // 保存到用户草稿数据
                        CourseDatabase.getInstance(context).getDaoSession().getDraftDao().insertOrReplace(unloggedDraft);
                        // 删除旧草稿
                        CourseDatabaseManager.getInstance(context).getDaoSession().getLocalDraftDao().deleteByKey(oldId);
                        // 记录原始草稿的新id
                        if (oldId == originalDraftId) {
                            // Only the draft named by originalDraftId is tracked; other drafts are
                            // migrated without reporting their ids.
                            newDraftId = newId;
                        }
                    } else {
                        // 移动失败，删除占位草稿
                        CourseDatabase.getInstance(context).getDaoSession().getDraftDao().delete(temp);
                    }
                }
            }
        }
    }

    public void setListener(OnDraftMigratedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        if (listener != null) {
            // Any failure is reported as -1, even if some drafts were already moved.
            listener.onDraftMigrated(-1);
        }
    }

    @Override
    public void onSuccess() {
        // 成功后通知更新草稿箱列表数据
        EventBus.getDefault().post(new DraftUpdate(0));
        if (listener != null) {
            // The listener receives -1 when no originalDraftId was given or that draft was not
            // moved.
            listener.onDraftMigrated(newDraftId);
        }
    }
}
