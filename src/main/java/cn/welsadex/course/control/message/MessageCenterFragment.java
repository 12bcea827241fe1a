package cn.welsadex.course.control.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.MessageApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.message.comment.CommentActivity;
import cn.welsadex.course.control.message.likefavorite.LikeFavoriteActivity;
import cn.welsadex.course.control.message.notification.NotificationActivity;
import cn.welsadex.course.control.push.UnreadCountStorage;
import de.greenrobot.event.EventBus;
import io.rong.imkit.fragment.ConversationListFragment;

/**
 * The message center's page: entries to comments, likes and favorites, and notifications, each with the unread
 * count stored for the signed-in user (asked of the server each time the page shows), above the chat list.
 */
public class MessageCenterFragment extends BaseFragment implements View.OnClickListener {
    private TextView commentCount;
    private TextView likeFavoriteCount;
    private TextView notificationCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_message_center, container, false);
        view.findViewById(R.id.message_center_comment).setOnClickListener(this);
        view.findViewById(R.id.message_center_like_favorite).setOnClickListener(this);
        view.findViewById(R.id.message_center_notification).setOnClickListener(this);
        commentCount = (TextView) view.findViewById(R.id.message_center_comment_count);
        likeFavoriteCount = (TextView) view.findViewById(R.id.message_center_like_favorite_count);
        notificationCount = (TextView) view.findViewById(R.id.message_center_notification_count);
        if (getChildFragmentManager().findFragmentById(R.id.message_center_conversations) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.message_center_conversations, new ConversationListFragment()).commit();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showCounts();
        MessageApi.getInstance().syncUnreadCount();
    }

    /** Posted by MessageApi.syncUnreadCount once it has stored the server's counts. */
    public void onEventMainThread(Events.ClickEvent event) {
        showCounts();
    }

    private void showCounts() {
        String userId = AccountManager.getInstance().getUserId();
        showCount(commentCount, UnreadCountStorage.getCommentCount(getActivity(), userId));
        showCount(likeFavoriteCount, UnreadCountStorage.getLikeCollectionCount(getActivity(), userId));
        showCount(notificationCount, UnreadCountStorage.getNotifyCount(getActivity(), userId));
    }

    private static void showCount(TextView view, int count) {
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_center_comment) {
            CommentActivity.start(getActivity());
        } else if (v.getId() == R.id.message_center_like_favorite) {
            LikeFavoriteActivity.start(getActivity());
        } else if (v.getId() == R.id.message_center_notification) {
            NotificationActivity.start(getActivity());
        }
    }

    @Override
    public String getPageName() {
        return "MessageCenterFragment";
    }
}
