/*
 * Category page with a banner header over a sticky tab strip, a two-page pager of hot and new
 * course lists, and a floating publish button. onCreate reads the intent, builds the views, then
 * requests the category; the callback fills the header and shows the publish button, or shows the
 * failed view on error. Scrolling the sticky layout drives two things: the title bar fades between
 * white and transparent, and the publish button slides away on upward scroll and back on downward
 * scroll. The publish button creates an empty draft and opens the album picker, whose result leads
 * on to the editor.
 */
package cn.welsadex.course.control.discover.category;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import cn.welsadex.course.control.api.CourseApi;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.me.draft.DraftActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.editor.EditActivity;
import cn.welsadex.course.control.publish.gallery.AlbumActivity;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryDetailActivity extends LoadSwipeBackActivity implements FragmentHost {
	private LImageRTextTitle titleBar;
	private ImageView bannerView;
	private TextView descriptionView;
 	private TextView titleView;
	private ScrollableIndicator indicator;
	protected ViewPager viewPager;

	private StickyNavLayout stickyNavLayout;

	private String categoryId;

	/**
	 * Kept so onRetry can reload both lists; set by the pager adapter when it creates them, or by
	 * onFragmentAttached when the framework restores them.
	 */
	private CategoryCourseListFragment hotFragment;
	private CategoryCourseListFragment newFragment;

	private static final String ARG_DEFAULT_TAB = "default_tab";
	/**
	 * Pager page shown first; readIntentArgs keeps it at 0 or 1.
	 */
	private int defaultTab = 0;

	private ImageView publishButton;

	private AnimatorSet showAnimator;
	private AnimatorSet hideAnimator;
	/**
	 * NONE is the start value, so the first scroll in either direction always starts an animation.
	 */
	private enum ScrollState {
        NONE, UP, DOWN
    }
	/**
	 * Last scroll direction seen; the button animates only when it changes, not on every scroll
	 * event.
	 */
	private ScrollState scrollState = ScrollState.NONE;
	/**
	 * Null until the first successful load; a later load that returns null keeps the previous
	 * value.
	 */
	private Category category;

	/**
	 * The source fields are passed through to getCategoryDetail; extras that are absent leave -1
	 * or null.
	 */
	private int opSource = -1;
    private int opSourcePos = -1;
    private String opSourceCourseId;
	private String opSourceCategoryId;
	private int opSourceCategoryPos = -1;

	private int screenWidth;

	/**
	 * Banner height, derived from screenWidth by AspectRatio.scaleBy9x16 and used to size the
	 * banner image request.
	 */
	private int coverHeight;

	/**
	 * Used while the header sits over the banner: the background takes the given color, the back
	 * icon switches and the title text hides.
	 */
	private void setTitleBarColor(int color) {
		titleBar.getTitleBar().setBackgroundColor(color);
		titleBar.getBackView().setImageResource(R.drawable.course_detail_back_selector);
		titleBar.getTitleView().setVisibility(View.INVISIBLE);
	}

	/**
	 * Sends no default tab, so the page opens on tab 0.
	 */
	public static void start(Context context, String categoryId, int opSource, int opSourcePos) {
		Intent intent = new Intent(context, CategoryDetailActivity.class);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("op_source", opSource);
		intent.putExtra("op_source_pos", opSourcePos);
		context.startActivity(intent);
	}

	public static void start(Context context, String categoryId, int defaultTab,
			int opSource, int opSourcePos) {
		Intent intent = new Intent(context, CategoryDetailActivity.class);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra(ARG_DEFAULT_TAB, defaultTab);
		intent.putExtra("op_source", opSource);
		intent.putExtra("op_source_pos", opSourcePos);
		context.startActivity(intent);
	}

	/**
	 * Also forwards the course id the user came from, which readIntentArgs stores in
	 * opSourceCourseId.
	 */
	public static void start(Context context, String categoryId, int opSource, int opSourcePos, String opSourceCourseId) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("categoryId", categoryId);
	    intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_course_id", opSourceCourseId);
        context.startActivity(intent);
    }

	/**
	 * Reverses setTitleBarColor: standard background and back icon, title text visible again.
	 */
	private void restoreTitleBar() {
		titleBar.getTitleBar().setBackgroundColor(getResources().getColor(R.color.bg_title_bar));
		titleBar.getBackView().setImageResource(R.drawable.title_back_image_normal);
		titleBar.getTitleView().setVisibility(View.VISIBLE);
	}

	/**
	 * Cached indicator height; 0 means not yet measured.
	 */
	private int topViewHeight = 0;
	private StickyNavLayout.TopViewStateListener topViewListener = new StickyNavLayout.TopViewStateListener() {
        @Override
        public void onTopViewExpanded() {
            restoreTitleBar();
        }

        @Override
        public void onTopViewScrolled(int scrollY) {
            int indicatorHeight = getIndicatorHeight();
            // Alpha falls linearly as the top view scrolls. With an indicator 100 px high, scrollY
            // 0 gives 255 (opaque white), 40 gives 60 * 255 / 100 = 153, and 100 or more gives 0
            // (transparent); a negative scrollY is capped back to 255 by the min.
            int alphaInt = Math.max(0, indicatorHeight - scrollY);
            alphaInt = Math.min(alphaInt, indicatorHeight) * 255 / indicatorHeight;
            int alpha = Color.argb(alphaInt, 255, 255, 255);
            setTitleBarColor(alpha);
        }
    };

	/**
	 * Reads the indicator height lazily because it is 0 before layout; it keeps asking until a
	 * positive value has been seen, then reuses that value.
	 */
	private int getIndicatorHeight() {
		if (topViewHeight <= 0) {
			topViewHeight = indicator.getHeight();
		}
		return topViewHeight;
	}

	private StickyNavListener stickyNavListener = new StickyNavListener() {
        @Override
        public void onScrollUp() {
            // Scrolling up hides the button and scrolling down shows it; the state check stops
            // repeated events of the same direction from restarting the animation.
            if (scrollState != ScrollState.UP) {
                scrollState = ScrollState.UP;
                hidePublishButton();
            }
        }

        @Override
        public void onScrollDown() {
            if (scrollState != ScrollState.DOWN) {
                scrollState = ScrollState.DOWN;
                showPublishButton();
            }
        }
    };

	/**
	 * Order matters: the title bar starts transparent before the header is known, screenWidth and
	 * coverHeight are computed before updateHeader uses them, and the adapter is attached before
	 * the indicator and setCurrentItem.
	 */
	private void initView() {
		titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
		titleBar.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle(R.string.category);
		setTitleBarColor(getResources().getColor(R.color.transparent));
		bindViews();
		
		stickyNavLayout = (StickyNavLayout) findViewById(R.id.stickynavlayout);
		stickyNavLayout.setStickyNavListener(stickyNavListener);
		setDataView(stickyNavLayout);

		stickyNavLayout.setTopViewStateListener(topViewListener);
		bannerView = (ImageView) findViewById(R.id.topic_detail_banner);
		publishButton = (ImageView) findViewById(R.id.publish);
		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPublish();
			}
		});

		// Measured once here; the banner is requested at the full screen width.
		screenWidth = ScreenUtils2.getScreenWidth((Context) this);
		coverHeight = AspectRatio.scaleBy9x16(screenWidth);

		titleView = (TextView) findViewById(R.id.topic_detail_title);
 
		descriptionView = (TextView) findViewById(R.id.topic_detail_desctiption);

		indicator = (ScrollableIndicator) findViewById(R.id.id_stickynavlayout_indicator);
		viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

		viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager()));

		indicator.setViewPager(viewPager);
		indicator.setTitles(new String[] { getString(R.string.the_hot),
				getString(R.string.the_new) });

		// defaultTab is already 0 or 1 here, because readIntentArgs runs first in onCreate.
		viewPager.setCurrentItem(defaultTab);

		// Called from onCreate the category is still null, so this does nothing; the header is
		// filled once loadCategory returns.
		updateHeader();
	}

	/**
	 * Logged-in users get a draft in the DraftDao table and others one in LocalDraftDao of a
	 * separate database; either way the id read back from the inserted draft is passed to the
	 * album picker.
	 */
	private void openPublish() {
		long id = 0;
		if (AccountManager.getInstance().isLoggedIn()) {
			Draft draft = new Draft();
			CourseDatabase.getInstance(this).getDaoSession().getDraftDao().insertOrReplace(draft);
			id = draft.getId();
		} else {
			Draft draft = new Draft();
			CourseDatabaseManager.getInstance(this).getDaoSession().getLocalDraftDao().insertOrReplace(draft);
			id = draft.getId();
		}
		// The current category title is offered as a preset category; before the category has
		// loaded this is null.
		String[] categories = (category == null ? null : new String[] {category.getTitle()});
		// 1425 is the request code answered in onActivityResult
		AlbumActivity.start(this,
				50, 1425, id, true, 0, categories, null);
		// Reports the publish entry with this category id and source 0.
		Map<String, String> map = new HashMap<String, String>();
		map.put("opSourceCategoryId", categoryId);
		map.put("opSource", Integer.toString(0));
		StatisticApi.getInstance().postStatistic("opPublishUsers", map);
	}

 	/**
 	 * Does nothing until a category is known.
 	 */
 	private void updateHeader() {
        if (category != null) {
            // With a banner URL the title bar stays transparent over the image; without one the
            // banner and title hide and the normal title bar comes back.
            if (!TextUtils.isEmpty(category.getDetailUrl())) {
                bannerView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(category.getTitle());
                setTitleBarColor(getResources().getColor(R.color.transparent));

                ImageLoader.with(this).displaySized(category.getDetailUrl(), bannerView, screenWidth, coverHeight, DisplayOptions.COVER);
            } else {
                bannerView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                restoreTitleBar();
            }

            if (TextUtils.isEmpty(category.getDigest())) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(category.getDigest());
            }


			if (!TextUtils.isEmpty(category.getTitle())) {
				titleBar.setTitle(category.getTitle());
			}

            // Delayed 200 ms so the header's new visibility and text are laid out before the top
            // view height is measured again; with no banner it then scrolls to the layout's top
            // padding.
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

	/**
	 * Exactly two pages: 0 is hot (tab type 0) and 1 is new (tab type 1), both for this category
	 * with source 3.
	 */
	private class CategoryPagerAdapter extends FragmentPagerAdapter {

		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			CategoryCourseListFragment fragment = null;
			if (position == 0) {
				// Created once and kept in the activity's fields, so onRetry and
				// onFragmentAttached refer to the same instances.
				if (hotFragment == null) {
					hotFragment = CategoryCourseListFragment
							.newInstance(categoryId, 3, 0);
				}
				fragment = hotFragment;
			} else if (position == 1) {
				if (newFragment == null) {
					newFragment = CategoryCourseListFragment
							.newInstance(categoryId, 3, 1);
				}
				fragment = newFragment;
			}

			return fragment;
		}
 
		@Override
		public int getCount() {
			return 2;
		}

	}

	/**
	 * Must run before initView, which reads categoryId and defaultTab when building the pager.
	 */
	private void readIntentArgs() {
		Intent intent = getIntent();
		if (intent != null) {
			categoryId = intent.getStringExtra("categoryId");
			defaultTab = intent.getIntExtra(ARG_DEFAULT_TAB, 0);
		    opSource = intent.getIntExtra("op_source", -1);
		    opSourcePos = intent.getIntExtra("op_source_pos", -1);
	        opSourceCourseId = intent.getStringExtra("op_source_course_id");
			opSourceCategoryId = intent.getStringExtra("op_source_category_id");
			opSourceCategoryPos = intent.getIntExtra("op_source_category_pos", -1);
			// Any tab outside the two pages falls back to the hot tab.
			if (defaultTab != 0 && defaultTab != 1) {
				defaultTab = 0;
			}
		}
	}

	private void loadCategory() {
	    // The raw ApiCallback receives an Object, which onSuccess casts to Category.
	    CourseApi.getInstance().getCategoryDetail(
	            categoryId, opSource, opSourceCategoryId, opSourceCategoryPos, opSourcePos, opSourceCourseId,
	            new BaseApi.ApiCallback() {

	        public void onCategoryLoaded(Category category, Object tag) {
	            // A null result keeps the earlier category, but the page still switches to the
	            // data view and shows the publish button.
	            if (category != null) {
	                CategoryDetailActivity.this.category = category;
	            }

	            updateHeader();

	            // 有数据显示数据
	            showDataView();

	            publishButton.setVisibility(View.VISIBLE);
	        }

	        @Override
	        public void onError(Exception e, Object tag) {
	            e.printStackTrace();
	            // On failure the failed view replaces the data and the publish button stays hidden
	            // until a retry succeeds.
	            showFailedView();
	            publishButton.setVisibility(View.GONE);
	        }

	        @Override
	        public void onSuccess(Object result, Object tag) {
	            onCategoryLoaded((Category) result, tag);
	        }
	    }, null);
	}

	/**
	 * Cancels a running hide and animates from the current offset back to 0 over 300 ms, so
	 * turning round midway does not jump; a show that is already running is left alone.
	 */
	private void showPublishButton() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if (showAnimator == null || !showAnimator.isRunning()) {
            showAnimator = new AnimatorSet();
            ObjectAnimator animator = ObjectAnimator.ofFloat(publishButton, "translationY", new float[] {
                    publishButton.getTranslationY(), 0
                    });
            showAnimator.setDuration(300);
            showAnimator.playTogether(animator);
            showAnimator.start();
        }
    }

    /**
     * Slides the button down by its height plus its bottom margin, e.g. 120 px + 30 px = 150 px,
     * over 200 ms, starting from wherever a cancelled show left it.
     */
    private void hidePublishButton() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator == null || !hideAnimator.isRunning()) {
            hideAnimator = new AnimatorSet();
            ObjectAnimator animator = ObjectAnimator.ofFloat(publishButton, "translationY", new float[] {
                    publishButton.getTranslationY(), (float) publishButton.getHeight() +
                        (float) getResources().getDimensionPixelSize(R.dimen.publish_btn_margin_bottom)
                    });
            hideAnimator.setDuration(200);
            hideAnimator.playTogether(animator);
            hideAnimator.start();
        }
    }

	/**
	 * FragmentPagerAdapter reuses fragments it finds by tag without calling getItem, so the fields
	 * are rebound here by the find tag newInstance set: "0" is hot, "1" is new.
	 */
	@Override
	public void onFragmentAttached(Fragment fragment) {
		if (fragment instanceof CategoryCourseListFragment) {
			String tag = ((BaseFragment)fragment).getFindTag();
			if (tag != null) {
				if (tag.equals(String.valueOf(0))) {
					hotFragment = (CategoryCourseListFragment)fragment;
				} else if (tag.equals(String.valueOf(1))) {
					newFragment = (CategoryCourseListFragment)fragment;
				}
			}
		}
	}

	@Override
	protected String getStatisticTag() {
		return CategoryDetailActivity.class.getSimpleName();
	}

	@Override
    protected void onRetry() {
	    super.onRetry();
	    loadCategory();
	    if (hotFragment != null) {
	        hotFragment.onReload();
	    }
	    if (newFragment != null) {
	        newFragment.onReload();
	    }
	}

    @Override
    protected boolean hasFragment() {
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    	// album picker
    	case 1425:
    		if (resultCode == Activity.RESULT_OK) {
    			// Passes the selected media and the draft id on to the editor, along with the
    			// preset categories and topics returned by the picker.
    			ArrayList medias = data.getParcelableArrayListExtra("selected_medias");
    			String[] defaultCategory = data.getStringArrayExtra("default_categorys");
    			String[] defaultTopic = data.getStringArrayExtra("default_topics");
    			EditActivity.start(this, medias, data.getLongExtra("draft_id", 0), defaultCategory, defaultTopic);
    		}
    		break;
    	// editor
    	case 1436:
    		if (resultCode == Activity.RESULT_OK && data != null) {
    			// 0 when the extra is missing.
    			int publishRet = data.getIntExtra("publish_result", 0);
    			// result 3: not uploaded, kept in drafts
    			if (publishRet == 3) {
    				ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(this);
    				builder.setTitle(R.string.tip).setMessage(R.string.upload_no_net)
    				.setPositiveButton(R.string.draft_check);
    				
    				builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
    					
    					@Override
    					public void onPositive(DialogInterface dialog) {
    						DraftActivity.start(CategoryDetailActivity.this);
    					}
    				});
    				
    				builder.build().show();
    			}
    		}
    		break;
    	}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detial);
		// Intent arguments first, then views, then the request, because the request callback
		// writes to the views.
		readIntentArgs();
		initView();
		loadCategory();
		AnalyticsHelper.onEvent(this, "eventID_click_categoryhomepage");
	}
}
