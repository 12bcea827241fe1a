/*
 * Background job that sends one comment through SendCommentHelper as the logged-in user and
 * reports the outcome over EventBus. It returns at once when no one is logged in, and otherwise
 * pauses about one second before sending. Each result callback checks login again and drops the
 * result if the user has logged out in the meantime.
 */
package cn.welsadex.course.control.sendcomment.task;

import android.content.Context;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.c.events.CommentFailure;
import cn.welsadex.course.control.c.events.CommentSendEvent;
import cn.welsadex.course.control.sendcomment.SendCommentHelper;
import cn.welsadex.course.domain.entity.comment.DBComment;
import de.greenrobot.event.EventBus;

public class SendCommentTask extends BaseTask {
    private Context context;
    private DBComment comment;

    public SendCommentTask(Context context, DBComment comment) {
        this.context = context;
        this.comment = comment;
    }

    @Override public void onError(Exception e) {

    }

    @Override public void onSuccess() {

    }

    @Override public void runInBackground() throws Throwable {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        try {
            // An interrupted sleep is only logged, and the send still goes ahead.
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SendCommentHelper helper = new SendCommentHelper(context, comment, AccountManager.getInstance().getUserId(),
            AccountManager.getInstance().getToken());
        helper.start(new SendCommentHelper.CommentSendCallback() {
            @Override public void onCancelled(long commentId) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    return;
                }
            }

            // Marks the comment state 1 and posts a FAILED send event carrying it, then a
            // CommentFailure with the comment type, id and reason.
            @Override public void onFailed(long commentId, Exception e, DBComment.FAILED_REASON reason) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    return;
                }

                e.printStackTrace();
                CommentSendEvent evt = new CommentSendEvent(CommentSendEvent.SendStatus.FAILED);
                comment.setState(1);
                evt.setComment(comment);
                EventBus.getDefault().post(evt);//通知失败
                CommentFailure failure = new CommentFailure(comment.getType(), commentId, reason);
                EventBus.getDefault().post(failure);
            }

            // Marks state 2 and posts a SUCCESS event whose content is the server id. Type 0
            // comments also post a ChangeRecord ADD for the course, and type 2 a ChangeHolder ADD
            // for the discussion; other types post nothing more.
            @Override public void onSucceeded(long commentId, String serverId) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    return;
                }

                CommentSendEvent evt = new CommentSendEvent(CommentSendEvent.SendStatus.SUCCESS);
                comment.setState(2);
                evt.setComment(comment);
                evt.setContent(serverId);
                EventBus.getDefault().post(evt);//通知成功
                if (comment.getType() == 0) {
                    Events.ChangeRecord changeRecord =
                        new Events.ChangeRecord(comment.getCourseId(), Events.ChangeRecord.ChangeAction.ADD);
                    EventBus.getDefault().post(changeRecord);
                } else if (comment.getType() == 2) {
                    Events.ChangeHolder changeHolder =
                        new Events.ChangeHolder(comment.getDiscussionId(), Events.ChangeHolder.ChangeType.ADD);
                    EventBus.getDefault().post(changeHolder);
                }
            }
        });
    }
}
