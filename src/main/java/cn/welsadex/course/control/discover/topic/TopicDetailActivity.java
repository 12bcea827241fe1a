/*
 * Shows one topic: a banner with title and digest above a sticky two-tab pager of hot and new
 * courses, plus a floating publish button. The start overloads put a Topic, sometimes holding only
 * an id, and the source fields into the intent. onCreate parses them, builds the views, binds what
 * the intent topic already holds, then fetches the full topic and binds again. Scrolling the
 * sticky layout fades the title bar from transparent to white and slides the publish button out or
 * back. Publishing creates a draft and opens the album picker, and onActivityResult passes the
 * picked media on to the editor.
 */
package cn.welsadex.course.control.discover.topic;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadSwipeBackActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.common.widget.linearlayout.StickyNavLayout;
import cn.welsadex.course.common.widget.linearlayout.StickyNavListener;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.api.TopicApi;
import cn.welsadex.course.control.me.draft.DraftActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.editor.EditActivity;
import cn.welsadex.course.control.publish.gallery.AlbumActivity;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicDetailActivity extends LoadSwipeBackActivity implements
		FragmentHost {

    /**
     * Kept between calls so the opposite animation can cancel it while it runs; hideAnimator plays
     * the same role for the hide direction.
     */
    private AnimatorSet showAnimator;

    private AnimatorSet hideAnimator;

    ScrollableIndicator indicator;

    ViewPager viewPager;

	private LImageRTextTitle titleBar;

	private ImageView bannerView;

	private TextView titleView;

	private TextView descriptionView;

	private StickyNavLayout stickyNavLayout;

	/**
	 * 最热
	 */
	private TopicCourseListFragment hotFragment;

	/**
	 * 最新
	 */
	private TopicCourseListFragment newFragment;

	/**
	 * Screen width in pixels; also the width the banner image is requested at.
	 */
	private int screenWidth;

	/**
	 * Banner height, computed from screenWidth and passed with it to the image loader.
	 */
	private int coverHeight;

	/**
	 * Starts as the intent topic and is replaced by the loaded one when the detail request returns
	 * a non-null topic.
	 */
	private Topic topic;

	private ImageView publishButton;

	/**
	 * Opens with a full Topic; without default_tab the hot tab is shown.
	 */
	public static void start(Context context, Topic topic, int opSource, int opSourcePos) {
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra("topic", topic);
		intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
		context.startActivity(intent);
	}

	/**
	 * Builds a Topic holding only the id, and the rest arrives with loadTopicDetail; no position
	 * is passed, so opSourcePos stays -1.
	 */
	public static void start(Context context, String topicId, int opSource) {
		Intent intent = new Intent(context, TopicDetailActivity.class);
		Topic topic = new Topic();
		topic.setId(topicId);
		intent.putExtra("topic", topic);
		intent.putExtra("op_source", opSource);
		context.startActivity(intent);
    }

	public static void start(Context context, String topicId, int opSource, int opSourcePos) {
		Intent intent = new Intent(context, TopicDetailActivity.class);
		Topic topic = new Topic();
		topic.setId(topicId);
		intent.putExtra("topic", topic);
		intent.putExtra("op_source", opSource);
		intent.putExtra("op_source_pos", opSourcePos);
		context.startActivity(intent);
    }

	/**
	 * The only overload that sets the starting tab; a null context makes it do nothing.
	 */
	public static void start(Context context, String topicId, int defaultTab, int opSource, int opSourcePos) {
		if (context != null) {
            Intent intent = new Intent(context, TopicDetailActivity.class);
            Topic topic = new Topic();
            topic.setId(topicId);
            intent.putExtra("topic", topic);
            intent.putExtra("default_tab", defaultTab);
            intent.putExtra("op_source", opSource);
            intent.putExtra("op_source_pos", opSourcePos);
            context.startActivity(intent);
        }
	}

	/**
	 * Carries the id of the course the user came from, which is sent with the detail request.
	 */
	public static void start(Context context, String topicId, int opSource, String sourceCourseId) {
		Intent intent = new Intent(context, TopicDetailActivity.class);
		Topic topic = new Topic();
		topic.setId(topicId);
		intent.putExtra("topic", topic);
		intent.putExtra("op_source", opSource);
		intent.putExtra("op_source_course_id", sourceCourseId);
		context.startActivity(intent);
	}

	@Override
	protected String getStatisticTag() {
		return "TopicDetailActivity";
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			topic = intent.getParcelableExtra("topic");
			defaultTab = intent.getIntExtra("default_tab", 0);
			// Missing source extras read as -1, or as null for the string ones.
			opSource = intent.getIntExtra("op_source", -1);
            opSourcePos = intent.getIntExtra("op_source_pos", -1);
			opSourceCourseId = intent.getStringExtra("op_source_course_id");
            opSourceCategoryId = intent.getStringExtra("op_source_category_id");
            opSourceCategoryPos = intent.getIntExtra("op_source_category_pos", -1);
			// Any tab value other than 0 or 1 falls back to the hot tab, since the pager has only
			// two pages.
			if (defaultTab != 0 && defaultTab != 1) {
				defaultTab = 0;
			}
		}
	}

	enum ScrollDirection {
		NONE, UP, DOWN
	}

	/**
	 * 设置默认tab，0 最热 或者1 最新，默认0
	 */
	private int defaultTab = 0;

	/**
	 * Last reported scroll direction; NONE until the first scroll, so the first event in either
	 * direction triggers an animation.
	 */
	private ScrollDirection scrollDirection = ScrollDirection.NONE;

    private String opSourceCourseId; // 打开来源课程id

    private String opSourceCategoryId; // 打开来源分类id

	private int opSource = -1; //打开来源
    private int opSourcePos = -1; // 打开来源位置
    private int opSourceCategoryPos = -1; // 打开来源分类位置

    /**
     * Solid title bar with visible title, used when there is no banner or the header is fully
     * expanded.
     */
    private void setTitleBarNormal() {
		titleBar.getTitleBar().setBackgroundColor(
				getResources().getColor(R.color.bg_title_bar));
		titleBar.getBackView().setImageResource(R.drawable.title_back_image_normal);
		titleBar.getTitleView().setVisibility(View.VISIBLE);
	}

	/**
	 * The argument is a full ARGB colour used as the bar background; the title text is hidden and
	 * the alternative back icon is used so the bar can sit over the banner.
	 */
	private void applyTitleBarAlpha(int alpha) {
		titleBar.getTitleBar().setBackgroundColor(alpha);
		titleBar.getBackView().setImageResource(R.drawable.course_detail_back_selector);
		titleBar.getTitleView().setVisibility(View.INVISIBLE);
	}

	private int headerHeight = 0;

	/**
	 * Caches the indicator height only once it is positive, so a call made before layout measures
	 * it again next time.
	 */
	private int getHeaderHeight() {
		if (headerHeight <= 0) {
			headerHeight = indicator.getHeight();
		}
		return headerHeight;
	}

	private StickyNavLayout.TopViewStateListener topViewStateListener = new StickyNavLayout.TopViewStateListener() {
		@Override
		public void onTopViewExpanded() {
			setTitleBarNormal();
		}

		@Override
		public void onTopViewScrolled(int top) {
			// Clamps the distance to 0 through the header height and maps it to an alpha of 0 to
			// 255 on white. With a 120 px header and top 30, the distance is 90 and alpha is
			// 255*90/120 = 191. Top 120 or more gives a transparent bar, and top 0 or less an
			// opaque one.
			int dis = Math.min(Math.max(0, getHeaderHeight() - top), getHeaderHeight());
			int alpha = 255 * dis / getHeaderHeight();
			int color = Color.argb(alpha, 255, 255, 255);
			applyTitleBarAlpha(color);
		}
	};

	private StickyNavListener stickyNavListener = new StickyNavListener() {

		@Override
		public void onScrollUp() {
			// The direction state makes the button animate only when the direction changes, not on
			// every scroll event.
			if (scrollDirection != ScrollDirection.UP) {
				scrollDirection = ScrollDirection.UP;
				hidePublishButton();
			}
		}


		@Override
		public void onScrollDown() {
			if (scrollDirection != ScrollDirection.DOWN) {
				scrollDirection = ScrollDirection.DOWN;
				showPublishButton();
			}
		}

	};

	private void initViews() {
		titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
		titleBar.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.setTitle(R.string.topic);

		// Starts transparent; bindTopicDetail switches to the solid bar when there is no banner.
		applyTitleBarAlpha(getResources().getColor(R.color.transparent));

		bindViews();

		stickyNavLayout = (StickyNavLayout) findViewById(R.id.stickynavlayout);
		stickyNavLayout.setStickyNavListener(stickyNavListener);
		stickyNavLayout.setTopViewStateListener(topViewStateListener);
        setDataView(stickyNavLayout);

		publishButton = (ImageView) findViewById(R.id.publish);
		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publishTopic();
			}
		});

		bannerView = (ImageView) findViewById(R.id.topic_detail_banner);
		screenWidth = ScreenUtils2.getScreenWidth((Context) this);
		// The height is computed from the screen width, so the banner scales with the display.
		coverHeight = AspectRatio.scaleBy8x19(screenWidth);

		titleView = (TextView) findViewById(R.id.topic_detail_title);
		descriptionView = (TextView) findViewById(R.id.topic_detail_desctiption);

        indicator = (ScrollableIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // defaultTab must already be parsed before the current item is chosen, which onCreate
        // ensures by calling parseIntent first.
        viewPager.setAdapter(new TopicPagerAdapter(getSupportFragmentManager()));
        indicator.setViewPager(viewPager);
        indicator.setTitles(new String[] {
                getString(R.string.the_hot),
                getString(R.string.the_new)
        });
        viewPager.setCurrentItem(defaultTab);

        // Binds the intent topic at once, so a topic passed in full shows before the detail
        // request returns.
        bindTopicDetail();
	}

	private void publishTopic() {
        long draftId;
        // Logged-in users get a draft row through CourseDatabase's DraftDao and guests one through
        // CourseDatabaseManager's LocalDraftDao; in both cases the id is read after the insert, so
        // the picker and later the editor refer to the stored draft.
        boolean isLoggedIn = AccountManager.getInstance().isLoggedIn();
        if (isLoggedIn) {
            Draft draft = new Draft();
            CourseDatabase.getInstance(this).getDaoSession().getDraftDao().insertOrReplace(draft);
            draftId = draft.getId();
        } else {
            Draft draft = new Draft();
            CourseDatabaseManager.getInstance(this).getDaoSession().getLocalDraftDao().insertOrReplace(draft);
            draftId = draft.getId();
        }

        // 1425 is the request code handled in onActivityResult
        AlbumActivity.start(this, 50, 1425, draftId, true
            , 0, null, topic == null ? null : new String[]{topic.getTitle()});

        // Records a publish action for this topic under the "opPublishUsers" statistic.
        Map<String, String> params = new HashMap<>();
        params.put("opSourceTopicId", topic.getId());
        params.put("opSource", Integer.toString(0));
        StatisticApi.getInstance().postStatistic("opPublishUsers", params);
	}

	/**
	 * Can be called repeatedly: each call resets visibility from the current topic, so the call
	 * after loading corrects what the first call showed.
	 */
	private void bindTopicDetail() {
		if (topic != null) {
			// A banner exists only when the topic has a detail URL; then the transparent bar lies
			// over the image. Otherwise banner and title are hidden and the solid bar is used.
			if (!TextUtils.isEmpty(topic.getDetailUrl())) {
				bannerView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(topic.getTitle());
				applyTitleBarAlpha(getResources().getColor(R.color.transparent));

				ImageLoader.with(this).displaySized(
                        topic.getDetailUrl(), bannerView, screenWidth
                        , coverHeight, DisplayOptions.BANNER);
			} else {
				bannerView.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				setTitleBarNormal();
			}
			// An empty title keeps the generic topic title set in initViews.
			if (!TextUtils.isEmpty(topic.getTitle())) {
				titleBar.setTitle(topic.getTitle());
			}
			if (TextUtils.isEmpty(topic.getDigest())) {
				descriptionView.setVisibility(View.GONE);
			} else {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(topic.getDigest());
			}

			// Waits 200 ms so the visibility and text changes above are laid out before the top
			// view height is measured again. Without a banner, the layout is also scrolled to its
			// top padding offset.
			stickyNavLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					stickyNavLayout.updateTopViewHeight();
					if (bannerView.getVisibility() == View.GONE) {
						stickyNavLayout.scrollTo(0, stickyNavLayout.getTopPadding());
					}
				}
			}, 200);
		}
	}

	private void loadTopicDetail() {
		if (topic != null) {
			// On success the loaded topic replaces the current one unless it is null, the page is
			// rebound and the publish button shown. On failure the failed view is shown and the
			// button hidden.
			TopicApi.getInstance().loadTopicDetail(topic.getId(), opSource
                    , opSourceCategoryId, opSourceCategoryPos, opSourcePos, opSourceCourseId, new BaseApi.ApiCallback() {

                        public void onTopicLoaded(Topic topicLoaded, Object
                            callBackObject) { if (topicLoaded != null) {
                                topic = topicLoaded;
                            }
                            bindTopicDetail();
                            showDataView();
                            publishButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e, Object callBackObject) {
                            e.printStackTrace();
                            showFailedView();
                            publishButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(Object result, Object callBackObject) {
                            // Casts the untyped result and reuses onTopicLoaded.
                            onTopicLoaded((Topic) result, callBackObject);
                        }
                    }, null);
		}
	}

	@Override
	protected void onRetry() {
		super.onRetry();
		// Retry reloads the header and each course tab that already exists.
		loadTopicDetail();
		if (hotFragment != null) {
			hotFragment.onReload();
		}
		if (newFragment != null) {
			newFragment.onReload();
		}
	}

	private void showPublishButton() {
		// Cancels a running hide, then slides from the current offset back to 0 over 300 ms.
		// Starting from the current translation lets an interrupted hide reverse smoothly, and a
		// show already running is left alone.
		if (hideAnimator != null && hideAnimator.isRunning()) {
			hideAnimator.cancel();
		}
		if (showAnimator == null || !showAnimator.isRunning()) {
			showAnimator = new AnimatorSet();
			ObjectAnimator translate = ObjectAnimator.ofFloat(publishButton,
					"translationY",
					publishButton.getTranslationY(),
					0);

			showAnimator.setDuration(300);
			showAnimator.playTogether(translate);
			showAnimator.start();
		}

	}

	private void hidePublishButton() {
		// Slides the button down by its height plus its bottom margin, which moves it fully below
		// its resting place, over 200 ms. A running show is cancelled first, and a running hide is
		// not restarted.
		if (showAnimator != null && showAnimator.isRunning()) {
			showAnimator.cancel();
		}
		if (hideAnimator == null || !hideAnimator.isRunning()) {
			hideAnimator = new AnimatorSet();
			ObjectAnimator translate = ObjectAnimator.ofFloat(publishButton,
					"translationY",
					publishButton.getTranslationY(),
                publishButton.getHeight() + getResources()
                    .getDimensionPixelSize(R.dimen.publish_btn_margin_bottom));

			hideAnimator.setDuration(200);
			hideAnimator.playTogether(translate);
			hideAnimator.start();
		}

	}

	/**************************************************************************************
	 * VIEWPAGER ADAPTER
	 */
	private class TopicPagerAdapter extends FragmentPagerAdapter {

		TopicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Two pages, hot at 0 and new at 1, matching the indicator titles.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is created once and cached in the activity fields, with opSource 2 and
			// its tab type, which also becomes its find tag; topic must be non-null here.
			Fragment fragment = null;
            if (position == 0) {
                if (hotFragment == null) {
                    hotFragment = TopicCourseListFragment.newInstance(topic.getId(),
                            2, 0);
                }
                fragment = hotFragment;
            } else if (position == 1) {
                if (newFragment == null) {
                    newFragment = TopicCourseListFragment.newInstance(topic.getId(),
                            2, 1);
                }
                fragment = newFragment;
            }


			return fragment;
		}
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {
		// FragmentPagerAdapter asks for an item only when the manager holds no fragment for that
		// page. Fragments restored after recreation skip getItem and are caught here so onRetry
		// can still reach them.
		if (fragment instanceof TopicCourseListFragment) {
			String tag = ((BaseFragment) fragment).getFindTag();
			if (tag != null) {
				// Tags "0" and "1" come from the tab types given to newInstance.
				if (tag.equals(String.valueOf(0))) {
					hotFragment = (TopicCourseListFragment) fragment;
				} else if (tag.equals(String.valueOf(1))) {
					newFragment = (TopicCourseListFragment) fragment;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1425: media picked for a new post, 1436: result of publishing
		if (requestCode == 1425) {
			// The picker returns media, preselected categories and topics, and the draft id, all
			// passed on to the editor; draft_id defaults to 0 when absent.
			if (resultCode == RESULT_OK) {
				final ArrayList selectedMedias = data.getParcelableArrayListExtra
					("selected_medias");
				final String[] selectedCategoryIds = data
						.getStringArrayExtra("default_categorys");
				final String[] selectedTitleItems = data
						.getStringArrayExtra("default_topics");
				final long draftId = data.getLongExtra("draft_id", 0);
				EditActivity.start(this, selectedMedias, draftId, selectedCategoryIds,
						selectedTitleItems);
			}
		} else if (requestCode == 1436) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Only a publish_result of 3 gets a response: a tip dialog whose positive
					// button opens the draft list.
					int result = data.getIntExtra("publish_result", 0);
					if (3 == result) {
						final ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(this);
						builder.setTitle(R.string.tip).setMessage(R.string.upload_no_net).setPositiveButton(R.string.draft_check);
                        builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {

							@Override
							public void onPositive(DialogInterface dialog) {
								DraftActivity.start(TopicDetailActivity.this);
							}
                        });
						builder.build().show();

					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_topic_detial);
		// parseIntent must run before initViews, which reads defaultTab and topic; the detail
		// request comes last so its callback finds the views in place.
		parseIntent();
		initViews();
		loadTopicDetail();
		AnalyticsHelper.onEvent(this, "eventID_click_Topichomepage");
	}
}
