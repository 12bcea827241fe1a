/*
 * Shows a list of course comments: the user's own locally stored comments (DBComment) at the top,
 * then comments loaded from the server (CommentEntity). getView reuses row views through
 * CommentViewHolder, whose bindItem maps the row to one of the two lists and fills the header,
 * text, images, related course, like state and send status. While the list scrolls, images get
 * placeholders, and onScrollIdle later loads them through reloadImages. Likes are updated in the
 * UI first and rolled back if the request fails. Deleting removes unsent drafts locally and sends
 * a server request for everything else; on success it posts a change event.
 */
package cn.welsadex.course.control.comment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextSwitcher;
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
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CommentApi;
import cn.welsadex.course.control.course.AnimatorUtils;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.sendcomment.CommentQueries;
import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.comment.CommentEntity;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.utils.HighLightUtils;
import io.rong.imkit.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Both lists are held here and read by every view holder, so changing either list changes what
 * each row binds on its next refresh.
 */
public class CommentListAdapter extends BaseListAdapter {

	private Activity activity;
	/**
	 * Read in the holder's onClick, where any dialog it holds is dismissed and cleared before the
	 * click is handled.
	 */
	private Dialog dialog;
	private ImageLoader imageLoader;
	/**
	 * Created on first use by showDeleteProgress and reused after that for every delete the
	 * adapter runs.
	 */
	private LoadingDialog2 progressDialog;
	/**
	 * Inserted into the title text shown above the first row. It only changes through
	 * setNewestCommentCount.
	 */
	private int newestCommentCount;

	//resources
	private int avatarSize;
	/**
	 * Screen width in pixels, read once when the adapter is built. It is the base for every image
	 * size computed below.
	 */
	private int screenWidth;
	private int gridImageSize;
	private int oneImageMinHeight;
	private int maxOneImageHeightWide;
	private int maxOneImageWidth;
	private int oneImageVerticalHeight;

	/**
	 * Receives reply requests and taps on failed drafts from onContentClick.
	 */
	private CommentActionListener actionListener;
	/**
	 * Server comments, shown after every local draft. This is never null once a setter has run,
	 * because null is replaced by an empty list.
	 */
	private List<CommentEntity> commentEntities;
	/**
	 * Local drafts, shown first, with the newest inserted at index 0 by addOrUpdateDbComment.
	 */
	private List<DBComment> dbComments;

	/**
	 * Passed unchanged to the personal page, course detail screen, reply listener and delete
	 * event, so those screens can tell where the action came from.
	 */
	private String sourceId = null;	//有sourceId需要传sourceId

	/**
	 * Reads all sizes from the activity before anything else, so the sizes are ready before any
	 * row is bound.
	 */
	public CommentListAdapter(Activity activity, String sourceId, CommentActionListener actionListener){
		initResources(activity);

		this.sourceId = sourceId;
		this.actionListener = actionListener;
		commentEntities = new ArrayList<>();
		dbComments = new ArrayList<>();
	}

	/**
	 * Caches pixel sizes once per adapter, because getView would otherwise look up dimension
	 * resources on every bind.
	 */
	private void initResources(Activity activity) {
		this.activity = activity;
		this.imageLoader = ImageLoader.with(activity);
		this.avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
		this.screenWidth = ScreenUtils2.getScreenWidth(activity);
		// Splits the width left after the avatar, margins and two gaps between cells into three
		// equal grid cells. Example: a 1080 screen with margins 30, 120, 30 and 30 and a gap of 12
		// gives (1080-30-120-30-30-24)/3 = 282 px per cell.
		this.gridImageSize = (this.screenWidth
				- this.activity.getResources().getDimensionPixelSize(R.dimen.course_detail_text_item_margin)
				- this.activity.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size)
				- this.activity.getResources().getDimensionPixelSize(R.dimen.course_detail_item_margin_left)
				- this.activity.getResources().getDimensionPixelSize(R.dimen.comment_item_layout_margin_bottom)
				- this.activity.getResources().getDimensionPixelSize(R.dimen.comment_item_grid_image_margin) * 2) / 3;

		// This and oneImageVerticalHeight are read from the same dimension resource. One is used
		// for very tall images, the other for normal ones.
		this.oneImageMinHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.comment_item_one_image_vertical_height);

		// Width cap for very wide single images: the screen minus twice the avatar plus text
		// margin.
		this.maxOneImageHeightWide = this.screenWidth - (this.activity.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size)
				+ this.activity.getResources().getDimensionPixelSize(R.dimen.course_detail_text_item_margin)) * 2;
		// Width cap for normal single images, which is wider than the cap above because only one
		// avatar width is removed.
		this.maxOneImageWidth = this.screenWidth -  this.activity.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
		this.oneImageVerticalHeight = this.activity.getResources().getDimensionPixelSize(
				R.dimen.comment_item_one_image_vertical_height);
	}

	private int getCommentEntityCount(){
		return commentEntities.size();
	}

	/**
	 * Treats a null draft list as empty, so getCount and bindItem still work.
	 */
	private int getDbCommentCount(){
		return dbComments == null ? 0 : dbComments.size();
	}

	public void setNewestCommentCount(int newestCommentCount) {
		this.newestCommentCount = newestCommentCount;
	}

	/**
	 * Runs for each visible row once scrolling stops, and replaces the placeholders set during the
	 * scroll with the real images.
	 */
	@Override
	protected void onScrollIdle(AbsListView listView, View itemView, int position) {
		CommentViewHolder holder = (CommentViewHolder) itemView.getTag();
		holder.reloadImages();
	}

	/**
	 * Matches on getId. A known draft is replaced in place, for example when its send state
	 * changes. An unknown one is added at the front, so the newest draft is the first row. Both
	 * paths refresh the list.
	 */
	public void addOrUpdateDbComment(DBComment dbComment){
		for(int i = 0; i < dbComments.size(); i++){
			if(dbComment.getId().equals(dbComments.get(i).getId())){
				dbComments.set(i, dbComment);
				notifyDataSetChanged();
				return;
			}
		}
		dbComments.add(0, dbComment);
		notifyDataSetChanged();
	}

	/**
	 * Stores the caller's list itself rather than a copy, and does not call notifyDataSetChanged,
	 * so the rows only change on the next refresh.
	 */
	public void setCommentEntities(List<CommentEntity> entityList){
		this.commentEntities = entityList;
		if(commentEntities == null) commentEntities = new ArrayList<>();
	}

	public List<CommentEntity> getCommentEntities(){
		return commentEntities;
	}

	/**
	 * Like setCommentEntities: keeps the caller's list, turns null into an empty list and does not
	 * refresh.
	 */
	public void setDbComments(List<DBComment> dbCommentList){
		this.dbComments = dbCommentList;
		if(dbComments == null) dbComments = new ArrayList<>();
	}

	public List<DBComment> getDbComments(){
		return dbComments;
	}

	/**
	 * Drafts and server comments share one index space. With 2 drafts and 5 server comments there
	 * are 7 rows.
	 */
	@Override
	public int getCount() {
		return getCommentEntityCount() + getDbCommentCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index rather than a data object. Rows look up their data in bindItem
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and wires up a row only when no recycled view is given. A recycled row keeps its
	 * holder in the view tag and is only bound again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		if(convertView == null){
			holder = new CommentViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item, parent, false);
			holder.initViews(convertView);
			convertView.setTag(holder);
		}else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		holder.bindItem(position);
		return convertView;
	}

	/**
	 * Listens for the clicks and long clicks of its own row's views. Its fields describe the row
	 * it was last bound to, which changes each time the view is recycled.
	 */
	private final class CommentViewHolder implements View.OnClickListener, View.OnLongClickListener{
		private View rootView;
		private View titleLayout;
		private TextView titleText;
		private ImageView avatarImage;
		private ImageView verifyImage;
		private TextView userNameText;
		private View likeLayout;
		private ImageView likeImage;
		private TextView postTimeText;
		private TextView contentText;
		private View oneImageLayout;
		private ImageView oneImage;
		private ViewGroup nineGridLayout;
		private View deleteButton;
		private View sendCoverView;
		private TextView sendingStatusText;

		private List<ImageView> gridImages;

		//relative course views
		private View relativeCourseLayout;
		private ImageView relativeCourseCover;
		private int relativeCourseCoverWidth;
		private int relativeCourseCoverHeight;
		private TextView relativeCourseAuthor;
		private TextView relativeCourseTitle;
		private TextView relativeCourseDeleteTip;
		private View relativeCourseInfoLayout;

		/**
		 * Index inside whichever list the row comes from. For server comments this is the row
		 * index minus the number of drafts.
		 */
		private int position;
		/**
		 * The row index within the adapter, passed to the action listener.
		 */
		private int itemPosition;
		private CommentEntity entity;
		private DBComment dbComment; //if it is a db comment
		/**
		 * Set on every bind, so a recycled holder never keeps the draft or server flag of its
		 * previous row.
		 */
		private boolean isDbComment;

		{
			gridImages = new ArrayList<>();
			isDbComment = false;
		}

		/**
		 * Must run after initViews, because it only updates the views that initViews looked up.
		 */
		public void bindItem(int position){
			this.itemPosition = position;
			// Rows below the draft count are drafts. A draft is turned into a CommentEntity so
			// that the rest of the binding treats both kinds the same way.
			if(position < getDbCommentCount()){
				this.position = position;
				isDbComment = true;
				dbComment = dbComments.get(this.position);
				entity = dbComment.toCommentEntity();
			}else {
				// Example: with 2 drafts, row 3 binds commentEntities.get(1).
				this.position = position - getDbCommentCount();
				isDbComment = false;
				dbComment = null;
				entity = commentEntities.get(this.position);
			}

			// Shows the header only on the very first row: the first draft if any drafts exist,
			// otherwise the first server comment. With drafts present, the first server comment
			// also has this.position 0, but isDbComment is false, so it gets no header.
			if((getDbCommentCount() > 0 && this.position == 0 && isDbComment)
					|| (getDbCommentCount() <= 0 && this.position == 0)){
				//show title
				titleLayout.setVisibility(View.VISIBLE);
				titleLayout.findViewById(R.id.dot_line_view).setVisibility(View.GONE);
				titleText.setText(String.format(activity.getString(R.string.newest_comment_title), newestCommentCount));
			}else titleLayout.setVisibility(View.GONE);

			// The name, badge and avatar are only set when a user is attached. The avatar gets a
			// placeholder while the list scrolls.
			if(entity.getUser() != null){
				userNameText.setText(entity.getUser().getName());
				BaseUser.setVerifyView(verifyImage, entity.getUser().isProvider(), entity.getUser().getId(),
						R.drawable.icon_verify);
				loadAvatar(isScrolling());
			}

			// The delete button is visible only to the logged-in author of the comment.
			// onLongClick checks the same condition before offering delete.
			if(AccountManager.getInstance().isLoggedIn() && entity.getUser() != null && AccountManager.getInstance().getUserId().
					equals(entity.getUser().getId())){
				deleteButton.setVisibility(View.VISIBLE);
			}else{
				deleteButton.setVisibility(View.GONE);
			}

			// A reply is shown as formatted text that includes the replied-to user's name, with
			// links and emoji processed into spans.
			BaseUser replyUser = entity.getReplyUser();
			if(replyUser != null){
				SpannableStringBuilder spannableStringBuilder =
						Util.highLightLink(HighLightUtils.loadHighLight(HighLightUtils.replaceEmoji(
								String.format(activity.getString(R.string.comment_reply_to_user), replyUser.getName(),
										                               entity.getContent()))),
								contentText.getTextSize());

				// Characters 0 to 2 get the reply hint colour through a span whose click does
				// nothing.
				int color = contentText.getResources().getColor(R.color.comment_reply_hint);
				spannableStringBuilder.setSpan(new TouchableSpan(color, color, contentText.getResources().
						getColor(R.color.white)) {
					@Override
					public void onClick(View widget) {
					}
				}, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Makes the replied-to name clickable, opening that user's page. The range assumes
				// the formatted text puts the name at index 3 and that it runs for exactly the
				// name's length.
				spannableStringBuilder.setSpan(new HighlightClickSpan(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonalPageActivity.start(v.getContext(), replyUser.getId(), 7, sourceId);
					}
				}), 3, 3 + replyUser.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentText.setVisibility(View.VISIBLE);
				contentText.setText(spannableStringBuilder);
				contentText.setMovementMethod(SpanTouchHandler.getInstance());
			}else{ //未回复
				// Comments without a reply target hide the text view when the content is empty, so
				// an image-only comment leaves no blank line.
				if(TextUtils.isEmpty(entity.getContent())){
					contentText.setVisibility(View.GONE);
				}else {
					contentText.setVisibility(View.VISIBLE);
					SpannableStringBuilder spannableStringBuilder = Util.highLightLink(HighLightUtils.loadHighLight
							(HighLightUtils.replaceEmoji(entity.getContent())), contentText.getTextSize());
					contentText.setText(spannableStringBuilder);
				}
			}
			//image layout
			if(entity.getImages() == null || entity.getImages().size() == 0){
				nineGridLayout.setVisibility(View.GONE);
				oneImageLayout.setVisibility(View.GONE);
			}else if(entity.getImages().size() == 1){
				// One image gets its own size based on its aspect ratio. Two or more use the
				// fixed-size grid. No images hide both layouts.
				bindOneImage();
			}else {
				bindNineGrid();
			}

			//course layout
			bindRelativeCourse();

			// The like state is set without animation here. Animation is only used when the user
			// taps like.
			postTimeText.setText(TimeUtils2.formatTime(activity, entity.getPostTime()));
			updateLikeState(entity, false);

			// The cover shows the send state of a draft. Server comments and drafts in state 2
			// hide it and allow liking. A draft in any other state keeps whatever cover and like
			// state the recycled view had before.
			if(isDbComment){
				if(dbComment.getState() == 0){ //sending
					sendCoverView.setVisibility(View.VISIBLE);
					sendCoverView.setBackgroundColor(activity.getResources()
							                        .getColor(R.color.comment_item_state_cover_disable));
					// A clickable cover takes taps where it overlays the row, and onClick does
					// nothing for it, so a sending draft cannot be replied to.
					sendCoverView.setClickable(true);
					sendingStatusText.setTextColor(activity.getResources().getColor(R.color.theme_color));
					sendingStatusText.setText(R.string.sending);
					disableLike();
				}else if(dbComment.getState() == 1){ //send failed
					sendCoverView.setVisibility(View.VISIBLE);
					sendCoverView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
					// A non-clickable cover lets taps reach the row underneath, whose click passes
					// a failed draft to onDbCommentSelected.
					sendCoverView.setClickable(false);
					sendingStatusText.setTextColor(activity.getResources().getColor(R.color.theme_complementary_colour));
					sendingStatusText.setText(R.string.send_failed);
					disableLike();
				}else if(dbComment.getState() == 2){ //sent
					sendCoverView.setVisibility(View.GONE);
					enableLike();
				}
			}else {
				sendCoverView.setVisibility(View.GONE);
				enableLike();
			}
		}

		/**
		 * Disabling the like layout stops its clicks, so an unsent draft cannot be liked.
		 */
		private void disableLike() {
			likeLayout.setEnabled(false);
		}

		private void enableLike(){
			likeLayout.setEnabled(true);
		}

		/**
		 * Called once per inflated row. It finds every view and sets this holder as the listener,
		 * so later binds only change content.
		 */
		public void initViews(View rootView){
			this.rootView = rootView.findViewById(R.id.comment_item_root_view);
			titleLayout = rootView.findViewById(R.id.comment_list_item_title_layout);
			titleText = (TextView)rootView.findViewById(R.id.comment_list_item_title);
			avatarImage = (ImageView)rootView.findViewById(R.id.comment_avatar);
			verifyImage = (ImageView)rootView.findViewById(R.id.comment_verify_image);
			userNameText = (TextView)rootView.findViewById(R.id.comment_user);
			likeLayout = rootView.findViewById(R.id.comment_like_layout);
			postTimeText = (TextView)rootView.findViewById(R.id.comment_postTime);
			contentText = (TextView)rootView.findViewById(R.id.comment_content);
			oneImage = (ImageView)rootView.findViewById(R.id.comment_item_one_imageview);
			oneImageLayout = rootView.findViewById(R.id.comment_one_image_layout);
			nineGridLayout = (ViewGroup) rootView.findViewById(R.id.comment_item_nine_grid_layout);
			deleteButton = rootView.findViewById(R.id.comment_item_delete);
			sendCoverView = rootView.findViewById(R.id.comment_item_send_cover);
			sendingStatusText = (TextView) rootView.findViewById(R.id.comment_item_sending_status);
			likeImage = (ImageView)rootView.findViewById(R.id.comment_like_imageview);

			relativeCourseLayout = rootView.findViewById(R.id.comment_item_relative_course_layout);
			relativeCourseCover = (ImageView)rootView.findViewById(R.id.comment_item_relative_course_cover);
			relativeCourseAuthor = (TextView)rootView.findViewById(R.id.comment_item_relative_course_author);
			relativeCourseTitle = (TextView)rootView.findViewById(R.id.comment_item_relative_course_title);
			relativeCourseDeleteTip = (TextView) rootView.findViewById(R.id.comment_item_relative_course_delete_tip);
			relativeCourseInfoLayout = rootView.findViewById(R.id.comment_item_relative_course_info_layout);

			// The nine grid cells are stored in order 0 to 8. The four-image layout depends on
			// this order.
			gridImages.clear();
			gridImages.add((ImageView)rootView.findViewById(R.id.comment_grid_image0));
			gridImages.add((ImageView)rootView.findViewById(R.id.comment_grid_image1));
			gridImages.add((ImageView)rootView.findViewById(R.id.comment_grid_image2));
			gridImages.add((ImageView)rootView.findViewById(R.id.comment_grid_image3));
			gridImages.add((ImageView)rootView.findViewById(R.id.comment_grid_image4));
			gridImages.add((ImageView)rootView.findViewById(R.id.comment_grid_image5));
			gridImages.add((ImageView)rootView.findViewById(R.id.comment_grid_image6));
			gridImages.add((ImageView)rootView.findViewById(R.id.comment_grid_image7));
			gridImages.add((ImageView)rootView.findViewById(R.id.comment_grid_image8));

			// The root and the content text both open a reply on click and offer delete on long
			// click.
			this.rootView.setOnClickListener(this);
			this.rootView.setOnLongClickListener(this);
			contentText.setOnClickListener(this);
			contentText.setOnLongClickListener(this);
			avatarImage.setOnClickListener(this);
			userNameText.setOnClickListener(this);
			likeLayout.setOnClickListener(this);
			sendCoverView.setOnClickListener(this);
			deleteButton.setOnClickListener(this);

			// Cover sizes are read per holder and passed to the image loader as the target size.
			relativeCourseCoverWidth = activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_course_width);
			relativeCourseCoverHeight = activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_course_height);
		}

		/**
		 * Loads the images for real (isLoading false). It repeats the single-image sizing from
		 * bindOneImage but does not change the layout parameters, which bindOneImage already set.
		 */
		public void reloadImages(){
			loadAvatar(false);
			loadRelativeCourseCover(false);
			// Avatar and course cover are reloaded first. Comments without images stop here.
			if(entity.getImages() == null || entity.getImages().size() == 0) return;
			if(entity.getImages().size() == 1){
				Image image = entity.getImages().get(0);
				float ratio;
				// Uses the real aspect ratio only when both sides are positive. Otherwise it
				// assumes 16:9, so the division below never divides by zero.
				if (image.getWidth() > 0 && image.getHeight() > 0) {
					ratio = 1.0f * image.getWidth() / image.getHeight();
				} else {
					ratio = 1.7777778f;
				}
				int w;
				int h;
				// Images taller than 1:3 use the minimum height with a width of a third of it.
				// Example: 100x400 (ratio 0.25) becomes h = oneImageMinHeight, w = h/3.
				if(ratio < 0.33333334f){
					h = oneImageMinHeight;
					w = (int)(1.0f * h / 3);
				}else if(ratio > 5.3333335f){
					w = maxOneImageHeightWide;
					h = (int)(1.0f * w / 4);
				}else{
					// Normal ratios keep the set height and scale the width, capped at
					// maxOneImageWidth with the height recomputed. Example: 800x600 at h=200 gives
					// w=266; with a cap of 250 it becomes w=250, h=187.
					h = oneImageVerticalHeight;
					w = (int)(1.0f * h * image.getWidth() / image.getHeight());
					if(w > maxOneImageWidth){
						w = maxOneImageWidth;
						h = (int)(1.0f * w * image.getHeight() / image.getWidth());
					}
				}
				// The ratio is passed along so loadOneImage can choose a server-cropped URL for
				// extreme shapes.
				loadOneImage(image, ratio, w, h, false);
			}else {
				loadGridImages(entity.getImages(), false);
			}
		}

		/**
		 * Despite the name, a true argument sets the default placeholder, and false loads the
		 * avatar URL at avatarSize.
		 */
		private void loadAvatar(boolean isLoading){
			if(isLoading){
				avatarImage.setImageResource(ImageLoader.DEFAULT_OPTIONS.getPlaceholderResId());
			}else {
				imageLoader.displayAtWidth(entity.getUser().getAvatarUrl(), avatarImage, avatarSize, ImageLoader.DEFAULT_OPTIONS);
			}
		}

		/**
		 * Same convention: true sets the loading picture. False loads the first course's cover, or
		 * the deleted-course image when the course is not visible.
		 */
		private void loadRelativeCourseCover(boolean isLoading) {
			if(isLoading){
				relativeCourseCover.setImageResource(R.drawable.loading_picture);
			}else{
				if(entity.getCourses() == null || entity.getCourses().size() == 0){
					return;
				}
				Course course = entity.getCourses().get(0);
				if(!course.isVisible()){
					relativeCourseCover.setImageResource(R.drawable.comment_course_deleted_bg);
				}else {
					// Cover type 0 loads the image URL. Any other type loads the video's preview
					// image URL.
					if(course.getCover().getType() == 0){
						imageLoader.displaySized(course.getCover().getImgUrl(), relativeCourseCover, relativeCourseCoverWidth, relativeCourseCoverHeight, DisplayOptions.IMAGE_OPTIONS);
					}else {
						imageLoader.displaySized(course.getCover().getVideoImgUrl(), relativeCourseCover, relativeCourseCoverWidth, relativeCourseCoverHeight, DisplayOptions.IMAGE_OPTIONS);
					}
				}
			}
		}

		/**
		 * Only the first course in the list is shown. A hidden course shows the deleted tip and
		 * background in place of the title and author.
		 */
		private void bindRelativeCourse(){
			if(entity.getCourses() == null || entity.getCourses().size() == 0){
				relativeCourseLayout.setVisibility(View.GONE);
			}else {
				relativeCourseLayout.setVisibility(View.VISIBLE);
				final Course course = entity.getCourses().get(0);

				if(course.isVisible()){
					relativeCourseDeleteTip.setVisibility(View.GONE);
					relativeCourseInfoLayout.setVisibility(View.VISIBLE);
					relativeCourseTitle.setText(course.getTitle());
					relativeCourseAuthor.setText(course.getAuthor().getName());
				}else {
					relativeCourseDeleteTip.setVisibility(View.VISIBLE);
					relativeCourseInfoLayout.setVisibility(View.GONE);
				}

				// A hidden course clears any pending load before setting the deleted background,
				// so a late load from a recycled row cannot replace it.
				if(!course.isVisible()){
					ImageLoader.clear(relativeCourseCover);
					relativeCourseCover.setImageResource(R.drawable.comment_course_deleted_bg);
				}else {
					loadRelativeCourseCover(isScrolling());
				}

				// The listener is set again on each bind, so it always refers to this row's
				// course. Taps on a hidden course do nothing.
				relativeCourseLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(course.isVisible()){
							CourseDetailActivity.launch(v.getContext(), course.getId(), 23, sourceId, position, 1);
						}
					}
				});
			}
		}

		/**
		 * Sizes the single image with the same ratio rules as reloadImages, then writes the size
		 * into the layout's parameters so the frame fits before the image arrives.
		 */
		public void bindOneImage(){
			oneImageLayout.setVisibility(View.VISIBLE);
			nineGridLayout.setVisibility(View.GONE);
			Image image = entity.getImages().get(0);
			float ratio;
			if (image.getWidth() > 0 && image.getHeight() > 0) {
				ratio = 1.0f * image.getWidth() / image.getHeight();
			} else {
				ratio = 1.7777778f;
			}
			int w;
			int h;
			if(ratio < 0.33333334f){
				h = oneImageMinHeight;
				w = (int)(1.0f * h / 3);
			}else if(ratio > 5.3333335f){
				w = maxOneImageHeightWide;
				h = (int)(1.0f * w / 4);
			}else{
				h = oneImageVerticalHeight;
				w = (int)(1.0f * h * image.getWidth() / image.getHeight());
				if(w > maxOneImageWidth){
					w = maxOneImageWidth;
					h = (int)(1.0f * w * image.getHeight() / image.getWidth());
				}
			}
			// The new layout parameters take effect at the next layout pass, which happens as the
			// bound row is laid out.
			oneImageLayout.getLayoutParams().width = w;
			oneImageLayout.getLayoutParams().height = h;
			// While the list scrolls only the placeholder is set. The real image comes from
			// reloadImages when scrolling stops.
			loadOneImage(image, ratio, w, h, isScrolling());
			oneImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openImagePreview(entity.getImages(), 0);
				}
			});
		}

		/**
		 * Resets all nine cells before loading, so a recycled row that had more images does not
		 * show leftovers.
		 */
		private void bindNineGrid(){
			oneImageLayout.setVisibility(View.GONE);
			nineGridLayout.setVisibility(View.VISIBLE);
			resizeGridImages();
			hideGridImages();
			loadGridImages(entity.getImages(), isScrolling());

			// Tap listeners use the same cell mapping as loadGridImages and pass the image index,
			// so the preview opens at the tapped image. Cells left hidden keep their old listener.
			for(int i = 0; i < entity.getImages().size(); i++){
				final int index = i;
				// With exactly four images, images 2 and 3 go to cells 3 and 4.
				if(entity.getImages().size() == 4 && i >= 2){
					gridImages.get(i + 1).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePreview(entity.getImages(), index);
						}
					});
				}else{
					gridImages.get(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePreview(entity.getImages(), index);
						}
					});
				}
			}
		}

		/**
		 * Every cell is set to the shared square size, whether or not it is used.
		 */
		private void resizeGridImages(){
			for(int i = 0; i < gridImages.size(); i++){
				gridImages.get(i).getLayoutParams().width = gridImageSize;
				gridImages.get(i).getLayoutParams().height = gridImageSize;
			}
		}

		private void hideGridImages(){
			for(int i = 0; i < gridImages.size(); i++){
				gridImages.get(i).setVisibility(View.GONE);
			}
		}

        /**
         * Shows the cell and sets a placeholder while scrolling. Otherwise it loads the image
         * sized to a square cell.
         */
        private void loadGridImage(final ImageView imageView, final Image image, boolean isLoading){
	        imageView.setVisibility(View.VISIBLE);
	        final float ratio ;
	        // Without a positive width and height, the ratio is taken as 16:9, which counts as a
	        // normal shape below.
	        if(image.getWidth() > 0 && image.getHeight() > 0){
		        ratio = 1.0f * image.getWidth() / image.getHeight();
	        }else {
		        ratio = 16.0f / 9.0f;
	        }

	        if(isLoading){
		        imageView.setImageResource(DisplayOptions.IMAGE_OPTIONS.getPlaceholderResId());
	        }else{
		        // Clears any earlier request on this recycled view before starting a new one.
		        ImageLoader.clear(imageView);
		        // Images taller than 1:3 or wider than 16:3 request a square crop URL for the
		        // cell, with the original URL passed as well to displayWithCdnFallback.
		        if(ratio < 0.33333334f || ratio > 5.3333335f){
			        String url = ImageUrls.cropUrl(image.getUrl(), gridImageSize, gridImageSize);
			        imageLoader.displayWithCdnFallback(image.getUrl(), url, imageView, DisplayOptions.IMAGE_OPTIONS);
		        }else{
			        imageLoader.displaySized(image.getUrl(), imageView, gridImageSize, gridImageSize, DisplayOptions.IMAGE_OPTIONS);
		        }
	        }
        }

        /**
         * Takes at most nine images, because gridImages has nine cells.
         */
        private void loadGridImages(List<Image> images, boolean isLoading){
	        // Four images fill cells 0, 1, 3 and 4 and leave cell 2 empty. With three cells per
	        // row, as gridImageSize assumes, this gives two rows of two.
	        if(images.size() == 4){
		        loadGridImage(gridImages.get(0), images.get(0), isLoading);
		        loadGridImage(gridImages.get(1), images.get(1), isLoading);
		        loadGridImage(gridImages.get(3), images.get(2), isLoading);
		        loadGridImage(gridImages.get(4), images.get(3), isLoading);
	        }else {
		        for(int i = 0; i < images.size(); i++){
			        loadGridImage(gridImages.get(i), images.get(i), isLoading);
		        }
	        }
        }

        /**
         * Wraps each image URL in an ImageItem marked as a network path, so the preview screen
         * loads it from the URL.
         */
        private void openImagePreview(List<Image> images, int position){
	        ArrayList<MediaItem> items = new ArrayList<>();
	        for (int k = 0; k < images.size(); k++) {
		        ImageItem imageItem = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();
		        imageItem.setUsedPath(images.get(k).getUrl());
		        imageItem.setIsUsedNet(true);
		        items.add(imageItem);
	        }

	        // Opens the preview at the tapped index within the full image list.
	        MediaPreviewActivity.startPreview(activity, items, null, position, false, 1);
        }

        /**
         * Uses the same placeholder and crop rules as loadGridImage, but with the single image's
         * own width and height.
         */
        private void loadOneImage(Image image, float imageRatio, int imageWidth, int imageHeight, boolean isLoading) {
	        if (isLoading) {
		        oneImage.setImageResource(DisplayOptions.IMAGE_OPTIONS.getPlaceholderResId());
	        } else {
		        ImageLoader.clear(oneImage);
		        // An extreme ratio gets a crop at the computed size. Other images are loaded
		        // scaled to that size.
		        if (imageRatio < 0.33333334f || imageRatio > 5.3333335f) {
			        String url = ImageUrls.cropUrl(image.getUrl(), imageWidth, imageHeight);
			        imageLoader.displayWithCdnFallback(image.getUrl(), url, oneImage, DisplayOptions.IMAGE_OPTIONS);
		        } else {
			        ImageLoader.with(oneImage.getContext()).displaySized(image.getUrl(), oneImage, imageWidth, imageHeight, DisplayOptions.IMAGE_OPTIONS);
		        }
	        }
        }

		/**
		 * With animation, a liked comment plays the entry animation and switches to the liked icon
		 * as it starts. An unliked one switches icon at once.
		 */
		private void updateLikeState(final CommentEntity entity, boolean showAnim){
			if(showAnim){
				if(entity.isApplauded()){
					AnimatorUtils.playEntryAnimation(likeImage, new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							if (entity.isApplauded()) {
								likeImage.setImageResource(R.drawable.comment_like);
							}
						}
					});
				}else {
					likeImage.setImageResource(R.drawable.comment_dislike_selector);
				}
			}else {
				likeImage.setImageResource(entity.isApplauded() ? R.drawable.comment_like : R.drawable.comment_dislike_selector);
			}
			// setText animates the switch between texts, while setCurrentText replaces the text
			// without animation. The count is formatted by FileSizeUtil and prefixed with two
			// spaces.
			TextSwitcher textSwicher = (TextSwitcher) likeLayout.findViewById(R.id.comment_like_num);
			String count = "  " + FileSizeUtil.formatCount(likeLayout.getContext(), entity.getLikeNum());
			if(showAnim){
				textSwicher.setText(count);
			}else {
				textSwicher.setCurrentText(count);
			}
		}

		/**
		 * The like layout, delete button and cover each have their own branch or none. The root
		 * view and content text both lead to onContentClick.
		 */
		@Override
		public void onClick(View v) {
			// Any open dialog is dismissed and cleared before any tap is handled.
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			if(v == deleteButton){
				confirmDelete();
			}else if(v == avatarImage || v == userNameText){
				openUserPage();
			}else if(v == likeLayout){
				toggleLike();
			}else if(v == rootView || v == contentText){
				onContentClick();
			}
		}

		/**
		 * Logged-out users are sent to login. For a failed draft the listener gets the draft so it
		 * can be handled. Every other comment asks the listener for a reply, with type 2 and the
		 * index within its own list.
		 */
		private void onContentClick() {
			if(!AccountManager.getInstance().isLoggedIn()){
				LoginActivity.start(activity);
			}else {

				// Only state 1 counts as failed. Sending and sent drafts fall through to a reply
				// request.
				if(isDbComment && dbComment.getState() == 1){ //send failed
					actionListener.onDbCommentSelected(itemPosition, dbComment);
				}else {
					actionListener.onReplyRequested(itemPosition, sourceId, entity.getId(), entity.getUser().getId(),
							entity.getUser().getName(), 2, position);
				}
			}
		}

		/**
		 * For a draft the page shown is the logged-in user's, taken from AccountManager. Otherwise
		 * it is the comment author's.
		 */
		private void openUserPage(){
			BaseUser user = isDbComment ? AccountManager.getInstance().getCurrentUser() : entity.getUser();
			PersonalPageActivity.start(activity, user.getId(), 7, position, sourceId);
		}

		/**
		 * Needs a network connection and a login. It flips the liked state and count in the UI
		 * before the request, then undoes the change in onError.
		 */
		private void toggleLike(){
			if(!NetworkUtil.checkNetworkAndShowToast(activity)) return;
			if(!AccountManager.getInstance().isLoggedIn()){
				LoginActivity.start(contentText.getContext());
				return;
			}
			String token = AccountManager.getInstance().getToken();
			String currentUserId = AccountManager.getInstance().getUserId();
			// Un-liking lowers the count but never below zero.
			if(entity.isApplauded()){ //cancel the like
				entity.setApplauded(false);
				entity.setLikeNum(entity.getLikeNum() > 0 ? entity.getLikeNum() - 1 : 0);
				updateLikeState(entity, true);
				CommentApi.getInstance().likeCommentSigned(token, currentUserId, entity.getId(), new BaseApi.ApiCallback() {
					@Override
					public void onError(Exception e, Object tag) {
						e.printStackTrace();
						// The rollback only runs while the activity is alive, because the callback
						// can arrive after it is destroyed. It updates without animation.
						if(activity != null && !((BaseActivity)activity).hasDestroyed()){
							entity.setApplauded(true);
							entity.setLikeNum(entity.getLikeNum() + 1);
							updateLikeState(entity, false);
							// Error code 1408 gets its own toast. Other errors only roll back.
							if(BaseApi.getErrorCode(e) == 1408){
								ToastUtil.showLongToast(activity, R.string.course_operaton_failed_tips);
							}
						}
					}

					@Override
					public void onSuccess(Object result, Object tag) {
						onResult((String) result, tag);
					}

					public void onResult(String result, Object tag) {

					}
				}, null);
			}else { //apply for like
				// Liking adds one to the count before the server answers. onError takes it back,
				// clamped at zero.
				entity.setApplauded(true);
				entity.setLikeNum(entity.getLikeNum() + 1);
				updateLikeState(entity, true);
				CommentApi.getInstance().likeComment(token, currentUserId, entity.getId(), new BaseApi.ApiCallback() {
					@Override
					public void onError(Exception e, Object tag) {
						e.printStackTrace();
						if(activity != null && !((BaseActivity)activity).hasDestroyed()) {
							entity.setApplauded(false);
							entity.setLikeNum(entity.getLikeNum() > 0 ? entity.getLikeNum() - 1 : 0);
							updateLikeState(entity, false);
							if(BaseApi.getErrorCode(e) == 1408){
								ToastUtil.showLongToast(activity, R.string.course_operaton_failed_tips);
							}
						}
					}

					@Override
					public void onSuccess(Object result, Object tag) {
						onResult((String) result, tag);
					}

					public void onResult(String result, Object tag) {

					}
				}, null);
			}
		}

		/**
		 * Long clicks are always consumed, returning true, so no normal click follows, even when
		 * the user may not delete.
		 */
		@Override
		public boolean onLongClick(View v) {
			if(AccountManager.getInstance().isLoggedIn() && entity.getUser() != null && AccountManager.getInstance().getUserId().
					equals(entity.getUser().getId())){
				confirmDelete();
			}
			return true;
		}

		/**
		 * Asks for confirmation, then shows the delete progress dialog. The confirm action depends
		 * on whether the row is an unsent draft.
		 */
		private void confirmDelete(){
			ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(activity);
			builder.setTitle(R.string.dialog_delete_title)
					.setMessage(R.string.comment_confirm_delete)
					.setNegativeButton(R.string.dialog_cancel).setPositiveButton(R.string.dialog_confirm)
					.setListener(new ConfirmDialog2.ConfirmDialogListener() {
				@Override
				public void onPositive(DialogInterface dialog) {
					showDeleteProgress();
					//if item is not sent to server, just remove it from db
					if(isDbComment && dbComment.getState() != 2){

						// Drafts that never reached the server (state not 2) are removed by their
						// index in dbComments and from local storage, with no network call.
						dbComments.remove(position);
						CommentQueries.removeDraft(activity, dbComment.getId(), true);
						hideDeleteProgress();
						ToastUtil.showToast(activity, R.string.comment_deleted);
						notifyDataSetChanged();
					}else {
						String token = AccountManager.getInstance().getToken();
						String currentUserId = AccountManager.getInstance().getUserId();
						// The comment id is passed as the request tag, and onResult reads the tag
						// back to know which comment was deleted.
						CommentApi.getInstance().likeCommentIfOnline(token, currentUserId, entity.getId(), new BaseApi.ApiCallback() {
							@Override
							public void onError(Exception e, Object tag) {
								if(!((BaseActivity)activity).hasDestroyed()){
									e.printStackTrace();
									hideDeleteProgress();
									if(BaseApi.getErrorCode(e) == 1408){
										ToastUtil.showLongToast(activity, R.string.course_operaton_failed_tips);
									}else{
										ToastUtil.showLongToast(activity, R.string.comment_delete_fail);
									}
								}
							}

							@Override
							public void onSuccess(Object result, Object tag) {
								onResult((String) result, tag);
							}

							public void onResult(String result, Object tag) {
									// Results that arrive after the activity is destroyed are
									// ignored, so no UI is touched.
									if(!((BaseActivity)activity).hasDestroyed()){
										hideDeleteProgress();
										// A tag that is not a String leaves commentId null. Then
										// nothing is removed and no toast or event is shown.
										String commentId = null;
										//the deleted comment's id is passed back as the tag
										if(tag instanceof String){
											commentId = (String) tag;
										}
										if(commentId != null){
											ToastUtil.showToast(activity, R.string.comment_deleted);
											// Drafts are matched on their server comment id
											// (getCommentId), not their local id, and only when
											// the deleted row was a draft.
											if(isDbComment && dbComments != null){
												for(int i = 0; i < dbComments.size(); i++){
													if(dbComments.get(i).getCommentId() != null
														&& dbComments.get(i).getCommentId().equals(commentId)){
														dbComments.remove(i);
													}
												}
											}
											// Server comments are matched on getId. The list is
											// refreshed once after both removal loops.
											if(commentEntities != null) {
												for (int i = 0; i < commentEntities.size(); i++) {
													if (commentEntities.get(i).getId().equals(commentId)) {
														commentEntities.remove(i);
													}
												}
											}
											notifyDataSetChanged();
											// Posts a DELETE change for sourceId on the default
											// EventBus so other screens can update.
											EventBus.getDefault().post(new Events.ChangeRecord(sourceId,
													Events.ChangeRecord.ChangeAction.DELETE));
										}
									}
							}
						}, entity.getId());
					}
				}
			}).build().show();
		}

		/**
		 * Creates the loading dialog only once and reuses it for every delete.
		 */
		private void showDeleteProgress(){
			if(progressDialog == null){
				progressDialog = new LoadingDialog2(activity, null, R.string.deleting, true, false, null);
			}
			progressDialog.show();
		}

		/**
		 * Dismisses only if showing, so calling it twice or before any show does nothing.
		 */
		private void hideDeleteProgress(){
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	/**
	 * Implemented by the screen that owns the list. It receives taps that need screen-level
	 * handling: a failed draft to handle, or a reply to start with the target comment and author.
	 */
	public interface CommentActionListener{
		public void onDbCommentSelected(int itemPosition, DBComment comment);
		public void onReplyRequested(int itemPosition, String sourceId, String commentId, String userId, String userName,
		                             int type, int position);
	}
}
