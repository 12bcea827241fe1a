package cn.welsadex.course.control.moment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.common.widget.badge.BadgeView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRImageTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MomentApi;
import cn.welsadex.course.control.events.CommentEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.c.events.CommentSendEvent;
import cn.welsadex.course.control.im.IMHelper;
import cn.welsadex.course.control.message.MessageCenterActivity;
import cn.welsadex.course.control.push.UnreadCountStorage;
import cn.welsadex.course.domain.dao.moment.MomentPageParser;
import cn.welsadex.course.domain.entity.moment.Moment;
import cn.welsadex.course.domain.entity.moment.MomentPage;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import org.json.JSONObject;

public class MomentFragment extends StateViewFragment implements View.OnClickListener, XListView.OnXListViewListener {

  private LImageRImageTitle titleBar;
  private BadgeView messengerBadge;
  private View messengerRedPoint;

  private XListView listView;
  private MomentAdapter adapter;

  private MomentPage momentPage;

  private void requestMoments(float lastXPos) {
    MomentApi.getInstance().getUserMoment(
        new BaseApi.ApiCallback() {

          public void handleSuccess(JSONObject json, Object tag) {
            if (getActivity() == null) {
              return;
            }

            momentPage = MomentPageParser.parseMomentPage(json.toString(), false);
            MomentCache.saveMomentPage(getActivity(), json);

            listView.stopRefresh();
            refreshAdapter();
          }

          @Override
          public void onError(Exception e, Object tag) {
            if (getActivity() == null) {
              return;
            }

            e.printStackTrace();
            float lastXPos = (Float) tag;
            listView.stopRefresh();
            if (lastXPos == 0.1F && momentPage == null) {
              showFailed();

            } else {
              ToastUtil.showLongToast(getActivity(), R.string.http_error);
            }

          }

          @Override
          public void onSuccess(Object result, Object tag) {
            handleSuccess((JSONObject) result, tag);
          }
        }, lastXPos);
  }

  private void initViews2(View view) {
    titleBar = (LImageRImageTitle) view.findViewById(R.id.title_bar);
    messengerBadge = (BadgeView) view.findViewById(R.id.moment_messenger_num);
    messengerRedPoint = view.findViewById(R.id.moment_messenger_red_point_view);

    listView = (XListView) view.findViewById(R.id.listview);

    initViews(view);

    setContentView(listView);

    titleBar.getNextView().setOnClickListener(DebouncedClickListener.wrapListener(this));

    listView.setPullRefreshEnable(true);
    listView.setPullLoadEnable(false);
    listView.setXListViewListener(this);

    adapter = new MomentAdapter(getActivity());
    listView.setAdapter(adapter);

    updateMessageBadge();
  }

  private void refreshAdapter() {
    adapter.setPage(momentPage);
    adapter.notifyDataSetChanged();
  }

  private void updateMessageBadge() {
    if (getActivity() == null) {
      return;
    }

    if (!AccountManager.getInstance().isLoggedIn()) {
      messengerBadge.setVisibility(View.GONE);
      messengerRedPoint.setVisibility(View.GONE);
      return;
    }

    int commentCount = UnreadCountStorage.getCommentCount(getActivity(), AccountManager.getInstance().getUserId());
    int likeCount = UnreadCountStorage.getLikeCollectionCount(getActivity(), AccountManager.getInstance().getUserId());
    int notifyCount = UnreadCountStorage.getNotifyCount(getActivity(), AccountManager.getInstance().getUserId());

    int imTotalCount = RongIM.getInstance() != null && IMHelper.getInstance(getActivity()).isConnected()
        ? RongIM.getInstance().getTotalUnreadCount()
        : 0;
    int totalCount = commentCount + likeCount + imTotalCount;
    if (totalCount > 0) {
      messengerRedPoint.setVisibility(View.GONE);
      messengerBadge.setVisibility(View.VISIBLE);
      messengerBadge.setText(FileSizeUtil.clampPercent(totalCount));
    } else {
      messengerBadge.setVisibility(View.GONE);
      if (notifyCount > 0) {
        messengerRedPoint.setVisibility(View.VISIBLE);
      } else {
        messengerRedPoint.setVisibility(View.GONE);
      }
    }
  }

  private void reloadMoments() {
    MomentCache.clearMomentPage(getActivity());
    momentPage = null;
    if (adapter != null) {
      refreshAdapter();

      showContent();
      listView.startRefresh();
      requestMoments(0.1F);
    }

  }

  @Override
  public void onLoadMore() {
  }

  @Override
  public void onRefresh() {
    requestMoments(0.2F);
  }

  @Override
  public String getPageName() {
    return "MomentFragment";
  }

  @Override
  protected void onReload() {
    if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
      showContent();
      listView.startRefresh();
      requestMoments(0.1F);
    }
  }

  public void onPageHidden() {
  }

  @Override
  public void onClick(View view) {
    if (view == titleBar.getNextView()) {
      if (AccountManager.getInstance().isLoggedIn()) {
        MessageCenterActivity.start(getActivity());
      } else {
        LoginActivity.start((Context) getActivity());
      }
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getActivity() == null) {
      return super.onCreateView(inflater, container, savedInstanceState);

    } else {
      super.onCreateView(inflater, container, savedInstanceState);

      Logger.debug("MomentFragment", "onCreate view");
      View view = inflater.inflate(R.layout.main_fragment_tab_moment, container, false);

      initViews2(view);
      showContent();
      momentPage = MomentCache.getMomentPage(getActivity());
      refreshAdapter();

      listView.startRefresh();
      requestMoments(0.1F);

      return view;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  public void onEvent(CommentEvent event) {
    if (getActivity() == null
        || !AccountManager.getInstance().isLoggedIn()
        || adapter == null
        || momentPage == null
        || momentPage.isUserMomentsEmpty()) {
      return;
    }

    for (Moment moment : momentPage.getUserMoments()) {
      if (moment.get_id().equals(event.getMomentId())) {
        int num = MomentCache.getDiscussNum(getActivity(), AccountManager.getInstance().getUserId(),
            moment.get_id());
        if (num >= 0) {
          MomentCache.setDiscussNum(getActivity(), AccountManager.getInstance().getUserId(), moment.get_id(),
              Math.max(0, num - 1));
        }

        moment.setDiscussionNo(Math.max(0, moment.getDiscussionNo() - 1));

        adapter.notifyDataSetChanged();
        break;
      }
    }
  }

  public void onEvent(Events.LabeledIndex event) {
    if (event == null || getActivity() == null) {
      return;
    }

    reloadMoments();
  }

  public void onEvent(Events.NamedPosition event) {
    if (event == null || getActivity() == null) {
      return;
    }

    reloadMoments();
  }

  public void onEvent(Events.KeyHolder event) {
    if (event == null || getActivity() == null || adapter == null) {
      return;
    }

    if (AccountManager.getInstance().isLoggedIn()) {
      adapter.clearNewCount(event.getKey());
    }
  }

  public void onEvent(UserEvent event) {
    if (event == null || getActivity() == null) {
      return;
    }

    updateMessageBadge();
    reloadMoments();
  }

  public void onEvent(UserChangeEvent event) {
    if (event == null || getActivity() == null) {
      return;
    }

    updateMessageBadge();
    reloadMoments();
  }

  public void onEventMainThread(CommentSendEvent event) {
    if (getActivity() == null
        || event.getComment().getType() != 1
        || !AccountManager.getInstance().isLoggedIn()
        || adapter == null
        || momentPage == null
        || event.getStatus() != CommentSendEvent.SendStatus.SUCCESS
        || momentPage.isUserMomentsEmpty()) {
      return;
    }

    for (Moment moment : momentPage.getUserMoments()) {
      if (moment.get_id().equals(event.getComment().getMomentId())) {
        int num = MomentCache.getDiscussNum(getActivity(), AccountManager.getInstance().getUserId(),
            moment.get_id());
        if (num >= 0) {
          MomentCache.setDiscussNum(getActivity(), AccountManager.getInstance().getUserId(), moment.get_id(),
              num + 1);
        }

        moment.setDiscussionNo(moment.getDiscussionNo() + 1);

        adapter.notifyDataSetChanged();
        break;
      }
    }
  }

  public void onEventMainThread(Events.ClickEvent event) {
    if (event == null || getActivity() == null) {
      return;
    }

    updateMessageBadge();
  }

  public void onEventMainThread(Events.FailureEvent event) {
    if (event == null || getActivity() == null) {
      return;
    }

    updateMessageBadge();
  }

  public void onEventMainThread(Events.StartEvent event) {
    if (event == null || getActivity() == null) {
      return;
    }

    updateMessageBadge();
  }

  @Override
  public void onResume() {
    super.onResume();

    updateMessageBadge();
  }

}
