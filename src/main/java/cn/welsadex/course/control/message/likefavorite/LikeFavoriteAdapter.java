/*
 * Shows like and favorite notifications as list rows, and handles taps and deletions on them.
 * getView reuses one ViewHolder per row, sets its position and then calls bind, which picks the
 * row's text, cover and indicators from the entity's type code. When a message has no text digest,
 * bind builds clickable spans instead: image links open a preview, and the first course opens its
 * detail page. Taps on a row open the related course, discussion or the sender's page. A long
 * press confirms and then calls MessageApi.removeMessage, and the shared callback removes that
 * entity from the items list and refreshes the list.
 */
package cn.welsadex.course.control.message.likefavorite;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.moment.discuss.MomentDiscussDetailActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.domain.entity.message.MsgCourse;
import cn.welsadex.course.domain.entity.message.like.MsgFavoriteCourseEntity;
import cn.welsadex.course.domain.entity.message.like.MsgLikeBaseEntity;
import cn.welsadex.course.domain.entity.message.like.MsgLikeCommentEntity;
import cn.welsadex.course.domain.entity.message.like.MsgLikeCourseEntity;
import cn.welsadex.course.domain.entity.message.like.MsgLikeReplyEntity;
import cn.welsadex.course.domain.entity.message.moment.MsgLikeMomentDiscuss;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;

import io.rong.imkit.utils.HighLightUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LikeFavoriteAdapter extends BaseAdapter {
    private Context context;
    private List<MsgBaseEntity> items;
    /**
     * One callback instance serves every delete request, because the entity passed as the
     * request's extra tells it which row to drop.
     */
    private BaseApi.ApiCallback<JSONObject> deleteCallback = new BaseApi.ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result, Object extra) {
            onDeleted(result, extra);
        }

        // List.remove(Object) drops the entity by equality. If extra is not a MsgBaseEntity the
        // list is left unchanged and the view is not refreshed.
        public void onDeleted(JSONObject response, Object extra) {
            if (extra != null && extra instanceof MsgBaseEntity) {
                MsgBaseEntity entity = (MsgBaseEntity) extra;
                items.remove(entity);
                notifyDataSetChanged();
            }
        }

        // On failure the list keeps the message, and the user sees a long toast.
        @Override
        public void onError(Exception e, Object extra) {
            e.printStackTrace();
            ToastUtil.showLongToast(context, R.string.delete_failed);

        }
    };
    /**
     * These three colors and the text size are read once in the constructor and reused by
     * appendImageLinks and setDeletedText for every row.
     */
    private int commentTextColor;
    private int replyBgColor;
    private int deleteTextColor;
    private int textSize;

    /**
     * items starts out null, so getCount reports 0 rows until setItems is called.
     */
    public LikeFavoriteAdapter(Context context) {
        this.context = context;
        this.commentTextColor = this.context.getResources().getColor(R.color.msg_center_comment_content_picture_text_color);
        this.replyBgColor = this.context.getResources().getColor(R.color.msg_center_comment_be_reply_bg_color);
        this.deleteTextColor = this.context.getResources().getColor(R.color.msg_center_delete_text_color);
        this.textSize = this.context.getResources().getDimensionPixelSize(R.dimen.msg_center_comment_content_picture_text_size);
    }

    /**
     * The entity goes along as the request's extra, so deleteCallback can find and remove exactly
     * this message when the server answers.
     */
    private void deleteEntity(MsgBaseEntity entity) {
        MessageApi.getInstance().removeMessage(AccountManager.getInstance().getUserId(),
                AccountManager.getInstance().getToken(),
                entity.getId(), entity.getmType(), deleteCallback, entity);
    }

    /**
     * The list reference itself is kept, so deletions in deleteCallback also shrink the caller's
     * list. No refresh is triggered here, so the caller must call notifyDataSetChanged after
     * setting new items.
     */
    public void setItems(List<MsgBaseEntity> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the boxed position rather than the message. Code that needs the entity reads items
     * directly, as ViewHolder does.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflating with attachToRoot false lets the list attach the row itself, and the holder is
     * kept in the view's tag for reuse. setPosition must run before bind, because bind and the
     * click handlers read items.get(position).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_center_like_favorite_item, parent, false);
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setPosition(position);
        holder.bind();
        return convertView;
    }

    /**
     * Each holder is also the click and long-click listener for its own views. Because position is
     * updated on every reuse, a click always acts on the message the row currently shows.
     */
    private class ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View root;
        View userIconLayout;
        ImageView userIcon;
        ImageView verifyImage;
        TextView userName;
        TextView digestText;
        ImageView coverImage;
        TextView titleText;
        TextView timeText;
        View indicator;
        View momentIndicator;

        int position;

        void bind() {
            // Every item is cast to MsgLikeBaseEntity. An item of any other class would throw
            // ClassCastException here.
            MsgLikeBaseEntity entity = (MsgLikeBaseEntity) items.get(position);
            // The avatar is loaded at the width given by the discuss_avatar_size dimension.
            ImageLoader.with(context)
                    .displayAtWidth(entity.getIconUrl(),
                            userIcon,
                            (int) context.getResources().getDimension(R.dimen.discuss_avatar_size),
                            ImageLoader.DEFAULT_OPTIONS);
            BaseUser.setVerifyView(verifyImage, entity.isProvider(), entity.getSourceUserId(), R.drawable.icon_verify);

            userName.setText(entity.getSourceUserName());

            timeText.setText(TimeUtils2.formatTime(context, entity.getTime()));
            // Type codes not listed below leave digestText, coverImage, indicator and titleText
            // untouched, so a recycled row keeps whatever its previous binding set.
            switch (entity.getmType()) {
                case 20: // course liked
                    MsgLikeCourseEntity likeCourse = (MsgLikeCourseEntity) entity;
                    digestText.setText(context.getString(R.string.msg_center_like_favorite_like_your_course));
                    coverImage.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.GONE);
                    // Course messages show the course cover and hide the indicator, while the
                    // comment, reply and discussion cases below do the opposite.
                    ImageLoader.with(context)
                            .displaySized(entity.getCourseIconUrl(),
                                    coverImage,
                                    (int) context.getResources().getDimension(R.dimen.msg_center_like_favorite_cover_width),
                                    (int) context.getResources().getDimension(R.dimen.msg_center_like_favorite_cover_height),
                                    ImageLoader.DEFAULT_OPTIONS);
                    // For a deleted course, setDeletedText hides the cover again, so only the grey
                    // deleted label remains.
                    if (likeCourse.isCourseDelete()) {
                        setDeletedText(R.string.msg_center_course_deleted, false);
                    } else {
                        bindDigest(likeCourse.getCourseTitle(), null, null);
                    }

                    break;
                case 19: // course added to favorites
                    MsgFavoriteCourseEntity favoriteCourse = (MsgFavoriteCourseEntity) entity;
                    digestText.setText(context.getString(R.string.msg_center_like_favorite_favorite_your_course));
                    coverImage.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.GONE);
                    ImageLoader.with(context)
                            .displaySized(entity.getCourseIconUrl(),
                                    coverImage,
                                    (int) context.getResources().getDimension(R.dimen.msg_center_like_favorite_cover_width),
                                    (int) context.getResources().getDimension(R.dimen.msg_center_like_favorite_cover_height),
                                    ImageLoader.DEFAULT_OPTIONS);
                    // Same deleted-or-title choice as the liked-course case above, but for the
                    // favorited course entity.
                    if (favoriteCourse.isCourseDelete()) {
                        setDeletedText(R.string.msg_center_course_deleted, false);
                    } else {
                        bindDigest(favoriteCourse.getCourseTitle(), null, null);
                    }
                    break;

                case 14: // comment liked
                    MsgLikeCommentEntity likeComment = (MsgLikeCommentEntity) entity;
                    digestText.setText(context.getString(R.string.msg_center_like_favorite_like_your_comment));
                    coverImage.setVisibility(View.GONE);
                    indicator.setVisibility(View.VISIBLE);
                    // A comment that still exists passes its text, images and courses to
                    // bindDigest, which shows the first one that is not empty.
                    if (likeComment.isCommentDelete()) {
                        setDeletedText(R.string.msg_center_comment_deleted, false);
                    } else {
                        bindDigest(likeComment.getDigest(), likeComment.getDigestImages(), likeComment.getDigestCourses());
                    }
                    break;
                case 15: // reply liked
                    MsgLikeReplyEntity likeReply = (MsgLikeReplyEntity) entity;
                    // Replies reuse the comment action text; only the deleted label differs.
                    digestText.setText(context.getString(R.string.msg_center_like_favorite_like_your_comment));
                    coverImage.setVisibility(View.GONE);
                    indicator.setVisibility(View.VISIBLE);
                    if (likeReply.isReplyDelete()) {
                        setDeletedText(R.string.msg_center_reply_deleted, false);
                    } else {
                        bindDigest(likeReply.getDigest(), likeReply.getDigestImages(), likeReply.getDigestCourses());
                    }
                    break;
                case 25: // moment discussion liked
                    MsgLikeMomentDiscuss likeDiscuss = (MsgLikeMomentDiscuss) entity;
                    digestText.setText(context.getString(R.string.msg_center_like_favorite_like_your_discuss));
                    coverImage.setVisibility(View.GONE);
                    indicator.setVisibility(View.VISIBLE);
                    // Passing true keeps the moment indicator visible even when the discussion has
                    // been deleted.
                    if (likeDiscuss.isDiscussionDelete()) {
                        setDeletedText(R.string.msg_center_discuss_deleted, true);
                    } else {
                        bindDiscuss(likeDiscuss);
                    }
                    break;
            }
        }

        /**
         * The whole resource string is colored with deleteTextColor, and the cover is always
         * hidden. The isMoment flag controls only the moment indicator.
         */
        private void setDeletedText(int resId, boolean isMoment) {
            if (isMoment) {
                momentIndicator.setVisibility(View.VISIBLE);
            } else {
                momentIndicator.setVisibility(View.GONE);
            }
            coverImage.setVisibility(View.GONE);

            SpannableString spannableString = new SpannableString(context.getString(resId));
            spannableString.setSpan(new ForegroundColorSpan(deleteTextColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(spannableString);
            titleText.setMovementMethod(SpanTouchHandler.getInstance());
        }

        /**
         * A null course adds nothing. A deleted course adds a grey label without a click handler.
         * Otherwise the formatted title gets a HighlightClickSpan that opens the course detail
         * page. These colors are looked up on every call instead of reusing the fields.
         */
        private void appendCourseTitle(SpannableStringBuilder builder, MsgCourse course){
            if (course != null){
                if (course.isDelete()){
                    SpannableString string = new SpannableString(context.getString(R.string.msg_center_course_deleted));
                    string.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.msg_center_delete_text_color)), 0,
                            string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(string);
                }else{
                    final int color = context.getResources().getColor(R.color.msg_center_comment_content_picture_text_color);
                    final int bgColor = context.getResources().getColor(R.color.white);
                    // The start offset is taken before the append, so the span covers exactly the
                    // appended title and nothing already in the builder.
                    int start = builder.length();
                    builder.append(String.format(context.getString(R.string.course_title_format), course.getTitle()));
                    builder.setSpan(new HighlightClickSpan(color, color, bgColor,
                                    new CourseClickListener(course)),
                            start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }

        /**
         * Adds at most three picture links, one each for images 0, 1 and 2, each opening the
         * preview of the whole array at its own index. For example, with five images the first two
         * links use the picture text, and the third uses the "more" text and opens at index 2.
         * With exactly three images, all three use the picture text.
         */
        private void appendImageLinks(SpannableStringBuilder builder, String[] images){
            if (builder == null || images == null || images.length == 0){
                return;
            }
            // Each link's start is taken just before its own append, so every span covers only its
            // own label.
            int start = builder.length();
            if (images.length > 0) {
                builder.append(context.getString(R.string.msg_center_comment_picture_text));
                builder.setSpan(
                        new HighlightClickSpan(
                                commentTextColor,
                                commentTextColor,
                                replyBgColor,
                                new ImagesClickListener(images, 0), textSize),
                        start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // start is reset here even when the second image is missing; in that case nothing is
            // appended and no span is set.
            start = builder.length();
            if (images.length > 1) {
                builder.append(context.getString(R.string.msg_center_comment_picture_text));
                builder.setSpan(
                        new HighlightClickSpan(
                                commentTextColor,
                                commentTextColor,
                                replyBgColor,
                                new ImagesClickListener(images, 1), textSize),
                        start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The third label switches to the "more" string only when there are four or more
            // images.
            start = builder.length();
            if (images.length > 2) {
                builder.append(images.length > 3 ?
                        context.getString(R.string.msg_center_comment_picture_more_text) :
                        context.getString(R.string.msg_center_comment_picture_text));
                builder.setSpan(
                        new HighlightClickSpan(
                                commentTextColor,
                                commentTextColor,
                                replyBgColor,
                                new ImagesClickListener(images, 2), textSize),
                        start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * A text digest takes priority. Without one, the title shows the moment_indicate prefix
         * followed by image links, or failing that the first course. With none of these, the title
         * is set to an empty string.
         */
        private void bindDiscuss(MsgLikeMomentDiscuss discuss) {
            momentIndicator.setVisibility(View.VISIBLE);
            // The digest goes through HighLightUtils.replaceEmoji and loadHighLight, then
            // Util.highLightLink, sized to the title's current text size.
            if (!TextUtils.isEmpty(discuss.getDigest())) {
                titleText.setText(
                        io.rong.imkit.utils.Util.highLightLink(
                                HighLightUtils.loadHighLight(
                                        HighLightUtils.replaceEmoji(discuss.getDigest())), titleText.getTextSize()));
            } else {
                String[] images = discuss.getDigestImages();
                if (images != null && images.length > 0) {
                    String indicate = context.getString(R.string.moment_indicate);
                    SpannableStringBuilder builder = new SpannableStringBuilder(indicate);
                    appendImageLinks(builder, images);
                    titleText.setText(builder);
                    // The touch handler is set again here so that the spans just added receive
                    // clicks.
                    titleText.setMovementMethod(SpanTouchHandler.getInstance());
                } else if (discuss.getDigestCourses() != null && discuss.getDigestCourses().size() > 0) {
                    String indicate = context.getString(R.string.moment_indicate);
                    SpannableStringBuilder builder = new SpannableStringBuilder(indicate);
                    // Only the first course of the list is shown.
                    MsgCourse course = discuss.getDigestCourses().get(0);
                    appendCourseTitle(builder, course);
                    titleText.setText(builder);
                    titleText.setMovementMethod(SpanTouchHandler.getInstance());
                } else {
                    titleText.setText("");
                }
            }
        }

        /**
         * Follows the same priority as bindDiscuss, but without the moment prefix, and it hides
         * the moment indicator. It does not set a movement method itself; span clicks rely on the
         * handler set in initViews or setDeletedText.
         */
        private void bindDigest(String digest, String[] images, List<MsgCourse> courses) {
            momentIndicator.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(digest)) {
                titleText.setText(
                        io.rong.imkit.utils.Util.highLightLink(
                                HighLightUtils.loadHighLight(
                                        HighLightUtils.replaceEmoji(digest)), titleText.getTextSize()));
            } else if (images != null && images.length > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                appendImageLinks(builder, images);
                titleText.setText(builder);
            } else if (courses != null && courses.size() > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Only the first course is linked, even when several are attached.
                MsgCourse course = courses.get(0);
                appendCourseTitle(builder, course);
                titleText.setText(builder);
            } else {
                titleText.setText("");
            }
        }

        /**
         * Must be called before bind on every reuse, since bind and every listener here index
         * items with this value.
         */
        void setPosition(int position) {
            this.position = position;
        }

        /**
         * Runs once per inflated row. The looked-up views and listeners stay with that row for all
         * of its later reuses.
         */
        void initViews(View view) {
            this.root = view;
            this.userIconLayout = view.findViewById(R.id.user_icon_layout);
            this.userIcon = (ImageView) view.findViewById(R.id.user_icon);
            this.verifyImage = (ImageView) view.findViewById(R.id.verify_image);
            this.userName = (TextView) view.findViewById(R.id.msg_center_liek_favorite_user_name);
            this.digestText = (TextView) view.findViewById(R.id.msg_center_liek_favorite_digest);
            this.timeText = (TextView) view.findViewById(R.id.time);
            this.coverImage = (ImageView) view.findViewById(R.id.cover);
            this.titleText = (TextView) view.findViewById(R.id.msg_center_like_favorite_title);
            this.indicator = view.findViewById(R.id.indicator);
            this.momentIndicator = view.findViewById(R.id.msg_center_like_favorite_moment_indicator);

            // Root clicks and long clicks both go to this holder, and long-pressing anywhere on
            // the row starts deletion.
            this.root.setOnClickListener(this);
            this.root.setOnLongClickListener(this);
            this.userIconLayout.setOnClickListener(this);
            // The title is also clickable, so a tap on plain title text (not on a span) behaves
            // like a tap on the row.
            this.titleText.setOnClickListener(this);
            this.titleText.setMovementMethod(SpanTouchHandler.getInstance());
        }

        @Override
        public void onClick(View v) {
            // Row and title taps act by type code. Liked courses and discussions show a toast when
            // their target is deleted, while comment and reply taps always open the course detail
            // page.
            if (v == root || v == titleText) {
                MsgBaseEntity entity = items.get(position);
                switch (entity.getmType()) {
                    case 20:
                        MsgLikeCourseEntity likeCourse = (MsgLikeCourseEntity) entity;
                        if (likeCourse.isCourseDelete()) {
                            ToastUtil.showToast(context, R.string.msg_center_course_deleted);
                        } else {
                            CourseDetailActivity.launch(context, likeCourse.getCourseId(), 15);
                        }
                        break;
                    case 19:
                        MsgFavoriteCourseEntity favoriteCourse = (MsgFavoriteCourseEntity) entity;
                        if (favoriteCourse.isCourseDelete()) {
                            ToastUtil.showToast(context, R.string.msg_center_course_deleted);
                        } else {
                            CourseDetailActivity.launch(context, favoriteCourse.getCourseId(), 15);
                        }
                        break;
                    case 14:
                        MsgLikeCommentEntity likeComment = (MsgLikeCommentEntity) entity;
                        CourseDetailActivity.launch(context, likeComment.getCourseId(), 15);
                        break;
                    case 15:
                        MsgLikeReplyEntity likeReply = (MsgLikeReplyEntity) entity;
                        CourseDetailActivity.launch(context, likeReply.getCourseId(), 15);
                        break;
                    case 25:
                        MsgLikeMomentDiscuss discuss = (MsgLikeMomentDiscuss) entity;
                        if (discuss.isDiscussionDelete()) {
                            ToastUtil.showToast(context, R.string.discuss_have_deleted);
                        } else {
                            // Opens the discussion page with the discussion and moment ids; the
                            // remaining arguments are fixed values.
                            MomentDiscussDetailActivity.start(context, discuss
                                    .getDiscussionId(), discuss.getMomentId(), 1, -1, -1);

                        }
                        break;
                }
            } else if (v == userIconLayout) {
                // A tap on the avatar area opens the personal page of the user who liked or
                // favorited.
                MsgLikeBaseEntity entity = (MsgLikeBaseEntity) items.get(position);
                PersonalPageActivity.start(context, entity.getSourceUserId(), 10, -1);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The entity is read at press time, so the dialog's confirm action deletes this exact
            // message.
            final MsgBaseEntity target = (MsgBaseEntity) items.get(position);
            new ConfirmDialog2.ConfirmDialogBuilder(context).setPositiveButton(R.string.dialog_confirm)
                    .setNegativeButton(R.string.dialog_cancel)
                    .setTitle(R.string.dialog_delete_title)
                    .setMessage(R.string.confirm_delete_message)
                    .setListener(new ConfirmDialog2.ConfirmDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // The entity was read when the row was long-pressed, so a later
                            // refresh of the list does not change which message is deleted.
                            deleteEntity(target);
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {

                        }
                    }).show();
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }

    /**
     * Holds one course so that each title span opens its own course.
     */
    private class CourseClickListener implements View.OnClickListener{
        private MsgCourse course;
        public CourseClickListener(MsgCourse course){
            this.course = course;
        }

        @Override
        public void onClick(View v) {
            // Opens the detail page for the stored course id, with the same fixed number used by
            // the row taps.
            CourseDetailActivity.launch(context, course.getCourseId(), 15);
        }
    }

    /**
     * Each image link keeps the full URL array plus its own start index. For example, the second
     * link opens the preview at index 1 while still allowing the user to swipe through every
     * image.
     */
    private class ImagesClickListener implements View.OnClickListener {
        private int startIndex;
        private String[] images;

        public ImagesClickListener(String[] images, int startIndex) {
            this.images = images;
            this.startIndex = startIndex;
        }

        @Override
        public void onClick(View v) {
            // A fresh list is built on each tap. Every URL becomes an image item marked as a
            // network path, in its original order.
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            for (int i = 0; i < images.length; i++) {
                ImageItem imageItem = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();
                imageItem.setUsedPath(images[i]);
                imageItem.setIsUsedNet(true);
                mediaItems.add(imageItem);
            }
            // The preview receives all the images, and startIndex selects which one is shown
            // first.
            MediaPreviewActivity.startPreview(context, mediaItems, null, startIndex, false, 1);
        }
    }
}
