/*
 * Feeds a ListView with the comments under one moment: local drafts (dbComments) come first, then
 * comments loaded from the server (momentComments), and when both are empty a single placeholder
 * row is shown instead. Each regular row is bound by a CommentViewHolder, which maps the list
 * position to one of the two lists, converts a draft to a MomentComment and fills in the avatar,
 * text, reply highlight, one image or a nine-cell grid, the first linked course and the send
 * status. While the list is scrolling, images are drawn as placeholders, and onScrollIdle later
 * asks each holder to load the real images. Taps and long presses either go back to the host
 * through CommentActionListener (reply, resend) or open other screens. Deleting removes a local
 * draft directly, or calls the moment API and then updates both lists, the shown count and an
 * EventBus event.
 */
package cn.welsadex.course.control.moment.discuss;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.image.ImageUrls;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.listview.BaseListAdapter;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.textview.link.HighlightClickSpan;
import cn.welsadex.course.common.widget.textview.link.SpanTouchHandler;
import cn.welsadex.course.common.widget.textview.link.TouchableSpan;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.retrofit.RetrofitClient;
import cn.welsadex.course.control.api.retrofit.RetrofitMomentApi;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.sendcomment.CommentQueries;
import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.moment.discuss.MomentComment;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;

import com.squareup.okhttp.ResponseBody;

import io.rong.imkit.utils.HighLightUtils;
import io.rong.imkit.utils.Util;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MomentDiscussAdapter extends BaseListAdapter {

	/**
	 * Comments fetched from the server; rows after the drafts index into it with position minus
	 * the draft count, and deletes remove entries from this same list.
	 */
	private List<MomentComment> momentComments;
	/**
	 * Local drafts shown at the top of the list; each carries a send state (0 sending, 1 failed, 2
	 * sent) that bind and confirmDelete read.
	 */
	private List<DBComment> dbComments;
	private String momentId;

	/**
	 * Total shown in the first row's title; set by the host, raised by addOrUpdateComment for a
	 * new draft and lowered after a server delete.
	 */
	private int commentCount;

	private Context context;
	private int avatarSize;

	private ImageLoader imageLoader;
	private int screenWidth;
	private int maxImageWidth;
	private int maxImageHeight;
	private int minImageHeight;
	private int gridImageSize;

	private int courseCoverWidth;
	private int courseCoverHeight;
	private CommentActionListener listener;

	/**
	 * Compared with each comment's user id to decide whether the flag drawable is drawn after the
	 * user name.
	 */
	private String currentUserId;

	private String sourceId;

	/**
	 * Precomputes every pixel size the rows need, so binding does no sizing lookups. Example on a
	 * 1080×1920 screen: maxImageWidth = 842, maxImageHeight = 1152 and minImageHeight = 537.
	 */
	public MomentDiscussAdapter(Context context, String sourceId,String momentId) {
		this.context = context;
		this.sourceId = sourceId;
		this.momentId = momentId;

		avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
		imageLoader = ImageLoader.with(this.context);
		screenWidth = ScreenUtils2.getScreenWidth(this.context);
		maxImageWidth = (int) (screenWidth * 0.78F);
		maxImageHeight = (int) (ScreenUtils2.getScreenHeight(this.context) * 0.6F);
		minImageHeight = (int) (ScreenUtils2.getScreenHeight(this.context) * 0.28F);
		// Splits the width left beside the avatar into three equal square cells: screen width
		// minus both content margins, the avatar width, the left content margin and two cell gaps,
		// divided by 3; e.g. 1080 px with 300 px of margins and avatar gives 260 px cells.
		gridImageSize = (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.moment_discuss_detail_content_margin) * 2 - context.getResources().getDimensionPixelSize(R.dimen.moment_discuss_comment_item_avatar_width) - context.getResources().getDimensionPixelSize(R.dimen.moment_discuss_comment_item_content_margin_left) - context.getResources().getDimensionPixelSize(R.dimen.comment_item_grid_image_margin) * 2) / 3;

		courseCoverWidth = context.getResources().getDimensionPixelSize(R.dimen.moment_discuss_comment_item_course_cover_width);
		courseCoverHeight = context.getResources().getDimensionPixelSize(R.dimen.moment_discuss_comment_item_course_cover_height);

		momentApi = RetrofitClient.getInstance().getMomentApi();
	}

	private int getMomentCommentCount(){
		return momentComments==null ? 0 : momentComments.size();
	}

	/**
	 * Created on first use and reused for every later delete from this adapter.
	 */
	private LoadingDialog2 progressDialog;

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog2(context, null, R.string.deleting, true, false, null);
		}
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


	private int getDbCommentCount(){
		return dbComments==null? 0 : dbComments.size();
	}

	public void setCommentCount(int commentCount){
		this.commentCount = commentCount;
	}

	@Override
	protected void onScrollIdle(AbsListView listView, View firstVisibleView, int firstVisibleItem) {
		// Called for each visible row once scrolling stops. The placeholder row has no tag and is
		// skipped.
		if (firstVisibleView.getTag() != null && firstVisibleView.getTag() instanceof CommentViewHolder) {
			CommentViewHolder holder = (CommentViewHolder) firstVisibleView.getTag();
			// Loads the real images that bind left as placeholders while isScrolling() was true.
			holder.reloadItemImages();
		}
	}

	public void setListener(CommentActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces a draft with the same id in place, keeping its row; otherwise inserts it at the top
	 * and counts it as a new comment. Needs setDbComments to have been called with a list, since
	 * dbComments is read here without a null check.
	 */
	public void addOrUpdateComment(DBComment dbComment){
		for(int i=0;i<dbComments.size();i++){
			if(dbComment.getId().equals(dbComments.get(i).getId())){
				dbComments.set(i, dbComment);
				notifyDataSetChanged();
				return;
			}
		}

		dbComments.add(0, dbComment);
		commentCount++;
		notifyDataSetChanged();
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	/**
	 * Keeps the given list itself rather than a copy and does not refresh; notifyDataSetChanged
	 * must follow for new data to show.
	 */
	public void setMomentComments(List<MomentComment> momentComments) {
		this.momentComments = momentComments;
	}

	public void setDbComments(List<DBComment> dbComments) {
		this.dbComments = dbComments;

	}

	/**
	 * Drafts plus server comments, except that with neither it returns 1 for the placeholder row;
	 * e.g. 2 drafts and 5 comments give 7, while 0 and 0 give 1.
	 */
	@Override
	public int getCount() {
		return getMomentCommentCount()==0 ?  (getDbCommentCount()==0?1:getDbCommentCount()) :getMomentCommentCount() + getDbCommentCount();
	}

	@Override
	public Object getItem(int position) {
		return momentComments!=null && position<momentComments.size() ? momentComments.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Type 1 marks the placeholder and applies only when both lists are empty, which is also the
	 * only case where getCount returns 1; otherwise every row is type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		return getMomentCommentCount()==0 && getDbCommentCount()==0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The placeholder is inflated fresh each time and gets no tag, which is why onScrollIdle
		// checks the tag type before casting.
		if (getItemViewType(position) == 1) {
			return LayoutInflater.from(context).inflate(R.layout.moment_discuss_comment_list_item_sofa, parent, false);
		}

		CommentViewHolder holder;
		// Rows are recycled, so bind must reset every view it may have changed for an earlier
		// comment.
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.moment_discuss_comment_list_item, parent, false);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Implemented by the hosting screen. itemIndex is the index within whichever list the row came
	 * from, and has_next is always passed as -1 from this adapter.
	 */
	public interface CommentActionListener{
		void onReplyRequested(int position,String momentId,String commentId,String replyUserId,String replyName,int has_next,int itemIndex);

		void onResendRequested(DBComment dbComment);
	}

	/**
	 * Holds the views of one recycled row and the comment currently bound to it. It is also the
	 * row's click and long-click handler, so its fields always describe the latest bind call.
	 */
	private final class CommentViewHolder implements OnClickListener, OnLongClickListener {
		private List<ImageView> gridImageViews = new ArrayList<>();

		private TextView titleView;
		private ImageView avatarView;
		private ImageView verifyView;
		private TextView userNameView;
		private TextView postTimeView;
		private TextView contentView;

		private View oneImageLayout;
		private ImageView oneImageView;

		private ViewGroup nineGridLayout;
		private View sendCoverView;
		private View sendStatusLayout;
		private TextView sendingStatusView;
		private ImageView sendFailedIcon;
		private View relativeCourseLayout;
		private View relativeCourseView;
		private ImageView courseCoverView;
		private TextView courseTitleView;
		private TextView courseAuthorView;
		private TextView courseDeleteTip;
		private View courseInfoLayout;

		private View deleteView;
		private Drawable authorFlag;
		private View rootView;

		private MomentComment momentComment;
		private DBComment dbComment;
		/**
		 * True when the row shows a draft from dbComments; then dbComment is set and momentComment
		 * is its converted copy.
		 */
		private boolean isLocalComment = false;
		/**
		 * Index within dbComments for drafts and within momentComments otherwise; reply, course
		 * launch and local delete use it.
		 */
		private int itemIndex;
		private int position;

		/**
		 * Fills one grid cell. Images with a width/height ratio below 1/3 or above 16/3 go through
		 * displayWithCdnFallback with the full URL and a cropped square URL; the others load at
		 * the cell size. Missing dimensions count as 16:9 and take the normal path. Example: a
		 * 300×1200 image has ratio 0.25 and goes through the crop URL.
		 */
		private void loadThumbnail(ImageView imageView, Image image, boolean showDefaultImage) {
			imageView.setVisibility(View.VISIBLE);
			float ratio;
			if (image.getWidth() > 0 && image.getHeight() > 0) {
				ratio = 1.0F * image.getWidth() / image.getHeight();
			} else {
				ratio = 16f / 9f;
			}
			if (showDefaultImage) {
				imageView.setImageResource(DisplayOptions.IMAGE_OPTIONS.getPlaceholderResId());
			} else {
				// Cleared before loading because the cell may still hold a request for the comment
				// it showed before.
				ImageLoader.clear(imageView);
				if (ratio < (1.0f / 3.0f) || ratio > (16.0f / 3.0f)) {
					String thumbUrl = ImageUrls.cropUrl(image.getUrl(), gridImageSize, gridImageSize);
					imageLoader.displayWithCdnFallback(image.getUrl(), thumbUrl, imageView, DisplayOptions.IMAGE_OPTIONS);
				} else {
					imageLoader.displaySized(image.getUrl(), imageView, gridImageSize, gridImageSize, DisplayOptions.IMAGE_OPTIONS);
				}
			}
		}

		/**
		 * Wraps every image as a network image item so the preview can page through all of them,
		 * starting at index.
		 */
		private void openImagePreview(List<Image> images, int index){
			ArrayList<MediaItem> mediaItems = new ArrayList<>();
			for(int i=0;i<images.size();i++){
				ImageItem imageItem = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();
				imageItem.setUsedPath(images.get(i).getUrl());
				imageItem.setIsUsedNet(true);
				mediaItems.add(imageItem);
			}
			MediaPreviewActivity.startPreview(context, mediaItems, null, index,false , 1);
		}

		/**
		 * Shows the placeholder while scrolling; otherwise loads the avatar scaled to avatarSize
		 * pixels wide.
		 */
		private void loadAvatar(boolean showDefaultImage) {
			if (showDefaultImage) {
				avatarView.setImageResource(ImageLoader.DEFAULT_OPTIONS.getPlaceholderResId());
			} else {
				imageLoader.displayAtWidth(momentComment.getUser().getAvatarUrl(), avatarView, avatarSize, ImageLoader.DEFAULT_OPTIONS);
			}
		}

		/**
		 * Draws the first linked course's cover: the deleted background when the course is not
		 * visible, the image URL when the cover type is 0, and the video still for any other type.
		 * With no courses, only the placeholder branch touches the view.
		 */
		private void loadCourseCover(boolean showDefaultImage) {
			if (showDefaultImage) {
				courseCoverView.setImageResource(R.drawable.loading_picture);
			} else {
				if (momentComment.getCourses() == null || momentComment.getCourses().size() == 0) {
					return;
				}
				Course course = momentComment.getCourses().get(0);
				String imageUrl;
				if (!course.isVisible()) {
					courseCoverView.setImageResource(R.drawable.comment_course_deleted_bg);
				} else {
					if (course.getCover().getType() == 0) {
						imageUrl = course.getCover().getImgUrl();
						imageLoader.displaySized(imageUrl, courseCoverView, courseCoverWidth, courseCoverHeight, DisplayOptions.IMAGE_OPTIONS);
					} else {
						imageUrl = course.getCover().getVideoImgUrl();
						imageLoader.displaySized(imageUrl, courseCoverView, courseCoverWidth, courseCoverHeight, DisplayOptions.IMAGE_OPTIONS);
					}
				}
			}
		}

		/**
		 * Only the first course of the comment is shown. A hidden course shows the delete tip
		 * instead of the title and author, gets the deleted background, and ignores taps.
		 */
		private void bindRelativeCourse(){
			if (momentComment.getCourses() != null && momentComment.getCourses().size() != 0) {
				relativeCourseLayout.setVisibility(View.VISIBLE);
				final Course course = momentComment.getCourses().get(0);

				if (course.isVisible()) {
					courseDeleteTip.setVisibility(View.GONE);
					courseInfoLayout.setVisibility(View.VISIBLE);
					courseTitleView.setText(course.getTitle());
					courseAuthorView.setText(course.getAuthor().getName());
				} else {
					courseDeleteTip.setVisibility(View.VISIBLE);
					courseInfoLayout.setVisibility(View.GONE);
				}

				if (!course.isVisible()) {
					// Cleared first, as this recycled view may still have a cover loading for a
					// previous row.
					ImageLoader.clear(courseCoverView);
					courseCoverView.setImageResource(R.drawable.comment_course_deleted_bg);
				} else {
					loadCourseCover(isScrolling());
				}

				relativeCourseView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (course.isVisible()) {
							CourseDetailActivity.launchFromMoment(v.getContext(),course.getId(), 21,sourceId,momentId,-1,itemIndex);
						}
					}
				});
			} else {
				relativeCourseLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Gives all nine cells the square gridImageSize through their layout params on every grid
		 * bind.
		 */
		private void sizeGridImages() {
			for (int i = 0; i < gridImageViews.size(); i++) {
				gridImageViews.get(i).getLayoutParams().width = gridImageSize;
				gridImageViews.get(i).getLayoutParams().height = gridImageSize;
			}
		}

		/**
		 * Hides all cells so that a recycled row which showed more images keeps no stale cells;
		 * loadThumbnail makes the used ones visible again.
		 */
		private void hideGridImages() {
			for (int i = 0; i < gridImageViews.size(); i++) {
				gridImageViews.get(i).setVisibility(View.GONE);
			}
		}

		/**
		 * Sizes the single-image box from the image's aspect ratio and then loads into it.
		 * reloadItemImages repeats the same sizing, and the two must stay identical so the reload
		 * fits the box set here.
		 */
		public void showOneImage() {
			oneImageLayout.setVisibility(View.VISIBLE);
			nineGridLayout.setVisibility(View.GONE);

			final Image image = momentComment.getImages().get(0);

			float ratio;
			if (image.getWidth() > 0 && image.getHeight() > 0) {
				ratio = 1.0F * image.getWidth() / image.getHeight();
			} else {
				ratio = 16f / 9f;
			}
			int width, height;
			// Very tall images (ratio under 1/3) get the minimum height and a third of it as
			// width, e.g. minImageHeight 537 gives 179 px wide.
			if (ratio < (1.0f / 3.0f)) {
				height = minImageHeight;
				width = (int) (1.0f * height / 3.0f);
			} else if (ratio > (16.0f / 3.0f)) {
				width = maxImageWidth;
				height = (int) (1.0f * width / 3.0f);
			} else {
				// Otherwise the box fills maxImageWidth, keeps the ratio and caps the height: a
				// 600×1200 image (ratio 0.5) would be 842 × 1684, so the height drops to 1152 and
				// the width becomes 576.
				width = maxImageWidth;
				height = (int) (1.0f * width / ratio);
				if (height > maxImageHeight) {
					height = maxImageHeight;
					width = (int) (1.0f * height * ratio);
				}
			}


			oneImageLayout.getLayoutParams().width = width;
			oneImageLayout.getLayoutParams().height = height;
			loadOneImage(image,ratio,width,height,isScrolling());
			oneImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openImagePreview(momentComment.getImages(),0);
				}
			});
		}

		/**
		 * Maps the position to a draft or a server comment, then redraws every part of the row.
		 * Example with 2 drafts and 5 server comments: position 1 is draft index 1, and position 3
		 * is server index 1.
		 */
		public void bind(int position) {
			this.position = position;

			if(position < getDbCommentCount()){
				this.itemIndex = position;
				isLocalComment = true;
				this.dbComment = dbComments.get(this.itemIndex);
				// Drafts are converted so that the rest of bind reads both kinds through
				// MomentComment.
				this.momentComment = dbComment.toMomentComment();
			}else {
				this.itemIndex = position - getDbCommentCount();
				isLocalComment = false;
				this.dbComment = null;
				this.momentComment = momentComments.get(this.itemIndex);
			}

			//第一条评论前有title
			if (((getDbCommentCount()>0 && itemIndex==0 && isLocalComment) || (getDbCommentCount()<=0 && itemIndex==0))) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(String.format(context.getString(R.string.newest_comment_title), commentCount));
			} else {
				titleView.setVisibility(View.GONE);
			}

			avatarView.setOnClickListener(this);
			userNameView.setOnClickListener(this);

			if (momentComment.getUser() != null) {
				//是否显示认证标志
				BaseUser.setVerifyView(verifyView, momentComment.getUser().isProvider(), momentComment.getUser().getId(), R.drawable.icon_verify);

				userNameView.setText(momentComment.getUser().getName());

				loadAvatar(isScrolling());
			}
			deleteView.setOnClickListener(this);
			// The flag drawable had its bounds set in bindViews, which setCompoundDrawables needs
			// in order to draw it.
			if (currentUserId != null && momentComment.getUser() != null && momentComment.getUser().getId().equals(currentUserId)) {
				userNameView.setCompoundDrawables(null, null, authorFlag, null);
			} else {
				userNameView.setCompoundDrawables(null, null, null, null);
			}

			// The delete button appears only on the logged-in user's own comments; onLongClick
			// applies the same check before confirmDelete.
			if (AccountManager.getInstance().isLoggedIn() && momentComment.getUser() != null && momentComment.getUser().getId().equals(AccountManager.getInstance().getUserId())) {
				deleteView.setVisibility(View.VISIBLE);
			} else {
				deleteView.setVisibility(View.GONE);
			}

			postTimeView.setText(TimeUtils2.formatTime(context, momentComment.getPostTime()));

			final BaseUser replyUser = momentComment.getReplyUser();
			if (replyUser != null) {
				String str = replyUser.getName();
				// Formats the reply text from comment_reply_to_user with the reply user's name and
				// the content (empty when null), and runs it through the same emoji and highlight
				// helpers used for plain content.
				SpannableStringBuilder ssb = Util.highLightLink(HighLightUtils.loadHighLight(HighLightUtils.replaceEmoji(String.format(context.getString(R.string.comment_reply_to_user), str, momentComment.getContent() == null ? "" : momentComment.getContent()))), contentView.getTextSize());

				int hintColor = contentView.getResources().getColor(R.color.comment_reply_hint);
				int white = contentView.getResources().getColor(R.color.white);
				// The span offsets are fixed: 0 to 2 for the leading text and 3 to 3 plus the name
				// length for the user name, so they match only while the format puts the name at
				// index 3. This first span's click does nothing and only colors the text.
				ssb.setSpan(new TouchableSpan(hintColor, hintColor, white) {
					@Override
					public void onClick(View widget) {
					}
				}, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				ssb.setSpan(new HighlightClickSpan(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonalPageActivity.start(v.getContext(), replyUser.getId(), 20, sourceId,momentId,-1,-1);
					}
				}), 3, str.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				contentView.setVisibility(View.VISIBLE);
				contentView.setText(ssb);
				// Installed so that taps reach the clickable name span.
				contentView.setMovementMethod(SpanTouchHandler.getInstance());
			} else if (TextUtils.isEmpty(momentComment.getContent())) {
				contentView.setVisibility(View.GONE);
			} else {
				contentView.setVisibility(View.VISIBLE);

				String contentText = HighLightUtils.replaceEmoji(momentComment.getContent());
				SpannableStringBuilder ssb = new SpannableStringBuilder(HighLightUtils.loadHighLight(contentText));
				ssb = Util.highLightLink(ssb, contentView.getTextSize());

				contentView.setText(ssb);
			}

			// With no images both image areas are hidden, one image uses the sized single box, and
			// two or more use the grid.
			if (momentComment.getImages() == null || momentComment.getImages().size() == 0) {
				nineGridLayout.setVisibility(View.GONE);
				oneImageLayout.setVisibility(View.GONE);
			} else {
				if (momentComment.getImages().size() == 1) {
					showOneImage();
				} else {
					showNineGrid();
				}
			}

			bindRelativeCourse();
			// Draft send state: 0 shows the cover and a themed sending label, 1 shows the failed
			// icon and label (tapping the row then resends), and 2 hides both, as for a server
			// comment.
			if (isLocalComment) {
				if (dbComment.getState() == 0) {
					sendStatusLayout.setVisibility(View.VISIBLE);
					sendCoverView.setVisibility(View.VISIBLE);
					sendFailedIcon.setVisibility(View.GONE);
					sendingStatusView.setTextColor(context.getResources().getColor(R.color.theme_color));
					sendingStatusView.setText(R.string.sending);
				} else if (dbComment.getState() == 1) {
					sendStatusLayout.setVisibility(View.VISIBLE);
					sendCoverView.setVisibility(View.GONE);
					sendFailedIcon.setVisibility(View.VISIBLE);
					sendingStatusView.setTextColor(context.getResources().getColor(R.color.moment_discuss_comment_item_send_failed_text_color));
					sendingStatusView.setText(R.string.send_failed);
				} else if (dbComment.getState() == 2) {
					sendCoverView.setVisibility(View.GONE);
					sendStatusLayout.setVisibility(View.GONE);
				}
			} else {
				sendStatusLayout.setVisibility(View.GONE);
				sendCoverView.setVisibility(View.GONE);
			}

		}

		/**
		 * Called once per inflated row. It finds the views, fixes the nine grid cells in order 0
		 * to 8, and registers this holder for the clicks and long clicks that onClick and
		 * onLongClick handle.
		 */
		public void bindViews(View convertView) {
			rootView = convertView.findViewById(R.id.moment_discuss_comment_item_root_view);
			titleView = (TextView) convertView.findViewById(R.id.moment_discuss_comment_list_item_title);
			avatarView = (ImageView) convertView.findViewById(R.id.moment_discuss_comment_avatar);
			verifyView = (ImageView) convertView.findViewById(R.id.moment_discuss_comment_verify_image);
			userNameView = (TextView) convertView.findViewById(R.id.moment_discuss_comment_user_name);
			postTimeView = (TextView) convertView.findViewById(R.id.moment_discuss_comment_post_time);
			contentView = (TextView) convertView.findViewById(R.id.moment_discuss_comment_content);

			oneImageView = (ImageView) convertView.findViewById(R.id.moment_discuss_comment_item_one_imageview);
			oneImageLayout = convertView.findViewById(R.id.moment_discuss_comment_one_image_layout);

			nineGridLayout = (ViewGroup) convertView.findViewById(R.id.moment_discuss_comment_item_nine_grid_layout);
			deleteView = convertView.findViewById(R.id.moment_discuss_comment_item_delete);

			sendCoverView = convertView.findViewById(R.id.moment_discuss_comment_item_send_cover);
			sendingStatusView = (TextView) convertView.findViewById(R.id.moment_discuss_comment_item_sending_status);

			relativeCourseLayout = convertView.findViewById(R.id.moment_discuss_relative_course_layout);
			relativeCourseView = convertView.findViewById(R.id.moment_discuss_relative_course);
			courseCoverView = (ImageView) convertView.findViewById(R.id.moment_discuss_relative_course_cover);
			courseTitleView = (TextView) convertView.findViewById(R.id.moment_discuss_relative_course_title);
			courseAuthorView = (TextView) convertView.findViewById(R.id.moment_discuss_relative_course_author);
			courseDeleteTip = (TextView) convertView.findViewById(R.id.moment_discuss_relative_course_delete_tip);
			courseInfoLayout = convertView.findViewById(R.id.moment_discuss_relative_course_info_layout);

			sendStatusLayout = convertView.findViewById(R.id.moment_discuss_comment_item_send_status_layout);
			sendFailedIcon = (ImageView) convertView.findViewById(R.id.moment_discuss_comment_item_send_failed_indicate);
			sendingStatusView = (TextView) convertView.findViewById(R.id.moment_discuss_comment_item_sending_status);

			authorFlag = context.getResources().getDrawable(R.drawable.comment_item_author_flag);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set here from
			// its minimum size.
			authorFlag.setBounds(0, 0, authorFlag.getMinimumWidth(), authorFlag.getMinimumHeight());

			gridImageViews.clear();
			gridImageViews.add((ImageView) convertView.findViewById(R.id.moment_discuss_comment_grid_image0));
			gridImageViews.add((ImageView) convertView.findViewById(R.id.moment_discuss_comment_grid_image1));
			gridImageViews.add((ImageView) convertView.findViewById(R.id.moment_discuss_comment_grid_image2));
			gridImageViews.add((ImageView) convertView.findViewById(R.id.moment_discuss_comment_grid_image3));
			gridImageViews.add((ImageView) convertView.findViewById(R.id.moment_discuss_comment_grid_image4));
			gridImageViews.add((ImageView) convertView.findViewById(R.id.moment_discuss_comment_grid_image5));
			gridImageViews.add((ImageView) convertView.findViewById(R.id.moment_discuss_comment_grid_image6));
			gridImageViews.add((ImageView) convertView.findViewById(R.id.moment_discuss_comment_grid_image7));
			gridImageViews.add((ImageView) convertView.findViewById(R.id.moment_discuss_comment_grid_image8));

			convertView.setOnClickListener(this);
			convertView.setOnLongClickListener(this);
			avatarView.setOnClickListener(this);
			userNameView.setOnClickListener(this);
			rootView.setOnClickListener(this);
			contentView.setOnClickListener(this);
			rootView.setOnLongClickListener(this);
			sendCoverView.setOnClickListener(this);
		}

		/**
		 * Same crop-or-size choice as loadThumbnail, but uses the box width and height computed by
		 * the caller instead of the grid cell size.
		 */
		public void loadOneImage(Image image,float ratio,int width,int height,boolean showDefaultImage){
			if (showDefaultImage) {
				oneImageView.setImageResource(DisplayOptions.IMAGE_OPTIONS.getPlaceholderResId());
			} else {
				ImageLoader.clear(oneImageView);
				if (ratio < (1.0f / 3.0f) || ratio > (16.0f / 3.0f)) {
					String thumbUrl = ImageUrls.cropUrl(image.getUrl(), width, height);
					imageLoader.displayWithCdnFallback(image.getUrl(), thumbUrl, oneImageView, DisplayOptions.IMAGE_OPTIONS);
				} else {
					ImageLoader.with(oneImageView.getContext())
							.displaySized(image.getUrl(), oneImageView, width, height, DisplayOptions.IMAGE_OPTIONS);
				}
			}
		}

		/**
		 * Four images go into cells 0, 1, 3 and 4, so they form a 2×2 block in the three-column
		 * grid; any other count fills the cells in order.
		 */
		public void loadGridImages(List<Image> images,boolean showDefaultImage){
			if (images.size() == 4) {
				loadThumbnail(gridImageViews.get(0), images.get(0), showDefaultImage);
				loadThumbnail(gridImageViews.get(1), images.get(1), showDefaultImage);
				loadThumbnail(gridImageViews.get(3), images.get(2), showDefaultImage);
				loadThumbnail(gridImageViews.get(4), images.get(3), showDefaultImage);
			} else {
				for (int i = 0; i < images.size(); i++) {
					loadThumbnail(gridImageViews.get(i), images.get(i), showDefaultImage);
				}
			}
		}

		/**
		 * Switches the row to the grid, sizes and hides all nine cells, loads the images into
		 * their cells and wires each used cell to open the preview at its image.
		 */
		public void showNineGrid(){
			oneImageLayout.setVisibility(View.GONE);
			nineGridLayout.setVisibility(View.VISIBLE);

			sizeGridImages();
			hideGridImages();

			loadGridImages(momentComment.getImages(),isScrolling());

			for (int i = 0; i < momentComment.getImages().size(); i++) {
				// With four images, images 2 and 3 sit in cells 3 and 4, so the listener goes on
				// cell i + 1 while the preview still opens at image index i.
				if (momentComment.getImages().size() == 4 && i >= 2) {
					final int tmpIndex = i;
					gridImageViews.get(i + 1).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePreview(momentComment.getImages(),tmpIndex);
						}
					});
				} else {
					final int tmpIndex = i;
					gridImageViews.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePreview(momentComment.getImages(),tmpIndex);
						}
					});
				}
			}
		}

		/**
		 * Loads the real images for the bound comment after scrolling stops, in the same order as
		 * bind: avatar, course cover, then one image or the grid. Sizes and visibility set by bind
		 * are kept as they are.
		 */
		public void reloadItemImages(){

			loadAvatar(false);
			loadCourseCover(false);

			if (momentComment.getImages() == null || momentComment.getImages().size() == 0) {
			} else {
				if (momentComment.getImages().size() == 1) {
					Image image = momentComment.getImages().get(0);
					float ratio;
					if (image.getWidth() > 0 && image.getHeight() > 0) {
						ratio = 1.0F * image.getWidth() / image.getHeight();
					} else {
						ratio = 16f / 9f;
					}

					int width, height;
					if (ratio < (1.0f / 3.0f)) {
						height = minImageHeight;
						width = (int) (1.0f * height / 3.0f);
					} else if (ratio > (16.0f / 3.0f)) {
						width = maxImageWidth;
						height = (int) (1.0f * width / 3.0f);
					} else {
						width = maxImageWidth;
						height = (int) (1.0f * width / ratio);
						if (height > maxImageHeight) {
							height = maxImageHeight;
							width = (int) (1.0f * height * ratio);
						}
					}

					loadOneImage(image,ratio,width,height,false);
				} else {
					loadGridImages(momentComment.getImages(),false);
				}
			}

		}

		/**
		 * When not logged in, opens login. A failed draft is handed back for resending; any other
		 * row asks the host to open a reply to its author, passing both position and itemIndex.
		 */
		private void onContentClick(){
			if (!AccountManager.getInstance().isLoggedIn()) {
				LoginActivity.start(context);
			} else {
				if (isLocalComment && dbComment.getState() == 1) {
					listener.onResendRequested(dbComment);
				} else {
					listener.onReplyRequested(position,momentId, momentComment.get_id(), momentComment.getUser().getId(), momentComment.getUser().getName(), -1, itemIndex);
				}
			}
		}

		/**
		 * Checks the network first and shows nothing when offline. On confirm, a draft whose state
		 * is not 2 is removed from dbComments and the stored drafts only, with no server call and
		 * no change to commentCount; anything else is deleted through the moment API.
		 */
		private void confirmDelete(){
			if (NetworkUtil.checkNetworkAndShowToast(context)) {
				new ConfirmDialog2.ConfirmDialogBuilder(context)
						.setTitle(R.string.dialog_delete_title)
						.setMessage(R.string.comment_confirm_delete)
						.setNegativeButton(R.string.dialog_cancel)
						.setPositiveButton(R.string.dialog_confirm)
						.setListener(new ConfirmDialog2.ConfirmDialogListener() {

							@Override
							public void onPositive(DialogInterface dialog) {

								showProgress();
								if (isLocalComment && dbComment.getState() != 2) {
									dbComments.remove(itemIndex);
									CommentQueries.removeDraft(context, dbComment.getId(), true);
									hideProgress();
									ToastUtil.showToast(context, R.string.comment_deleted);
									notifyDataSetChanged();
								} else {

									// The request runs on the io scheduler and the result arrives
									// on the main thread, where the lists and the adapter can be
									// changed.
									momentApi.deleteComment(momentComment.get_id(), AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
										@Override
										public void call(ResponseBody responseBody) {

											// context is cast to BaseActivity, so the adapter
											// relies on being created with one; once that activity
											// is destroyed, the result is dropped.
											if (context == null || ((BaseActivity) context).hasDestroyed()) {
												return;
											}


											hideProgress();
											ToastUtil.showToast(context, R.string.comment_deleted);

											// Removes the deleted comment's copies from both
											// lists: drafts whose commentId matches the deleted
											// id, and server comments with the same id.
											if(isLocalComment && dbComment!=null){
												for(int i=0;i<dbComments.size();i++){
													if(dbComments.get(i).getCommentId()!=null && dbComments.get(i).getCommentId().equals(momentComment.get_id())){
														dbComments.remove(i);
													}
												}
											}

											if(momentComments!=null) {
												for(int j=0;j<momentComments.size();j++){
													if(momentComments.get(j).get_id().equals(momentComment.get_id())){
														momentComments.remove(j);
													}
												}
											}

											commentCount--;
											notifyDataSetChanged();

											// Posts a DELETE change for momentId on the default
											// EventBus after the local lists are updated.
											EventBus.getDefault().post(new Events.ChangeHolder(momentId, Events.ChangeHolder.ChangeType.DELETE));
										}
									}, new Action1<Throwable>() {
										@Override
										public void call(Throwable throwable) {
											if (!((BaseActivity) context).hasDestroyed()) {

												throwable.printStackTrace();
												hideProgress();
												ToastUtil.showLongToast(context, R.string.comment_delete_fail);
											}
										}
									});
								}
							}
						})
						.build()
						.show();
			}
		}

		/**
		 * Dispatches by view id: the delete button, the row or its content, or the avatar or name.
		 * Other registered views, such as sendCoverView, fall through with no action.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.moment_discuss_comment_item_delete) {
				confirmDelete();
			} else if (v.getId() == R.id.moment_discuss_comment_item_root_view
					||v.getId()==R.id.moment_discuss_comment_content) {
				onContentClick();
			} else if (v.getId() == R.id.moment_discuss_comment_avatar
					|| v.getId() == R.id.moment_discuss_comment_user_name) {
				PersonalPageActivity.start(v.getContext(), momentComment.getUser().getId(), 20, sourceId,momentId,-1,-1);
			}
		}

		/**
		 * Returning true consumes the long press, so the row's click does not also fire; for other
		 * users' comments nothing happens, but the press is still consumed.
		 */
		@Override
		public boolean onLongClick(View v) {
			if (AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getUserId().equals(momentComment.getUser().getId())) {
				confirmDelete();
			}
			return true;
		}
	}

	/**
	 * Moment API client obtained in the constructor and used by confirmDelete for server deletes.
	 */
	private RetrofitMomentApi momentApi;
}
