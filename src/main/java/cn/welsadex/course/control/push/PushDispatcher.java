package cn.welsadex.course.control.push;

import android.content.Context;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.control.commodity.SubjectDetailActivity;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.discover.topic.TopicDetailActivity;
import cn.welsadex.course.control.inappactivities.InAppActivitiesActivity;
import cn.welsadex.course.control.update.AppUpdateManager;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgActivityEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgBaseEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgCourseEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgSubjectEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgTopicEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgUpdateApkEntity;

/**
 * Opens what a tapped push notification is about, over the main screen: the course, the in-app activity, the
 * topic or the subject; an update message starts the new version's download. Other messages open the main screen.
 */
public class PushDispatcher {

    public static void handleClick(Context context, PushMsgBaseEntity entity) {
        if (entity instanceof PushMsgUpdateApkEntity) {
            PushMsgUpdateApkEntity update = (PushMsgUpdateApkEntity) entity;
            AppUpdateManager.getInstance(context).startDownload(context, update.getApkUrl(), update.getVersionCode(), false);
            return;
        }
        MainActivity.startMain(context);
        context = MainActivity.starter(context);
        if (entity instanceof PushMsgCourseEntity) {
            CourseDetailActivity.launch(context, ((PushMsgCourseEntity) entity).getCourseId());
        } else if (entity instanceof PushMsgActivityEntity) {
            PushMsgActivityEntity activity = (PushMsgActivityEntity) entity;
            InAppActivitiesActivity.start(context, activity.getTitle(), activity.getId(), activity.getActivityUrl());
        } else if (entity instanceof PushMsgTopicEntity) {
            TopicDetailActivity.start(context, ((PushMsgTopicEntity) entity).getTopicId(), 0);
        } else if (entity instanceof PushMsgSubjectEntity) {
            SubjectDetailActivity.start(context, ((PushMsgSubjectEntity) entity).getSubjectId());
        }
    }
}
