/*
 * Full-screen pager over a list of media items that lets the user browse them and, when selection
 * is enabled, pick or unpick them. One of the three static start methods packs the list, the
 * selected paths and the options into the intent. readIntentData unpacks them in onCreate and
 * falls back to cachedMediaItems; if no list is found, the activity finishes at once.
 * selectedItems keeps the selection order, which drives the toggle number, the Next button and the
 * max-count check. Changes go out on the EventBus as SelectionEvent and Events.FlagHolder, while
 * Events.ErrorEvent and MediaSavedEvent come in to toggle the bars or insert a newly saved video.
 */
package cn.welsadex.course.control.publish.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.animation.Rotate3dAnimation;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.viewpager.ExtendedViewPager;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.MediaSavedEvent;
import cn.welsadex.course.control.events.SelectionEvent;
import cn.welsadex.course.control.publish.video.VideoTrimActivity;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MultiMediaItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.ViewAnimationHelper;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPreviewActivity extends BaseActivity implements OnClickListener {
	private ExtendedViewPager viewPager;
	private PreviewPagerAdapter pagerAdapter;

	private View backButton;
	private View nextButton;
	private TextView titleText;

	private View titleBar;
	private View bottomBar;
	private TextView previewIndexText;

	/**
	 * mediaItems holds every page in pager order, and selectedItems holds the selected items in
	 * the order they were picked.
	 */
	private List<MediaItem> mediaItems;
	private List<MediaItem> selectedItems;
	private int initPosition;

	private class PreviewPagerAdapter extends FragmentStatePagerAdapter {

		public PreviewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mediaItems == null ? 0 : mediaItems.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			MediaItem item = mediaItems.get(position);
			if (item.isVideo()) {
				return VideoPreviewFragment.newInstance(item.toVideoItem(), from, isDownloaded);
			} else if (item.isImage()) {
				return ImagePreviewFragment.newInstance(item.toImageItem());
			} else {
				return TextPreviewFragment.newInstance(item.toTextItem());
			}
		}
	}

	@Override
	protected boolean hasFragment() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.zoom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.title_next:
			// Only the flag goes out here; individual picks were already reported through
			// SelectionEvent as each toggle was tapped.
			EventBus.getDefault().post(new Events.FlagHolder(isCommentAlbum));
			finish();
			break;

		}
	}

	private void updateNextButton() {
		// In comment-album mode Next stays enabled even with nothing picked; otherwise it needs at
		// least one selected item.
		if (isCommentAlbum) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(selectedItems != null && !selectedItems.isEmpty());
		}
	}

	private void updateIndexLabel(int index) {
		// The index is zero-based, so index 2 of 5 items shows "(3/5)" in the title, or "3/5" in
		// the separate label when the title bar is hidden.
		if (ableSelect) {
			titleText.setText(getString(R.string.preview) + "(" + (index + 1) + "/" + mediaItems.size() + ")");
		} else {
			previewIndexText.setText((index + 1) + "/" + mediaItems.size());
		}
	}

	/**
	 * Used only when the intent carries no "media_data"; readIntentData works on a MediaItem.copy
	 * of it.
	 */
	public static ArrayList<MediaItem> cachedMediaItems = null;

	/**
	 * Extras not put here fall back to the defaults in readIntentData, for example a max count of
	 * 50.
	 */
	public static void startPreview(Context context, ArrayList<MediaItem> mediaItems, ArrayList<String> selectedPaths, int initPos, boolean ableSelect, int from) {
		if (context != null) {
			Intent intent = new Intent(context, MediaPreviewActivity.class);
			intent.putExtra("media_data", mediaItems);
			intent.putExtra("selected_data", selectedPaths);
			intent.putExtra("init_pos", initPos);
			intent.putExtra("able_select", ableSelect);
			intent.putExtra("from", from);
			context.startActivity(intent);
		}
	}

	public static void startDownloadedPreview(Context context, ArrayList<MediaItem> mediaItems, ArrayList<String> selectedPaths, int initPos, boolean ableSelect, int from, boolean isDownloaded) {
		if (context != null) {
			Intent intent = new Intent(context, MediaPreviewActivity.class);
			intent.putExtra("media_data", mediaItems);
			intent.putExtra("selected_data", selectedPaths);
			intent.putExtra("init_pos", initPos);
			intent.putExtra("able_select", ableSelect);
			intent.putExtra("from", from);
			intent.putExtra("is_downloaded", isDownloaded);
			context.startActivity(intent);
		}
	}

	/**
	 * The extra keys must match exactly the keys that readIntentData reads, including
	 * "already_selcted_count".
	 */
	public static void startCommentPreview(Context context, ArrayList<MediaItem> mediaItems, ArrayList<String> selectedPaths, int initPos, boolean alreadyHasCover, int alreadySelectedCount,
			boolean ableSelect, int from, int maxCount, boolean isCommentAlbum) {
		if (context != null) {
			Intent intent = new Intent(context, MediaPreviewActivity.class);
			intent.putExtra("media_data", mediaItems);
			intent.putExtra("selected_data", selectedPaths);
			intent.putExtra("init_pos", initPos);
			intent.putExtra("able_select", ableSelect);
			intent.putExtra("from", from);
			intent.putExtra("already_has_cover", alreadyHasCover);
			intent.putExtra("already_selcted_count", alreadySelectedCount);
			intent.putExtra("max_count", maxCount);
			intent.putExtra("is_comment_album", isCommentAlbum);
			context.startActivity(intent);
		}
	}

	/**
	 * Turns the toggle edge-on over 225 ms, swaps its content while it is invisible, then turns it
	 * back over 225 ms; clearAnimation first cancels a flip that is still running after fast taps.
	 */
	private void flipToggle(final TextView view, final MultiMediaItem item) {
		view.clearAnimation();
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;

		final Rotate3dAnimation rotation = new Rotate3dAnimation(0, -90, centerX, centerY, 0, true);
		rotation.setDuration(225);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateToggleView(view, item);

				Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 0, true);
				rotation.setDuration(225);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());
				rotation.setAnimationListener(null);

				view.startAnimation(rotation);
			}
		});
		view.startAnimation(rotation);
	}

	private TextView selectedToggleText;
	private View selectedToggleLayout;

	private View videoTrimText;

	private int alreadySelectedCount;
	private int maxCount;
	private boolean alreadyHasCover;

	private int toggleTextSize;
	private int toggleCoverTextSize;

	private boolean isCommentAlbum;

	/**
	 * Integer division in whole seconds: 3999 gives 3 and hides the trim button, 4000 gives 4 and
	 * shows it.
	 */
	private void updateTrimButton(MultiMediaItem item) {
		if (item.isVideo() && item.toVideoItem().getDuration() / 1000 > 3) {
			ViewAnimationHelper.fadeIn(this, videoTrimText);
		} else {
			ViewAnimationHelper.fadeOut(this, videoTrimText);
		}
	}

	//entry param
	private boolean ableSelect = true;
	private boolean isDownloaded = false;
	private int from = 1;

	private void readIntentData() {
		mediaItems = getIntent().getParcelableArrayListExtra("media_data");

		// The intent extra wins; the static cache is read only when the intent has no list.
		if (mediaItems == null) {
			mediaItems = MediaItem.copy(cachedMediaItems);
		}

		if (mediaItems == null) {
			Logger.debug("MediaPreviewActivity", "mediaData null");
		} else {
			initPosition = getIntent().getIntExtra("init_pos", 0);
			ableSelect = getIntent().getBooleanExtra("able_select", true);
			alreadyHasCover = getIntent().getBooleanExtra("already_has_cover", false);
			alreadySelectedCount = getIntent().getIntExtra("already_selcted_count", 0);

			if (ableSelect) {
				ArrayList<String> data = getIntent().getStringArrayListExtra("selected_data");
				if (data == null) {
					data = new ArrayList<String>();
				}

				// One null slot is created per selected path, so each selected item lands at its
				// path's index. For example, paths [b, a] with items a and b both selected give
				// [b, a]. Every item marked selected must have its source path in selected_data.
				selectedItems = new ArrayList<MediaItem>();

				//初始全部为null
				for (int i = 0; i < data.size(); i++) {
					selectedItems.add(null);
				}

				for (int i = 0; i < mediaItems.size(); i++) {
					MultiMediaItem item = mediaItems.get(i).toMultiMediaItem();
					if (item.isSelected()) {
						int index = data.indexOf(item.getSrcPath());
						selectedItems.set(index, item);
					}
				}

			} else {
				selectedItems = new ArrayList<MediaItem>();
			}

			from = getIntent().getIntExtra("from", 1);
			isDownloaded = getIntent().getBooleanExtra("is_downloaded", false);
			maxCount = getIntent().getIntExtra("max_count", 50);
			isCommentAlbum = getIntent().getBooleanExtra("is_comment_album", false);
		}
	}

	/**
	 * In comment-album mode the label is the selection position from 1. Otherwise, when
	 * alreadyHasCover is true, index 0 shows the cover label and index 1 shows "1". Without a
	 * cover the label is index + alreadySelectedCount, so index 0 with 2 already selected shows
	 * "2".
	 */
	private void updateToggleView(final TextView view, final MultiMediaItem item) {
		if (item.isSelected()) {
			int index = selectedItems.indexOf(item);

			if (isCommentAlbum) {
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, toggleTextSize);
				view.setBackgroundResource(R.drawable.album_toggle_selected);
				view.setText(String.valueOf((index + 1)));
			} else {
				if (index == 0 && alreadyHasCover) {
					view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, toggleCoverTextSize);
					view.setBackgroundResource(R.drawable.album_toggle_cover);
					view.setText(R.string.cover);
				} else {
					view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, toggleTextSize);
					view.setBackgroundResource(R.drawable.album_toggle_selected);
					view.setText(String.valueOf((index + (alreadyHasCover ? 0 : alreadySelectedCount))));
				}
			}
		} else {
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, toggleTextSize);
			view.setBackgroundResource(R.drawable.album_toggle_unselected);

			view.setText(null);
		}
	}

	/**
	 * entry this activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This has to run before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		readIntentData();

		if (mediaItems == null) {
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
		} else {
			setContentView(R.layout.activity_media_preview);
			viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);
			titleText = (TextView) findViewById(R.id.title_text);
			backButton = findViewById(R.id.title_back);
			nextButton = findViewById(R.id.title_next);

			titleBar = findViewById(R.id.title_bar);
			bottomBar = findViewById(R.id.bottom_bar);

			selectedToggleLayout = findViewById(R.id.selected_toggle_layout);
			selectedToggleText = (TextView) findViewById(R.id.selected_toggle_text);

			videoTrimText = findViewById(R.id.video_trim_text);
			previewIndexText = (TextView) findViewById(R.id.preview_index);

			backButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);

			pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			// The page listener is added later, so this jump fires no callback; the label and
			// toggle are set by hand below.
			viewPager.setCurrentItem(initPosition);

			updateIndexLabel(initPosition);

			mTintManager.setTintColor(Color.BLACK);
			mTintManager.setTranslucentStatus(false, this);

			updateNextButton();

			if (!ableSelect) {
				nextButton.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				// 重要：没有ableSelect的时候，顶部、底部导航栏不显示！
				titleBar.setVisibility(View.GONE);
				previewIndexText.setVisibility(View.VISIBLE);
			}

			// These sizes must be read before the first updateToggleView call below.
			toggleTextSize = getResources().getInteger(R.integer.album_item_toggle_text_num_size);
			toggleCoverTextSize = getResources().getInteger(R.integer.album_item_toggle_text_cover_size);

			selectedToggleLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MultiMediaItem item = mediaItems.get(viewPager.getCurrentItem()).toMultiMediaItem();
					// The limit only blocks new picks. With maxCount 9 and alreadySelectedCount 3,
					// the toast shows 12.
					if (!item.isSelected() && selectedItems.size() >= maxCount) {
						ToastUtil.showToast(MediaPreviewActivity.this, String.format(getString(R.string.album_select_max_count_tips), maxCount + alreadySelectedCount));
						return;
					}

					// Videos longer than 120 s are refused before any selection change, whether
					// the tap would pick or unpick them.
					if (item.isVideo() && item.toVideoItem().getDuration() / 1000 > 120) {// 120s就是2分钟
						ToastUtil.showToast(MediaPreviewActivity.this, String.format(getString(R.string.album_select_video_max_time_tips), 120));
						return;
					}

					// Each change is posted with the pager position, so listeners can match it
					// against their own list order.
					if (item.isSelected()) {
						item.setIsSelected(false);
						selectedItems.remove(item);
						EventBus.getDefault().post(new SelectionEvent(viewPager.getCurrentItem(), false, isCommentAlbum));
					} else {
						item.setIsSelected(true);
						selectedItems.add(item);
						EventBus.getDefault().post(new SelectionEvent(viewPager.getCurrentItem(), true, isCommentAlbum));
					}

					flipToggle(selectedToggleText, item);
					updateNextButton();
				}
			});

			viewPager.addOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					updateIndexLabel(position);

					if (ableSelect) {
						MultiMediaItem item = mediaItems.get(position).toMultiMediaItem();
						// Selection mode only: refreshes the toggle and the trim button for the
						// new page.
						updateToggleView(selectedToggleText, item);

						updateTrimButton(item);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			videoTrimText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The trim button is only shown on video pages, so the current item is read as
					// a video.
					VideoTrimActivity.start(MediaPreviewActivity.this, 0, mediaItems.get(viewPager.getCurrentItem()).toVideoItem());
				}
			});

			// Sets the toggle and trim state for the first page, since setCurrentItem above
			// triggered no listener.
			if (ableSelect) {
				MultiMediaItem item = mediaItems.get(initPosition).toMultiMediaItem();
				updateToggleView(selectedToggleText, item);

				updateTrimButton(item);
			}

			AnalyticsHelper.onEvent(this, "eventID_click_previewpage");
		}
	}

	/**
	 * exit this activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		viewPager = null;
		pagerAdapter = null;
		mediaItems = null;
		selectedItems = null;
	}

	@Override
	protected String getStatisticTag() {
		return "MediaPreviewActivity";
	}

	/**
	 * The preview fragments post this event on tap; with selection on it fades both bars in or
	 * out, otherwise it closes the activity.
	 */
	public void onEvent(final Events.ErrorEvent event) {
		if (ableSelect) {
			if (titleBar.getVisibility() == View.VISIBLE) {
				ViewAnimationHelper.fadeOut(this, titleBar);
			} else {
				ViewAnimationHelper.fadeIn(this, titleBar);
			}

			if (bottomBar.getVisibility() == View.VISIBLE) {
				ViewAnimationHelper.fadeOut(this, bottomBar);
			} else {
				ViewAnimationHelper.fadeIn(this, bottomBar);
			}
		} else {
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
		}
	}

	public void onEvent(final MediaSavedEvent event) {
		// Acts only on status 0 and a saved file that exists, then finds the video whose source
		// path matches the event's source path.
		if (event != null && event.getStatus() == 0 && new File(event.getPath()).exists()) {
			VideoItem target = null;
			for (MediaItem item : mediaItems) {
				if (item.isVideo()) {
					VideoItem someItem = item.toVideoItem();
					if (someItem.getSrcPath().equals(event.getSrcPath())) {
						target = someItem;
						break;
					}
				}
			}

			if (target != null) {
				VideoItem videoItem = MediaItem.createItem(MediaItem.TYPE_VIDEO).toVideoItem();
				videoItem.setSrcPath(event.getPath());
				videoItem.setIsSrcNet(false);
				videoItem.setUsedPath(event.getPath());
				videoItem.setIsUsedNet(false);

				videoItem.setDuration(event.getDuration());
				videoItem.setSrcDuration(event.getDuration());
				videoItem.setTime(System.currentTimeMillis());

				// The saved video takes the original's slot in the selection order; Math.max turns
				// a -1 index into 0. When the original was not picked, the saved video is added
				// only if the count is still under maxCount.
				if (target.isSelected()) {
					int index = selectedItems.indexOf(target);
					target.setIsSelected(false);
					selectedItems.remove(target);

					videoItem.setIsSelected(true);
					selectedItems.add(Math.max(0, index), videoItem);
				} else if (selectedItems.size() < maxCount) {
					videoItem.setIsSelected(true);
					selectedItems.add(videoItem);
				}

				// Inserting at 0 shifts every page, so the adapter is rebuilt and the pager moves
				// to the new item; the toggle is refreshed by hand because of that move.
				mediaItems.add(0, videoItem);

				pagerAdapter.notifyDataSetChanged();
				viewPager.setCurrentItem(0);
				updateToggleView(selectedToggleText, videoItem);

				updateNextButton();
			}
		}
	}

	@Override
	protected boolean onTokenOutDateDialogConfirm() {
		boolean result = false;
		// Only when from is 2 does confirming open the login screen and return true.
		if (2 == from) {
			MainActivity.startLogin(this);
			result = true;
		}
		return result;
	}

	@Override
	protected void onTokenOutDateDialogCancel() {
		if (2 == from) {
			MainActivity.startMainWithTab(this, 0);
		}
	}
}
