/*
 * Fills the rows of a message-center list that tells the user about comments, replies and votes on
 * courses and discussions, one row per MsgBaseEntity from the list given to setEntities. getView
 * inflates or reuses a row. Its ViewHolder records the row position, then bind reads the entity at
 * that position, switches on getmType and casts it to the matching message class. Each row has two
 * text parts: replyContent, built by a bindX method from the sender's digest text, images or first
 * course, and discussContent, built by a bindBeX method from the content being answered. Taps open
 * a comment, discussion or personal page, and a long press asks for confirmation before deleting
 * the message through MessageApi, whose callback removes it from the list.
 */
package cn.welsadex.course.control.message.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.textview.link.HighlightClickSpan;
import cn.welsadex.course.common.widget.textview.link.SpanTouchHandler;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MessageApi;
import cn.welsadex.course.control.comment.CommentActivity;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.moment.discuss.MomentDiscussDetailActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.domain.entity.message.MsgCourse;
import cn.welsadex.course.domain.entity.message.comment.MsgCourseComment;
import cn.welsadex.course.domain.entity.message.comment.MsgCourseCommentReply;
import cn.welsadex.course.domain.entity.message.moment.MsgMomentComment;
import cn.welsadex.course.domain.entity.message.moment.MsgMomentCommentReply;
import cn.welsadex.course.domain.entity.message.moment.MsgMomentVote;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;

import io.rong.imkit.utils.HighLightUtils;
import io.rong.imkit.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 回复的列表填充适配器
 */
public class CommentListAdapter extends BaseAdapter {

	/**
	 * Held by reference: setEntities stores the caller's list and the delete callback shrinks that
	 * same list in place; null counts as zero rows.
	 */
	private List<MsgBaseEntity> entities;

	/**
	 * Used to inflate rows, read colors, strings and dimensions, show toasts and start the screens
	 * opened by clicks.
	 */
	private Context context;

	public CommentListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * One callback serves every deletion; removeMessage gets the entity itself as tag, so the
	 * callback knows which row to drop without reading the response.
	 */
	private BaseApi.ApiCallback<JSONObject> deleteCallback = new BaseApi.ApiCallback<JSONObject>() {

		@Override
		public void onSuccess(JSONObject response, Object tag) {
			onDeleted(response, tag);
		}

		public void onDeleted(JSONObject response, Object tag) {
			// A tag that is not a message cannot name a row, so the list is left unchanged.
			if (tag == null || !(tag instanceof MsgBaseEntity)) {
				return;
			}
			MsgBaseEntity entity = (MsgBaseEntity) tag;
			// List.remove(Object) drops the first element equal to the entity; the refresh that
			// follows moves the later rows up.
			CommentListAdapter.this.entities.remove(entity);
			CommentListAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onError(Exception exception, Object tag) {
			// On failure the list stays as it was and only a long toast is shown.
			exception.printStackTrace();
			ToastUtil.showLongToast(context, R.string.delete_failed);
		}
	};

	/**
	 * 删除一条消息
	 */
	private void deleteEntity(MsgBaseEntity entity) {
		// Sends the current account's user id and token with the message id and type; passing the
		// entity as tag is what lets deleteCallback remove the right row.
		MessageApi
				.getInstance()
				.removeMessage(
						AccountManager.getInstance().getUserId(),
						AccountManager.getInstance().getToken(),
						entity.getId(),
						entity.getmType(), deleteCallback, entity);
	}

	/**
	 * Only the reference is stored; nothing is redrawn until the caller calls
	 * notifyDataSetChanged.
	 */
	public void setEntities(List<MsgBaseEntity> entities) {
		this.entities = entities;
	}

	@Override
	public int getCount() {
		return entities == null ? 0 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A row is inflated only when the list offers no view to reuse; the holder is kept in the
		// view's tag so a reused row skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.msg_center_comment_list_item, parent, false);
			holder.initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position must be set before bind, because bind and the click handlers read
		// entities.get(position); on a reused row it replaces the old index.
		holder.setPosition(position);

		holder.bind();

		return convertView;
	}

	/**
	 * Holds the views of one row and serves as its click and long-click listener, so onClick tells
	 * targets apart by comparing the clicked view with its fields.
	 */
	private class ViewHolder implements OnClickListener, OnLongClickListener {

		/**
		 * Index into entities, refreshed on every getView; handlers read it when the click
		 * happens, not when the listener was set.
		 */
		int position;

		/*---------- 公共部分 ------------*/
		View rootView;

		View userIconLayout;
		ImageView userIcon;
		ImageView verifyImage;
		TextView username;
		TextView time;

		/*---------- 回复部分 -----------*/
		TextView replyContent;

		/*---------- 讨论部分 ------------*/
		TextView discussContent;

		/*---------- 底部箭头 -----------*/
		View toArrowImage;

		/**
		 * Made visible by the bindBe methods for discussion messages and hidden for course
		 * messages.
		 */
		private ImageView discussIndicator;

		/**
		 * Opens the preview screen on every image of a message, starting at the tapped one.
		 */
		private class PictureClickListener implements OnClickListener {

			private String[] images;
			private int index;

			public PictureClickListener(String[] images, int index) {
				this.images = images;
				this.index = index;
			}

			@Override
			public void onClick(View v) {
				ArrayList<MediaItem> items = new ArrayList<MediaItem>();
				// Each URL becomes an image item marked as a network path, and the array order is
				// kept so index still points at the tapped image.
				for (int i = 0; i < images.length; i++) {
					ImageItem imageItem = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();
					imageItem.setUsedPath(images[i]);
					imageItem.setIsUsedNet(true);
					items.add(imageItem);
				}

				MediaPreviewActivity.startPreview(context, items, null, index,
						false, 1);
			}
		}

		/**
		 * Opens the course detail screen for the course captured when its title span was built.
		 */
		private class CourseClickListener implements OnClickListener {
			private MsgCourse course;

			public CourseClickListener(MsgCourse course) {
				this.course = course;
			}

			@Override
			public void onClick(View v) {
				CourseDetailActivity.launch(context, course.getCourseId(), 15);
			}
		}

		/**
		 * 将课程作为一个部分的内容显示
		 */
		private void appendCourse(SpannableStringBuilder builder,
				MsgCourse course) {
            // A missing course adds nothing; a deleted course adds a notice in the delete color
            // with no click action and stops there.
            if (course == null) {
                return;
            }
            if (course.isDelete()) {
                SpannableString tip = new SpannableString(
                        context.getString(R.string.msg_center_course_deleted));
                tip.setSpan(new ForegroundColorSpan(context.getResources()
                        .getColor(R.color.msg_center_delete_text_color)), 0,
                        tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(tip);
                return;
            }
			int pressColor = context
					.getResources()
					.getColor(
							R.color.msg_center_comment_content_picture_text_color);
			int clickColor = context.getResources().getColor(R.color.white);

			// The span starts at the builder's current end, so it covers only the formatted title
			// and not the prefix already in the builder.
			int start = builder.length();
			builder.append(String.format(context.getString(R.string.course_title_format),
					course.getTitle()));

			builder.setSpan(new HighlightClickSpan(pressColor, pressColor,
					clickColor, new CourseClickListener(course)), start,
					builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		/**
		 * 将图片作为一个部分的内容显示
		 */
		private void appendImages(SpannableStringBuilder builder,
				String[] images) {
			// Adds at most three labels, each a clickable span that opens the preview at index 0,
			// 1 or 2. With two images this gives two picture labels opening at 0 and 1; with five
			// it gives two picture labels and then the more-pictures label, which opens at index 2
			// while the preview still holds all five.
			if (images == null || images.length == 0) {
				return;
			}
			int start = builder.length();
			int pressColor = context
					.getResources()
					.getColor(
							R.color.msg_center_comment_content_picture_text_color);
			int clickColor = context.getResources().getColor(R.color.white);

			int textSize = context
					.getResources()
					.getDimensionPixelSize(
							R.dimen.msg_center_comment_content_picture_text_size);

			if (images.length > 0) {
				// 第一个图片
				builder.append(context
						.getString(R.string.msg_center_comment_picture_text));

				HighlightClickSpan span = new HighlightClickSpan(pressColor,
						pressColor, clickColor, new PictureClickListener(
								images, 0), textSize);
				span.setTextSize(textSize);

				builder.setSpan(span, start, builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// start moves to the new end before each later label so every span covers only its own
			// label.
			start = builder.length();

			if (images.length > 1) {
				// 第二个图片
				builder.append(context
						.getString(R.string.msg_center_comment_picture_text));

				builder.setSpan(new HighlightClickSpan(pressColor, pressColor,
						clickColor, new PictureClickListener(images, 1),
						textSize), start, builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			start = builder.length();

			// Exactly three images show a third picture label; four or more show the more-pictures
			// text in that place.
			if (images.length > 2) {
				// 如果大于3个图片，显示多图文案，否则显示第三个图文案
				builder.append(images.length > 3 ? context
						.getString(R.string.msg_center_comment_picture_more_text)
						: context
								.getString(R.string.msg_center_comment_picture_text));

				builder.setSpan(new HighlightClickSpan(pressColor, pressColor,
						clickColor, new PictureClickListener(images, 2),
						textSize), start, builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		/**
		 * A deleted comment shows a notice and hides the arrow; otherwise the colored prefix is
		 * followed by the first present item of digest text, digest images or first digest course,
		 * and with none of them only the prefix is shown.
		 */
		private void bindCourseComment(MsgCourseComment entity) {
			int textColor = context
					.getResources()
					.getColor(
							R.color.msg_center_comment_content_reply_me_text_color);

			if (entity.isCommentDelete()) {
				int deleteColor = context.getResources().getColor(
						R.color.msg_center_delete_text_color);
				SpannableString tip = new SpannableString(
						context.getString(R.string.msg_center_comment_deleted));
				tip.setSpan(new ForegroundColorSpan(deleteColor), 0,
						tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				replyContent.setText(tip);

				toArrowImage.setVisibility(View.GONE);
			} else {
				// The arrow must be made visible again here because a reused row may have hidden
				// it for an earlier deleted message.
				toArrowImage.setVisibility(View.VISIBLE);

				String reply = context.getString(R.string.replay_my_course);

				SpannableStringBuilder builder = new SpannableStringBuilder(
						reply);
				builder.setSpan(new ForegroundColorSpan(textColor), 0,
						reply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				String digest = entity.getDigest();
				if (!TextUtils.isEmpty(digest)) {
					// The digest passes through emoji replacement, then highlighting, then link
					// marking sized to replyContent's text size, and is appended after the already
					// colored prefix.
					builder.append(Util.highLightLink(
							HighLightUtils.loadHighLight(HighLightUtils
									.replaceEmoji(digest)),
							replyContent.getTextSize()));
					replyContent.setText(builder);
				} else {
					String[] images = entity.getDigestImages();
					if (images != null && images.length > 0) {
						// Images go after the prefix; each label opens the preview on the whole
						// array.
						appendImages(builder, images);

						replyContent.setText(builder);
					} else {
						List<MsgCourse> courses = entity.getDigestCourses();
						if (courses != null && courses.size() > 0) {
							appendCourse(builder, courses.get(0));
						}
						replyContent.setText(builder);
					}
				}

			}
		}

		/**
		 * Works like bindCourseComment, but uses the reply prefix and the reply-deleted flag.
		 */
		private void bindCourseCommentReply(MsgCourseCommentReply entity) {
			int textColor = context
					.getResources()
					.getColor(
							R.color.msg_center_comment_content_reply_me_text_color);
			if (entity.isReplyDelete()) {
				int deleteColor = context.getResources().getColor(
						R.color.msg_center_delete_text_color);
				SpannableString tip = new SpannableString(
						context.getString(R.string.msg_center_reply_deleted));
				tip.setSpan(new ForegroundColorSpan(deleteColor), 0,
						tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				replyContent.setText(tip);

				toArrowImage.setVisibility(View.GONE);
			} else {
				String reply = context.getString(R.string.replay_me);
				toArrowImage.setVisibility(View.VISIBLE);

				String digest = entity.getDigest();
				SpannableStringBuilder builder = new SpannableStringBuilder(
						reply);
				builder.setSpan(new ForegroundColorSpan(textColor), 0,
						reply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (!TextUtils.isEmpty(digest)) {
					builder.append(Util.highLightLink(
							HighLightUtils.loadHighLight(HighLightUtils
									.replaceEmoji(digest)),
							replyContent.getTextSize()));
					replyContent.setText(builder);
				} else {
					String[] images = entity.getDigestImages();
					if (images != null && images.length > 0) {
						appendImages(builder, images);

						replyContent.setText(builder);
					} else {
						List<MsgCourse> courses = entity.getDigestCourses();
						if (courses != null && courses.size() > 0) {
							appendCourse(builder, courses.get(0));
						}
						replyContent.setText(builder);
					}
				}
			}
		}

		/**
		 * Unlike the course versions, the prefix and the digest go through emoji and highlight
		 * processing as one string, and the prefix color is laid on the first reply.length()
		 * characters of the result.
		 */
		private void bindMomentComment(MsgMomentComment entity) {
			int textColor = context
					.getResources()
					.getColor(
							R.color.msg_center_comment_content_reply_me_text_color);
			if (entity.isDelete()) {
				SpannableString tip = new SpannableString(
						context.getString(R.string.msg_center_reply_deleted));
				tip.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.msg_center_delete_text_color)), 0,
						tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				replyContent.setText(tip);

				toArrowImage.setVisibility(View.GONE);
			} else {
				// 动态评论
				String reply = context
						.getString(R.string.replay_my_discussion);

				String digest = entity.getDigest();

				toArrowImage.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(digest)) {
					SpannableStringBuilder builder = Util.highLightLink(
							HighLightUtils.loadHighLight(HighLightUtils
									.replaceEmoji(reply + digest)),
							replyContent.getTextSize());
					// The color span is added after processing, so it covers the first
					// reply.length() characters of the processed text.
					builder.setSpan(new ForegroundColorSpan(textColor), 0,
							reply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					replyContent.setText(builder);

				} else if (entity.getDigestImages() != null
						&& entity.getDigestImages().length > 0) {
					SpannableStringBuilder builder = new SpannableStringBuilder(
							reply);
					builder.setSpan(new ForegroundColorSpan(textColor), 0,
							reply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					appendImages(builder, entity.getDigestImages());
					replyContent.setText(builder);
				} else {
					List<MsgCourse> courses = entity.getDigestCourses();
					SpannableStringBuilder builder = new SpannableStringBuilder(
							reply);
					builder.setSpan(new ForegroundColorSpan(textColor), 0,
							reply.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (courses != null && courses.size() > 0) {
						appendCourse(builder, courses.get(0));
					}
					replyContent.setText(builder);
				}
			}
		}

		/**
		 * Same order as bindMomentComment; when images exist the method returns right after
		 * showing them, otherwise it falls through to the course branch.
		 */
		private void bindMomentCommentReply(MsgMomentCommentReply entity) {
			int textColor = context
					.getResources()
					.getColor(
							R.color.msg_center_comment_content_reply_me_text_color);

			if (entity.isReplyDeleted()) {
				SpannableString tip = new SpannableString(
						context.getString(R.string.msg_center_reply_deleted));
				tip.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.msg_center_delete_text_color)), 0,
						tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				replyContent.setText(tip);

				toArrowImage.setVisibility(View.GONE);
			} else {
				String reply = context.getString(R.string.replay_me);

				toArrowImage.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(entity.getDigest())) {
					SpannableStringBuilder builder = Util.highLightLink(
							HighLightUtils.loadHighLight(HighLightUtils
									.replaceEmoji(reply + entity.getDigest())),
							replyContent.getTextSize());
					builder.setSpan(new ForegroundColorSpan(textColor), 0,
							reply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					replyContent.setText(builder);
				} else {
					String[] images = entity.getDigestImages();
					if (images != null && images.length > 0) {
						SpannableStringBuilder builder = new SpannableStringBuilder(
								reply);
						builder.setSpan(new ForegroundColorSpan(textColor), 0,
								reply.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (entity.getDigestImages() != null) {
							appendImages(builder, entity.getDigestImages());
							replyContent.setText(builder);
							return;
						}
					}
					// Reached when the digest is empty and there are no images; with no courses
					// only the prefix is shown.
					List<MsgCourse> courses = entity.getDigestCourses();
					SpannableStringBuilder builder = new SpannableStringBuilder(
							reply);
					builder.setSpan(new ForegroundColorSpan(textColor), 0,
							reply.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (courses != null && courses.size() > 0) {
						appendCourse(builder, courses.get(0));
					}
					replyContent.setText(builder);

				}

			}
		}

		/**
		 * A vote carries no content of its own, so only the colored prefix is shown and the arrow
		 * is hidden.
		 */
		private void bindMomentVote(MsgMomentVote entity) {
			int textColor = context
					.getResources()
					.getColor(
							R.color.msg_center_comment_content_reply_me_text_color);

			String reply = context.getString(R.string.vote_for_me);

			toArrowImage.setVisibility(View.GONE);

			SpannableStringBuilder builder = new SpannableStringBuilder(reply);
			builder.setSpan(new ForegroundColorSpan(textColor), 0,
					reply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyContent.setText(builder);
		}

		/**
		 * Course messages hide the discussion indicator; the lower part shows the course as a
		 * clickable title or a deleted notice.
		 */
		private void bindBeCourseComment(MsgCourseComment entity) {
            discussIndicator.setVisibility(View.GONE);

			if (entity.isCourseDelete()) {
				SpannableString tip = new SpannableString(
						context.getString(R.string.msg_center_course_deleted));
				tip.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.msg_center_delete_text_color)), 0,
						tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				discussContent.setText(tip);
			} else {

				SpannableStringBuilder builder = new SpannableStringBuilder();

				// A MsgCourse is built from the comment's course id and title so appendCourse can
				// supply its formatting and click action; with no course id the text is set to an
				// empty builder.
				if (entity.getCourseId() != null) {
					MsgCourse course = new MsgCourse();
					course.setCourseId(entity.getCourseId());
					course.setTitle(entity.getCourseTitle());
					appendCourse(builder, course);
				}

				discussContent.setText(builder);
			}
		}

		/**
		 * Shows the content being replied to: a deleted-comment notice, otherwise its text, then
		 * its images, then its first course, whichever comes first.
		 */
		private void bindBeCourseCommentReply(MsgCourseCommentReply entity) {
            discussIndicator.setVisibility(View.GONE);

			if (entity.isCommentDelete()) {
				int deleteColor = context.getResources().getColor(
						R.color.msg_center_delete_text_color);
				SpannableString tip = new SpannableString(
						context.getString(R.string.msg_center_comment_deleted));
				tip.setSpan(new ForegroundColorSpan(deleteColor), 0,
						tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				discussContent.setText(tip);
			} else if (!TextUtils.isEmpty(entity.getBeReplyContent())) {
				discussContent
						.setText(Util.highLightLink(HighLightUtils.loadHighLight(HighLightUtils.replaceEmoji(entity.getBeReplyContent())),
										discussContent.getTextSize()));
			} else {
				String[] images = entity.getBeReplyImages();
				if (images != null && images.length > 0) {
					SpannableStringBuilder builder = new SpannableStringBuilder();
					appendImages(builder, images);
					discussContent.setText(builder);
				} else {
					List<MsgCourse> courses = entity.getBeReplyCourses();
					SpannableStringBuilder builder = new SpannableStringBuilder();
					if (courses != null && courses.size() > 0) {
						appendCourse(builder, courses.get(0));
					}
					discussContent.setText(builder);
				}
			}
		}

		/**
		 * Discussion messages show the indicator; the commented discussion appears in the same
		 * text, images, course order, or as a deleted notice.
		 */
		private void bindBeMomentComment(MsgMomentComment entity) {
			discussIndicator.setVisibility(View.VISIBLE);
			if (entity.isDiscussionDeleted()) {
				SpannableString tip = new SpannableString(
						context.getString(R.string.msg_center_discuss_deleted));
				tip.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.msg_center_delete_text_color)), 0,
						tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				discussContent.setText(tip);
			} else {
				String beReplyContent = entity.getBeCommentDigest();
				// 动态评论
				if (!TextUtils.isEmpty(beReplyContent)) {
					discussContent
							.setText(Util
									.highLightLink(
											HighLightUtils
													.loadHighLight(HighLightUtils
															.replaceEmoji(beReplyContent)),
											discussContent.getTextSize()));
				} else {
					String[] images = entity.getBeCommentImages();
					if (images != null && images.length > 0) {
						SpannableStringBuilder builder = new SpannableStringBuilder();
						appendImages(builder, images);
						discussContent.setText(builder);
					} else {

						List<MsgCourse> courses = entity
								.getBeCommentCourses();
						SpannableStringBuilder builder = new SpannableStringBuilder();
						if (courses != null && courses.size() > 0) {
							appendCourse(builder, courses.get(0));
						}
						discussContent.setText(builder);
					}
				}

			}
		}

		/**
		 * Same order as bindBeCourseCommentReply, with the discussion indicator visible.
		 */
		private void bindBeMomentCommentReply(MsgMomentCommentReply entity) {
            discussIndicator.setVisibility(View.VISIBLE);
			if (entity.isCommentDeleted()) {
				SpannableString tip = new SpannableString(
						context.getString(R.string.msg_center_comment_deleted));
				tip.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.msg_center_delete_text_color)), 0,
						tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				discussContent.setText(tip);
            } else if (!TextUtils.isEmpty(entity.getBeReplyContent())) {
                discussContent
                        .setText(Util
                                .highLightLink(
                                        HighLightUtils
                                                .loadHighLight(HighLightUtils
                                                        .replaceEmoji(entity
                                                                .getBeReplyContent())),
                                        discussContent.getTextSize()));
            } else {
                String[] images = entity.getBeReplyImages();
                if (images != null && images.length > 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    appendImages(builder, images);
                    discussContent.setText(builder);
                } else {
                    List<MsgCourse> courses = entity.getBeReplyCourses();
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    if (courses != null && courses.size() > 0) {
                        appendCourse(builder, courses.get(0));
                    }
                    discussContent.setText(builder);

                }
            }

		}

		/**
		 * Here the deleted notice uses the picture text color, not the delete color; otherwise the
		 * vote's digest is shown as processed text.
		 */
		private void bindBeMomentVote(MsgMomentVote entity) {
            discussIndicator.setVisibility(View.VISIBLE);
			int textColor = context
					.getResources()
					.getColor(
							R.color.msg_center_comment_content_picture_text_color);

			if (entity.isDiscussionDeleted()) {
				SpannableString content = new SpannableString(
						context.getString(R.string.msg_center_discuss_deleted));

				content.setSpan(new ForegroundColorSpan(textColor), 0,
						content.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				discussContent.setText(content);
			} else {
				discussContent.setText(Util.highLightLink(
						HighLightUtils.loadHighLight(HighLightUtils
								.replaceEmoji(entity.getDigest())),
						discussContent.getTextSize()));
			}
		}

		/**
		 * Loads the avatar, formats the time, then dispatches on the message type to set the
		 * verify badge, the name and both text parts.
		 */
		void bind() {
			MsgBaseEntity entity = entities.get(position);

			// The avatar is requested at the pixel width of discuss_avatar_size, cast to int.
			ImageLoader.with(context).displayAtWidth(
					entity.getIconUrl(),
					userIcon,
					(int) context.getResources().getDimension(
							R.dimen.discuss_avatar_size),
					ImageLoader.DEFAULT_OPTIONS);

			time.setText(TimeUtils2.formatTime(context, entity.getTime()));

			switch (entity.getmType()) {
			// This type takes its name and verify user id from getUserName and getUserId; every
			// other case uses the source-user fields.
			case 7:
				// 课程评论的回复消息
				MsgCourseCommentReply courseCommentReply = (MsgCourseCommentReply) entity;
                BaseUser.setVerifyView(verifyImage, courseCommentReply.isProvider(),
                        courseCommentReply.getUserId(),
                        R.drawable.icon_verify);
                username.setText(courseCommentReply.getUserName());
				bindCourseCommentReply(courseCommentReply);
				bindBeCourseCommentReply(courseCommentReply);
				break;

			case 24:
				// 动态评论回复的消息
				MsgMomentCommentReply momentCommentReply = (MsgMomentCommentReply) entity;
                BaseUser.setVerifyView(verifyImage, momentCommentReply.isProvider(),
                        momentCommentReply.getSourceUserId(),
                        R.drawable.icon_verify);
                username.setText(momentCommentReply.getSourceUserName());
				bindMomentCommentReply(momentCommentReply);
				bindBeMomentCommentReply(momentCommentReply);
				break;

			case 23:
				// 课程评论消息
				MsgCourseComment courseComment = (MsgCourseComment) entity;
                BaseUser.setVerifyView(verifyImage, courseComment.isProvider(),
                        courseComment.getSourceUserId(),
                        R.drawable.icon_verify);
                username.setText(courseComment.getSourceUserName());
				bindCourseComment(courseComment);
				bindBeCourseComment(courseComment);
				break;

			case 26:
				// 动态评论消息
				MsgMomentComment momentComment = (MsgMomentComment) entity;
                BaseUser.setVerifyView(verifyImage, momentComment.isProvider(),
                        momentComment.getSourceUserId(),
                        R.drawable.icon_verify);
                username.setText(momentComment.getSourceUserName());
				bindMomentComment(momentComment);
				bindBeMomentComment(momentComment);
				break;

			case 27:
				// 动态点赞消息
				MsgMomentVote momentVote = (MsgMomentVote) entity;
                BaseUser.setVerifyView(verifyImage, momentVote.isProvider(),
                        momentVote.getSourceUserId(),
                        R.drawable.icon_verify);
                username.setText(momentVote.getSourceUserName());
				bindMomentVote(momentVote);
				bindBeMomentVote(momentVote);

				break;

			// An unknown type binds only the avatar and time, so a reused row keeps the name and
			// texts of its earlier message.
			default:
				break;
			}
		}

		void setPosition(int position) {
			this.position = position;
		}

		/**
		 * Runs once per inflated row; the listeners stay for the view's life, which is why they
		 * read the position field rather than a captured entity.
		 */
		void initViews(View view) {

			rootView = view;
			/*---------- 公共部分 ------------*/
			userIconLayout = view.findViewById(R.id.user_icon_layout);
			userIcon = (ImageView) view.findViewById(R.id.user_icon);
			verifyImage = (ImageView) view.findViewById(R.id.verify_image);
			username = (TextView) view.findViewById(R.id.username);
			time = (TextView) view.findViewById(R.id.time);

			replyContent = (TextView) view
					.findViewById(R.id.reply_content_text);

			discussContent = (TextView) view.findViewById(R.id.discuss_content);

			toArrowImage = view.findViewById(R.id.to_arrow_image);

			discussIndicator = (ImageView) view
					.findViewById(R.id.msg_discuss_moment_indicator);

			rootView.setOnClickListener(this);
			rootView.setOnLongClickListener(this);

			userIconLayout.setOnClickListener(this);
			toArrowImage.setOnClickListener(this);

			replyContent.setOnClickListener(this);
			discussContent.setOnClickListener(this);

			// Both text views share the one SpanTouchHandler instance as movement method, since
			// both can carry the clickable spans built by appendImages and appendCourse.
			replyContent.setMovementMethod(SpanTouchHandler.getInstance());
			discussContent.setMovementMethod(SpanTouchHandler.getInstance());

		}

		@Override
		public void onClick(View v) {
			// Tapping the row or either text opens the related screen; a deleted target stops with
			// a toast for types 23, 24 and 27 and stops silently for 26, while type 7 opens
			// without a check.
			if (v == rootView || v == replyContent || v == discussContent) {

				MsgBaseEntity entity = entities.get(position);

				switch (entity.getmType()) {
				case 7:
					// 课程评论的回复
					MsgCourseCommentReply courseCommentReply = (MsgCourseCommentReply) entity;

					// Passes the reply's own user name and id, the same fields bind shows for this
					// type.
					CommentActivity.startWithCommentId(context,
							courseCommentReply.getCourseId(),
							6,
							position, courseCommentReply.getUserName(),
                            courseCommentReply.getUserId(),
							courseCommentReply.getDiscussionId());

					break;

				case 23:
					// 课程评论消息
					MsgCourseComment courseComment = (MsgCourseComment) entity;

                    if (courseComment.isCourseDelete()) {
                        ToastUtil.showToast(context,
                                R.string.msg_center_course_deleted);
                        return;
                    }
					CommentActivity.startWithCommentId(context,
							courseComment.getCourseId(),
							6,
							position, courseComment.getSourceUserName(),
							courseComment.getSourceUserId(),
                            courseComment.getDiscussionId());

					break;

				case 26:
					// 动态评论消息
					MsgMomentComment momentComment = (MsgMomentComment) entity;
                    if (momentComment.isDiscussionDeleted()) {
                        return;
                    }
					// Only the discussion and moment ids go to the screen here; the arrow path
					// below also passes the comment id and sender.
					MomentDiscussDetailActivity.start(
							context,
							momentComment.getDiscussionId(),
							momentComment.getMomentId(),
							1,
							-1, -1);

					break;

				case 24:
					// 动态评论回复消息
					MsgMomentCommentReply replyComment = (MsgMomentCommentReply) entity;
                    if (replyComment.isDiscussionDeleted()) {
                        ToastUtil.showToast(context, R.string.msg_center_discuss_deleted);
                        return;
                    }
					MomentDiscussDetailActivity.start(
							context,
							replyComment.getDiscussionId(),
							replyComment.getMomentId(),
							1,
							-1, -1);
					break;

				case 27:
					// 动态点赞消息
					MsgMomentVote momentVote = (MsgMomentVote) entity;
                    if (momentVote.isDiscussionDeleted()) {
                        ToastUtil.showToast(context, R.string.msg_center_discuss_deleted);
                        return;
                    }
					MomentDiscussDetailActivity.start(
							context,
							momentVote.getDiscussionId(),
							momentVote.getMomentId(),
							1,
							-1, -1);
					break;

				default:
					break;
				}

			} else if (v == userIconLayout) {
				//点击用户头像
				MsgBaseEntity entity = entities.get(position);

				// Vote messages (27) have no case here and fall to default, so tapping their
				// avatar does nothing.
				switch (entity.getmType()) {
					case 7:
						MsgCourseCommentReply courseCommentReply = (MsgCourseCommentReply)entity;
                        PersonalPageActivity.start(context,
                                courseCommentReply.getUserId(),
                                10, -1);
						break;
					case 23:
						MsgCourseComment courseComment = (MsgCourseComment)entity;
						PersonalPageActivity.start(context, courseComment.getSourceUserId(),
								10, -1);
						break;
					case 24:
						MsgMomentCommentReply replyComment = (MsgMomentCommentReply)entity;
						PersonalPageActivity.start(context, replyComment.getSourceUserId(),
								10, -1);
						break;
					case 26:
						MsgMomentComment momentComment = (MsgMomentComment)entity;
						PersonalPageActivity.start(context, momentComment.getSourceUserId(),
								10, -1);
						break;
					default:
						break;
				}

            } else if (v == toArrowImage) {
                // The arrow is hidden whenever bind showed the message's own content as deleted,
                // and for votes, so this path makes no delete checks and has no type 27 case.
                MsgBaseEntity entity = entities.get(position);

				switch (entity.getmType()) {
				case 7:
					// 课程评论的回复
					final MsgCourseCommentReply courseCommentReply = (MsgCourseCommentReply) entity;

					CommentActivity.startWithCommentId(context,
							courseCommentReply.getCourseId(),
							6,
							position,
							courseCommentReply.getUserName(),
                            courseCommentReply.getUserId(),
                            courseCommentReply.getDiscussionId());

					break;

				case 23:
					// 课程评论消息
					MsgCourseComment courseComment = (MsgCourseComment) entity;
					CommentActivity.startWithCommentId(context,
							courseComment.getCourseId(),
							6,
							position, courseComment.getSourceUserName(),
							courseComment.getSourceUserId(),
							courseComment.getDiscussionId());

					break;

				case 26:
					// 动态评论消息
					MsgMomentComment momentComment = (MsgMomentComment) entity;
					// Unlike the row click, this also passes the comment id and the sender's name
					// and id to the discussion screen.
					MomentDiscussDetailActivity.start(
							context,
							momentComment.getDiscussionId(),
							momentComment.getMomentId(),
							momentComment.getCommentId(),
							momentComment.getSourceUserName(),
							momentComment.getSourceUserId(),
							1,
							-1, -1);

					break;

				case 24:
					// 动态评论回复消息
					MsgMomentCommentReply replyComment = (MsgMomentCommentReply) entity;
					MomentDiscussDetailActivity.start(
							context,
							replyComment.getDiscussionId(),
							replyComment.getMomentId(),
							replyComment.getCommentId(),
							replyComment.getSourceUserName(),
							replyComment.getSourceUserId(),
							1,
							-1, -1);
					break;

				default:
					break;
				}

            }
        }

		@Override
		public boolean onLongClick(View view) {
			// The entity is read when the row is long-pressed, so a later refresh of the list does
			// not change which message is deleted.
			final MsgBaseEntity target = entities.get(position);
			// A new dialog is built on each long press; only the positive button starts deletion,
			// and the row leaves the list only after the server call succeeds.
			new ConfirmDialog2.ConfirmDialogBuilder(context)
					.setPositiveButton(R.string.dialog_confirm)
					.setNegativeButton(R.string.dialog_cancel)
					.setTitle(R.string.dialog_delete_title)
					.setMessage(R.string.confirm_delete_message)
					.setListener(new ConfirmDialog2.ConfirmDialogListener() {
						@Override
						public void onPositive(DialogInterface dialog) {
							deleteEntity(target);
						}

						@Override
						public void onNegative(DialogInterface dialog) {
						}
					}).show();
			// Returning true consumes the long press, so a normal click is not delivered as well.
			return true;
		}
	}
}
