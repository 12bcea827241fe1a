/*
 * Shows one user's homepage feed of course items in a pull-to-refresh list. It starts from courses
 * passed in the arguments and pages further ones from the friend API, 20 at a time. An allowed
 * flag decides whether the feed may be shown; when it is false, the passed courses are dropped and
 * a forbidden hint is shown instead of the empty hint. updateArguments lets the host swap in a new
 * user, course list and flag on a live fragment. EventBus events for course and repost removal,
 * comments, likes, reposts and follows are forwarded to the adapter so rows update in place.
 */
package cn.welsadex.course.control.personal.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.course.CourseListAdapter;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.events.CourseItemEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.statistics.ViewMarginUtils;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页->Homapage(Feed)
 */
public class PersonalFeedFragment extends BaseFragment implements XListView.OnXListViewListener {
    private XListView listView;
    private CourseListAdapter adapter;
    private List<CourseItem> courses = null;
    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    private String userId;
    private BaseUser user;
    /**
     * Set from the is_allow argument and overwritten by each successful load.
     */
    private boolean allowed;

    public static PersonalFeedFragment newInstance(String userId, ArrayList<CourseItem> courses, BaseUser user, boolean isAllow) {
        PersonalFeedFragment fragment = new PersonalFeedFragment();
        Bundle args = new Bundle();
        args.putString("userid", userId);
        args.putParcelable("user", user);
        args.putParcelableArrayList("courses", courses);
        args.putBoolean("is_allow", isAllow);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The request types are the floats 0.2f for refresh and 0.3f for load more, compared with ==
     * against the same literals.
     */
    private BaseApi.ApiCallback<ArrayList<CourseItem>> callback = new BaseApi.ApiCallback<ArrayList<CourseItem>>() {
        @Override
        public void onSuccess(ArrayList<CourseItem> response, Object tag) {
            onCoursesLoaded(response, tag);
        }

        @Override
        public void onError(Exception e, Object tag) {
            e.printStackTrace();
            float tagType = (Float) tag;
            // Any failure stops the refresh header, and only load more also marks its footer
            // failed. The held courses are left untouched.
            listView.stopRefresh();
            if (tagType == 0.3f) {
                listView.showLoadMoreFailed();
            }
        }

        // The tag holds the request type and whether the feed may be shown.
        public void onCoursesLoaded(ArrayList<CourseItem> response, Object tag) {
            Object[] objects = (Object[]) tag;
            float tagType = (Float) objects[0];
            allowed = (Boolean) objects[1];
            // Every loaded item is given the profile's user from the arguments as its author.
            for (CourseItem item : response) {
                item.setAuthor(user);
            }
            if (courses == null) {
                courses = new ArrayList<CourseItem>();
            }
            Logger.debug("FeedFragment", " onSuccess" + tagType);
            // Refresh replaces the held courses; load more appends.
            if (tagType == 0.2f) {
                courses.clear();
            }
            courses.addAll(response);

            if (tagType == 0.3f) {
                listView.stopLoadMore();
            } else if (tagType == 0.2f) {
                listView.stopRefresh();
            }
            Logger.debug("FeedFragment", " setPullLoadEnable " + (response.size() == 20));
            // Load more stays on only after a page of exactly 20.
            listView.setPullLoadEnable(response.size() == 20);
            showCourses(courses);
        }

    };

    /**
     * Refresh always starts at 0, and load more starts after the held courses. Example: 20 held
     * means load more asks for 20 to 40.
     */
    private void loadCourses(float type) {

        int start = 0;
        if (courses != null && type != 0.2f) {
            start = courses.size();
        }
        int end = start + 20;
        String userId = null;
        if (isLoggedIn()) {
            userId = AccountManager.getInstance().getUserId();
        }
        // The viewer's id is sent only when logged in; this.userId is the profile owner. The type
        // is passed as the request tag.
        FriendApi.getInstance().loadFeeds(userId, start, end, this.userId, callback, Float.valueOf(type));
    }

    private void showCourses(List<CourseItem> courses) {
        adapter.setItems(courses);
        adapter.notifyDataSetChanged();
        // The hint is hidden only for an allowed, non-empty feed. An allowed but empty feed shows
        // the empty text. A disallowed feed shows the forbidden text even when courses are held.
        if (allowed && courses != null && !courses.isEmpty()) {
            hideEmptyHint();
        } else {
            showEmptyHint(allowed);
        }
    }

    private void showEmptyHint(boolean show) {
        if (show) {
            emptyImageView.setImageResource(R.drawable.icon_smile);
            emptyTextView.setText(R.string.homepage_empty_hint);
        } else {
            emptyImageView.setImageResource(R.drawable.homepage_forbidden);
            emptyTextView.setText(R.string.homepage_forbidden_hint);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the fields from the arguments. The courses list is cleared and reused, and is
     * refilled from the bundle only when allowed. A disallowed feed therefore starts empty even if
     * courses were passed.
     */
    private void readFindTag() {
        Bundle bundle = getArguments();
        userId = bundle.getString("userid");
        user = (BaseUser) bundle.getParcelable("user");
        allowed = bundle.getBoolean("is_allow");
        if (courses != null) {
            courses.clear();
        } else {
            courses = new ArrayList<CourseItem>();
        }
        if (allowed) {
            ArrayList<CourseItem> coursesRead = bundle.getParcelableArrayList("courses");
            if (coursesRead != null) {
                courses.addAll(coursesRead);
            }

        }
    }

    /**
     * The hint is a list header that stays hidden until showCourses decides. Its top margin comes
     * from personal_page_no_content_margin_top.
     */
    private void addEmptyHeader() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_homepage_no_content_hint, listView, false);
        emptyView = v.findViewById(R.id.no_content_hint_view);
        emptyImageView = (ImageView) v.findViewById(R.id.no_content_hint_imageview);
        emptyTextView = (TextView) v.findViewById(R.id.no_content_hint_textview);
        ViewMarginUtils.setMargins(emptyView, 0, getResources().getDimensionPixelSize(
                R.dimen.personal_page_no_content_margin_top), 0, 0);
        listView.addHeaderView(v);
        emptyView.setVisibility(View.GONE);
    }

    private void hideEmptyHint() {
        emptyView.setVisibility(View.GONE);
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * Writes the new values into the existing argument bundle; with no bundle, nothing changes.
     * With a live view, it re-reads the values, enables load more when 20 or more courses are
     * held, redraws and scrolls to the top. Without a view, only the bundle changes until
     * readFindTag next runs.
     */
    public void updateArguments(String userId, ArrayList<CourseItem> courses, BaseUser user, boolean allowed) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString("userid", userId);
            bundle.putParcelable("user", user);
            bundle.putParcelableArrayList("courses", courses);
            bundle.putBoolean("is_allow", allowed);
            if (viewCreated) {
                readFindTag();
                listView.setPullLoadEnable(this.courses.size() >= 20);
                showCourses(this.courses);
                listView.setSelection(0);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadCourses(0.2f);
    }

    @Override
    public String getPageName() {
        return "FeedFragment";
    }

    @Override
    public void onLoadMore() {
        loadCourses(0.3f);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        readFindTag();
        Logger.debug("FeedFragment", " onAttach to activity");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered from onCreate until onDestroy, so events can arrive while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity, the base class's view is returned and no list is built, leaving
        // listView and adapter null.
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.debug("FeedFragment", " onCreate view ");
        View rootView = inflater.inflate(R.layout.fragment_personal_page_feed, container, false);
        listView = (XListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        addEmptyHeader();
        adapter = new CourseListAdapter(getActivity(), 8);
        adapter.setSourceId(userId);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Load more starts enabled when the passed courses fill at least one page of 20.
        listView.setPullLoadEnable(courses == null ? false : (this.courses.size() >= 20));
        listView.setPullRefreshEnable(true);
        showCourses(courses);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(CourseEvent event) {
        if (event == null) {
            return;
        }

        if (event.getCourse() != null) {
            if (adapter != null) {
                // The removed course is dropped from the adapter by its id; the repost handler
                // below does the same for reposts.
                adapter.removeOwnCourse(event.getCourse().getId());
            }
        }
    }

    public void onEvent(CourseItemEvent event) {
        if (event == null) {
            return;
        }
        if (event.getCourseItem() != null) {
            if (adapter != null) {
                adapter.removeRepost(event.getCourseItem().getId());
            }
        }
    }

    public void onEvent(Events.ChangeRecord event) {
        if (event == null) {
            return;
        }

        if (adapter != null) {
            adapter.updateCommentCount(event);
        }
    }

    /**
     * Like, repost-count and follow updates below are applied only while someone is logged in.
     */
    public void onEvent(Events.ReactionHolder event) {
        if (event == null) {
            return;
        }
        if (!isLoggedIn()) {
            return;
        }
        adapter.updateLikeState(event);
    }

    public void onEvent(Events.TitleHolder event) {
        if (event == null) {
            return;
        }
        if (!isLoggedIn()) {
            return;
        }
        adapter.updateRepostCount(event);
    }

    public void onEvent(SyncEvent event) {
        if (event == null) {
            return;
        }
        if (!isLoggedIn()) {
            return;
        }
        adapter.updateFollowState(event);
    }


}
