/*
 * Shows one scrolling list of discussion posts: comments stored on the device (sending, failed or
 * sent) come first, then posts fetched from the server. A row position below the local count reads
 * from the two parallel local lists, and any higher position reads from the server list with the
 * local count subtracted. Count-change and removal events are matched by post id, the server list
 * first and then sent local entries, and the list is refreshed only when something matched. Each
 * row's holder binds text and visibility at once, shows placeholders while the list scrolls, and
 * loads remote images once scrolling stops. Taps open the post, author, course or image preview,
 * or ask before deleting a local comment.
 */
package cn.welsadex.course.control.moment.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2.ConfirmDialogListener;
import cn.welsadex.course.common.widget.listview.BaseListAdapter;
import cn.welsadex.course.control.events.Events.ChangeHolder;
import cn.welsadex.course.control.events.Events.ChangeHolder.ChangeType;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.moment.discuss.MomentDiscussDetailActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.sendcomment.AddDiscussActivity;
import cn.welsadex.course.control.sendcomment.CommentQueries;
import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.moment.homepage.MomentDiscuss;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.FileSizeUtil;

import io.rong.imkit.utils.HighLightUtils;
import io.rong.imkit.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class DiscussListAdapter extends BaseListAdapter {
    /**
     * Posts from the server, shown after all local rows. setDiscusses keeps the list it is given
     * rather than a copy.
     */
    private List<MomentDiscuss> discusses;
    /**
     * Converted copies of localComments, kept index for index in step with it, so that entry i of
     * each list describes the same comment. Every insert, replace or removal must change both
     * lists at the same index.
     */
    private List<MomentDiscuss> localDiscusses;
    private List<DBComment> localComments;

    private ImageLoader imageLoader;
    private int avatarSize;
    private int courseCoverWidth;
    private int imageItemWidth;
    private int voteColor;
    private int themeColor;
    private int complementaryColor;

    private Context context;
    private String fromPage;
    /**
     * Mode 0 is the default mode: only then is the "new" dot shown and cleared, and 1 rather than
     * 0 is passed as a flag to the screens opened from a row.
     */
    private int mode = 0;
    private OnCommentDeleteListener deleteListener;

    public DiscussListAdapter(Context context, String fromPage, int mode) {
        this.context = context;
        this.fromPage = fromPage;
        this.mode = mode;

        imageLoader = ImageLoader.with(context);
        Resources res = context.getResources();
        avatarSize = res.getDimensionPixelSize(R.dimen.item_discuss_avatar_size);
        courseCoverWidth = res.getDimensionPixelSize(R.dimen.item_discuss_course_cover_width);
        // Three thumbnails share the screen width left after the avatar column. For example, a
        // 1080 px screen with a 120 px avatar gives (1080 - 120) / 3 = 320 px per thumbnail.
        imageItemWidth = (ScreenUtils2.getScreenWidth(context) - avatarSize) / 3;
        voteColor = res.getColor(R.color.item_discuss_info_title_vote_color);
        themeColor = res.getColor(R.color.theme_color);
        complementaryColor = res.getColor(R.color.theme_complementary_colour);

        discusses = new ArrayList<MomentDiscuss>();
        localDiscusses = new ArrayList<MomentDiscuss>();
        localComments = new ArrayList<DBComment>();
    }

    private boolean isDefaultMode() {
        return mode == 0;
    }

    @Override
    protected void onScrollIdle(AbsListView view, View item, int position) {
        DiscussViewHolder vh = (DiscussViewHolder) item.getTag();
        vh.loadImages(false);
    }

    /**
     * Matches the event value against post ids, searching the server list first and falling back
     * to local entries only if nothing matched there. ADD adds one, DELETE subtracts one but never
     * goes below 0, and any other type sets the count outright. The list is redrawn only when a
     * post matched.
     */
    public void updateCommentCount(ChangeHolder event) {
        boolean f = false;
        for (MomentDiscuss discuss : discusses) {
            if (!discuss.get_id().equals(event.getValue())) {
                continue;
            }
            if (event.getType() == ChangeType.ADD) {
                // 添加数量+1
                discuss.setCommentNo(discuss.getCommentNo() + 1);
            } else if (event.getType() == ChangeType.DELETE) {
                // 删除数量-1，最少为0
                discuss.setCommentNo(Math.max(0, discuss.getCommentNo() - 1));
            } else {
                // For other change types, the event's position field carries the absolute count.
                // For example, position 7 sets the count to 7 whatever it was before.
                discuss.setCommentNo(event.getPosition());
            }
            f = true;
            break;
        }

        if (!f) {
            for (int i = 0; i < localDiscusses.size(); i++) {
                // localComments is indexed with the loop bound of localDiscusses, which relies on
                // the two lists being the same length. Only entries whose state is 2 are matched,
                // so sending (0) and failed (1) comments keep their counts.
                if (localComments.get(i).getState() != 2) {
                    continue;
                }
                if (localDiscusses.get(i).get_id().equals(event.getValue())) {
                    MomentDiscuss discuss = localDiscusses.get(i);
                    if (event.getType() == ChangeType.ADD) {
                        discuss.setCommentNo(discuss.getCommentNo() + 1);
                    } else if (event.getType() == ChangeType.DELETE) {
                        discuss.setCommentNo(Math.max(0, discuss.getCommentNo() - 1));
                    } else {
                        discuss.setCommentNo(event.getPosition());
                    }
                    f = true;
                    break;
                }
            }
            if (f) {
                this.notifyDataSetChanged();
            }
        } else {
            this.notifyDataSetChanged();
        }
    }

    public void setDeleteListener(OnCommentDeleteListener l) {
        deleteListener = l;
    }

    /**
     * Looks up the comment by database id, treating two null ids as equal. On a match, both
     * parallel entries are replaced in place so the row keeps its position. With no match, the
     * comment goes to the front of both lists, so the newest local comment is the top row.
     */
    public void addOrUpdateComment(DBComment comment) {
        for (int i = 0; i < localComments.size(); i++) {
            Long id = comment.getId();
            Long localId = localComments.get(i).getId();
            if (id == null ? localId == null : id.equals(localId)) {
                localComments.set(i, comment);
                localDiscusses.set(i, comment.toMomentDiscuss());
                this.notifyDataSetChanged();
                return;
            }
        }
        localComments.add(0, comment);
        localDiscusses.add(0, comment.toMomentDiscuss());
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first server post with this id. Removing inside the for-each loop works only
     * because the loop breaks at once; going on would make the iterator throw. If no server post
     * matched, sent local entries (state 2) are searched, and both parallel entries are removed
     * together.
     */
    public void removeDiscuss(String commentId) {
        boolean f = false;
        for (MomentDiscuss discuss : discusses) {
            if (discuss.get_id().equals(commentId)) {
                discusses.remove(discuss);
                f = true;
                break;
            }
        }
        if (!f) {
            for (int i = 0; i < localDiscusses.size(); i++) {
                if (localComments.get(i).getState() != 2) {
                    continue;
                }
                if (localDiscusses.get(i).get_id().equals(commentId)) {
                    localComments.remove(i);
                    localDiscusses.remove(i);
                    f = true;
                    break;
                }
            }
            if (f) {
                this.notifyDataSetChanged();
            }
        } else {
            this.notifyDataSetChanged();
        }
    }

    /**
     * A null list becomes an empty list, so getCount and the holders never see null. This does not
     * redraw the list; the caller has to call notifyDataSetChanged.
     */
    public void setDiscusses(List<MomentDiscuss> discusses) {
        this.discusses = discusses;
        if (this.discusses == null) {
            this.discusses = new ArrayList<MomentDiscuss>();
        }
    }
    
    public List<MomentDiscuss> getDiscusses() {
        return discusses;
    }

    /**
     * Rebuilds localDiscusses from scratch by converting each comment in order, which restores the
     * index pairing with localComments. Like setDiscusses, it does not redraw the list.
     */
    public void setComments(List<DBComment> localComments) {
        this.localComments = localComments;
        if (this.localComments == null) {
            this.localComments = new ArrayList<DBComment>();
        }

        localDiscusses = new ArrayList<MomentDiscuss>();
        for (DBComment comment : this.localComments) {
            localDiscusses.add(comment.toMomentDiscuss());
        }
    }

    @Override
    public int getCount() {
        // Local rows come first, then server rows. For example, 2 local comments and 5 server
        // posts give 7 rows.
        return discusses.size() + localDiscusses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the post; row data is reached through the holder's
        // getCurrentDiscuss.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each recycled row carries its holder as its tag, so the views are looked up only when a
        // row is first inflated.
        DiscussViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_discuss_list, parent, false);
            viewHolder = new DiscussViewHolder();
            viewHolder.bindViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DiscussViewHolder) convertView.getTag();
        }

        // setPosition must run before bindData, because bindData and every click handler read
        // dataIndex and isLocalItem from the position stored here.
        viewHolder.setPosition(position);
        viewHolder.bindData();
        return convertView;
    }

    /**
     * Called after a local comment is removed through the delete dialog, once the list has been
     * redrawn.
     */
    public interface OnCommentDeleteListener {
        public void onDeleted();
    }

    private class DiscussViewHolder implements View.OnClickListener {
        /**
         * position is the adapter row; dataIndex is the index into whichever list, local or
         * server, that row belongs to.
         */
        int position;
        int dataIndex;

        View itemView;
        View avatarLayout;
        ImageView avatarImage;
        ImageView providerImage;
        View newPointFlag;
        TextView titleText;
        View imageLayout;
        ImageView[] imageViews;
        TextView imageTotalText;
        View courseLayout;
        ImageView courseCover;
        TextView courseTitle;
        TextView courseAuthor;
        TextView courseDeleteTip;
        TextView extraText;
        TextView replyNumText;

        View sendStateLayout;
        TextView deleteText;
        TextView sendStateText;

        /**
         * Converts a row position into an index within its own list. With 2 local comments,
         * position 1 gives local index 1, and position 4 gives server index 4 - 2 = 2.
         */
        void setPosition(int position) {
            this.position = position;
            if (position >= localDiscusses.size()) {
                dataIndex = position - localDiscusses.size();
            } else {
                dataIndex = position;
            }
        }

        void bindViews(View view) {
            itemView = view;
            avatarLayout = view.findViewById(R.id.avatar_layout);
            avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
            providerImage = (ImageView) view.findViewById(R.id.provider_image);
            newPointFlag = view.findViewById(R.id.flag_new_point);
            titleText = (TextView) view.findViewById(R.id.item_discuss_info_title_text);
            imageLayout = view.findViewById(R.id.item_discuss_info_image_layout);
            // Exactly three thumbnail slots; larger image sets are counted in imageTotalText
            // instead.
            imageViews = new ImageView[3];
            imageViews[0] = (ImageView) view.findViewById(R.id.item_discuss_info_image0);
            imageViews[1] = (ImageView) view.findViewById(R.id.item_discuss_info_image1 );
            imageViews[2] = (ImageView) view.findViewById(R.id.item_discuss_info_image2);
            imageTotalText = (TextView) view.findViewById(R.id.item_discuss_info_total_text);
            courseLayout = view.findViewById(R.id.item_discuss_info_course_layout);
            courseCover = (ImageView) view.findViewById(
                    R.id.item_discuss_course_cover_image);
            courseTitle = (TextView) view.findViewById(R.id.item_discuss_course_title_text);
            courseAuthor = (TextView) view.findViewById(R.id.item_discuss_course_author_text);
            courseDeleteTip = (TextView) view.findViewById(R.id.item_discuss_course_delete_tip);
            extraText = (TextView) view.findViewById(R.id.item_discuss_info_extra_text);
            replyNumText = (TextView) view.findViewById(R.id.item_discuss_info_reply_num_text);


            sendStateLayout = view.findViewById(R.id.send_state_layout);
            deleteText = (TextView) view.findViewById(R.id.item_discuss_delete_text);
            sendStateText = (TextView) view.findViewById(R.id.send_state_text);

            // Every clickable part of the row is sent to this holder's onClick, each wrapped in
            // the debouncing listener.
            itemView.setOnClickListener(DebouncedClickListener.wrapListener(this));
            avatarLayout.setOnClickListener(DebouncedClickListener.wrapListener(this));
            imageViews[0].setOnClickListener(DebouncedClickListener.wrapListener(this));
            imageViews[1].setOnClickListener(DebouncedClickListener.wrapListener(this));
            imageViews[2].setOnClickListener(DebouncedClickListener.wrapListener(this));
            courseLayout.setOnClickListener(DebouncedClickListener.wrapListener(this));
            deleteText.setOnClickListener(DebouncedClickListener.wrapListener(this));
        }

        /**
         * With true, only placeholders are set (used while scrolling); with false, real images are
         * loaded from URLs. Either way, only slots that bindData left visible are touched, so
         * bindData must run first to set the visibilities.
         */
        void loadImages(boolean load) {
            if (load) {
                // 加载占位图
                avatarImage.setImageResource(ImageLoader.DEFAULT_OPTIONS.getPlaceholderResId());
                if (imageLayout.getVisibility() == View.VISIBLE) {
                    if (imageViews[0].getVisibility() == View.VISIBLE) {
                        imageViews[0].setImageResource(DisplayOptions.IMAGE_OPTIONS.getPlaceholderResId());
                    }
                    if (imageViews[1].getVisibility() == View.VISIBLE) {
                        imageViews[1].setImageResource(DisplayOptions.IMAGE_OPTIONS.getPlaceholderResId());
                    }
                    if (imageViews[2].getVisibility() == View.VISIBLE) {
                        imageViews[2].setImageResource(DisplayOptions.IMAGE_OPTIONS.getPlaceholderResId());
                    }
                }
                if (courseLayout.getVisibility() == View.VISIBLE) {
                    courseCover.setImageResource(DisplayOptions.IMAGE_OPTIONS.getPlaceholderResId());
                }
            } else {
                // 加载url图片
                MomentDiscuss discuss = getCurrentDiscuss();
                // 显示用户头像
                imageLoader.displaySized(discuss.getUser().getAvatarUrl(), avatarImage,
                                    avatarSize, avatarSize, ImageLoader.DEFAULT_OPTIONS);
                if (imageLayout.getVisibility() == View.VISIBLE) {
                    if (imageViews[0].getVisibility() == View.VISIBLE) {
                        // Local posts load images with display, without a width; server posts are
                        // resized to the thumbnail width computed in the constructor.
                        if (isLocalItem()) {
                            imageLoader.display(discuss.getImages().get(0).getUrl(),
                                    imageViews[0], DisplayOptions.IMAGE_OPTIONS);
                        }else{
                            imageLoader.displayAtWidth(discuss.getImages().get(0).getUrl(),
                                imageViews[0], imageItemWidth, DisplayOptions.IMAGE_OPTIONS);
                        }
                    }
                    if (imageViews[1].getVisibility() == View.VISIBLE) {
                        if (isLocalItem()) {
                            imageLoader.display(discuss.getImages().get(1).getUrl(),
                                    imageViews[1], DisplayOptions.IMAGE_OPTIONS);
                        } else{
                            imageLoader.displayAtWidth(discuss.getImages().get(1).getUrl(),
                                imageViews[1], imageItemWidth, DisplayOptions.IMAGE_OPTIONS);
                        }
                    }
                    if (imageViews[2].getVisibility() == View.VISIBLE) {
                        if (isLocalItem()) {
                            imageLoader.display(discuss.getImages().get(2).getUrl(),
                                    imageViews[2], DisplayOptions.IMAGE_OPTIONS);
                        } else{
                            imageLoader.displayAtWidth(discuss.getImages().get(2).getUrl(),
                                imageViews[2], imageItemWidth, DisplayOptions.IMAGE_OPTIONS);
                        }
                    }
                }
                if (courseLayout.getVisibility() == View.VISIBLE) {
                    // Only the first course is shown. A course that is not visible gets a fixed
                    // background image instead of its cover.
                    Course mainCourse = discuss.getCourses().get(0);
                    if (mainCourse.isVisible()) {
                        imageLoader.displayAtWidth(mainCourse.getCoverUrl(),
                                courseCover, courseCoverWidth, DisplayOptions.IMAGE_OPTIONS);
                    } else {
                        courseCover.setImageResource(R.drawable.comment_course_deleted_bg);
                    }
                }
            }
        }

        boolean isLocalItem() {
            // Local rows occupy positions 0 to localDiscusses.size() - 1.
            return position < localDiscusses.size();
        }

        MomentDiscuss getCurrentDiscuss() {
            return isLocalItem() ? localDiscusses.get(dataIndex)
                    : discusses.get(dataIndex);
        }

        /**
         * Sets visibilities in order (title, images, course, send state) and calls loadImages
         * last, because loadImages decides which image views to fill from those visibilities.
         */
        void bindData() {
            MomentDiscuss discuss = getCurrentDiscuss();
            // 显示用户认证图标
            BaseUser.setVerifyView(providerImage, discuss.getUser().isProvider(), discuss.getUser().getId(),
                    R.drawable.icon_verify);
            // The "new" dot appears only in default mode and only for posts marked new.
            if (isDefaultMode() && discuss.isNew()) {
                newPointFlag.setVisibility(View.VISIBLE);
            } else {
                newPointFlag.setVisibility(View.GONE);
            }
            // 显示标题文本
            if (TextUtils.isEmpty(discuss.getContent())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                String prefixString = context.getString(R.string.item_discuss_vote);
                // Vote posts get a localized prefix and two spaces in front of the text. The span
                // then colors characters 0 up to the prefix length; for example, a 2-character
                // prefix colors only the first 2 characters.
                String displayText = discuss.isIfVote() ? prefixString + "  " + discuss.getContent()
                                                        : discuss.getContent();
                SpannableStringBuilder ssb = new SpannableStringBuilder(HighLightUtils.loadHighLight(HighLightUtils.replaceEmoji(displayText)));
                ssb = Util.highLightLink(ssb, titleText.getTextSize());
                if (discuss.isIfVote()) {
                    ssb.setSpan(new ForegroundColorSpan(voteColor), 0, prefixString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                titleText.setText(ssb);
            }

            // 显示图片
            if (discuss.getImages() == null || discuss.getImages().isEmpty()) {
                imageLayout.setVisibility(View.GONE);
            } else {
                imageLayout.setVisibility(View.VISIBLE);
                // Each slot is shown only if an image exists for it. Empty slots become INVISIBLE,
                // not GONE, so they keep their width. For example, 2 images show slots 0 and 1 and
                // leave slot 2 blank, while 5 images fill all three slots and show the label "5
                // >".
                imageViews[0].setVisibility(discuss.getImages().size() > 0 ? View.VISIBLE
                        : View.INVISIBLE);
                imageViews[1].setVisibility(discuss.getImages().size() > 1 ? View.VISIBLE
                        : View.INVISIBLE);
                imageViews[2].setVisibility(discuss.getImages().size() > 2 ? View.VISIBLE
                        : View.INVISIBLE);
                if (discuss.getImages().size() > 3) {
                    imageTotalText.setVisibility(View.VISIBLE);
                    imageTotalText.setText(String.valueOf(discuss.getImages().size()) + " >");
                } else {
                    imageTotalText.setVisibility(View.GONE);
                }
            }

            // 显示课程
            if (discuss.getImages() != null && !discuss.getImages().isEmpty()
                    || discuss.getCourses() == null || discuss.getCourses().size() <= 0) {
                courseLayout.setVisibility(View.GONE);
            } else {
                courseLayout.setVisibility(View.VISIBLE);
                Course mainCourse = discuss.getCourses().get(0);
                if (mainCourse.isVisible()) {
                    courseDeleteTip.setVisibility(View.GONE);
                    courseTitle.setVisibility(View.VISIBLE);
                    courseAuthor.setVisibility(View.VISIBLE);
                    courseTitle.setText(mainCourse.getTitle());
                    String authorText = context.getString(
                            R.string.inputcourseview_author_text);
                    courseAuthor.setText(String.format(authorText,
                            mainCourse.getAuthor().getName()));
                } else {
                    courseDeleteTip.setVisibility(View.VISIBLE);
                    courseTitle.setVisibility(View.GONE);
                    courseAuthor.setVisibility(View.GONE);
                }
            }

            // 显示最新回复
            if (discuss.getLastComment() == null) {
                String format = context.getString(R.string.item_discuss_extra_publish);
                String time = TimeUtils2.formatTime(context, discuss.getCreateTime());
                extraText.setText(String.format(format, time, discuss.getUser().getName()));
            } else {
                String format = context.getString(R.string.item_discuss_extra_comment_publish);
                String time = TimeUtils2.formatTime(context, discuss.getLastComment().getTime());
                extraText.setText(
                        String.format(format, time,
                                discuss.getLastComment().getUsername(), 
                                discuss.getLastComment().getContent()));
            }
            replyNumText.setText(FileSizeUtil.formatCount(context, discuss.getCommentNo()));

            // Send state applies only to local rows. State 1 (failed) and state 0 (sending) show
            // the delete button and a status bar; any other state hides both, and so do server
            // rows.
            if (isLocalItem()) {
                DBComment comment = localComments.get(dataIndex);
                // 状态 1: 发送失败, 0: 发送中
                if (comment.getState() == 1) {
                    deleteText.setVisibility(View.VISIBLE);
                    sendStateLayout.setVisibility(View.VISIBLE);

                    sendStateLayout.setBackgroundColor(
                            context.getResources().getColor(R.color.transparent));
                    sendStateText.setTextColor(complementaryColor);
                    sendStateText.setText(R.string.send_failed);

                    sendStateLayout.setClickable(false);
                } else if (comment.getState() == 0) {
                    deleteText.setVisibility(View.VISIBLE);
                    sendStateLayout.setVisibility(View.VISIBLE);

                    sendStateLayout.setBackgroundColor(
                            context.getResources().getColor(R.color.comment_item_state_cover_disable));
                    sendStateText.setTextColor(themeColor);
                    sendStateText.setText(R.string.sending);

                    // While sending, the status layout is made clickable, so taps on it are taken
                    // by the layout itself.
                    sendStateLayout.setClickable(true);
                } else {
                    deleteText.setVisibility(View.GONE);
                    sendStateLayout.setVisibility(View.GONE);
                }
            } else {
                deleteText.setVisibility(View.GONE);
                sendStateLayout.setVisibility(View.GONE);
            }
            // 列表滚动中只显示占位图
            loadImages(isScrolling());
        }

        @Override
        public void onClick(View v) {
            // Finds which bound view was tapped by identity, since this one listener serves every
            // clickable view in the row.
            if (v == itemView) {
                MomentDiscuss discuss = getCurrentDiscuss();
                // A local comment that failed to send reopens the compose screen with that
                // comment. Any other row opens the post detail, first clearing the "new" dot
                // locally in default mode.
                if (isLocalItem()
                        && localComments.get(dataIndex).getState() == 1) {
                    AddDiscussActivity.startFromFailed(context, localComments.get(dataIndex));
                } else {
                    if (isDefaultMode()) {
                        discuss.setIsNew(false);
                        newPointFlag.setVisibility(View.GONE);
                    }
                    // dataIndex is passed, not the adapter position, so for a local row it is the
                    // index in the local lists.
                    MomentDiscussDetailActivity.start(context, discuss.get_id(), fromPage, 0,
                            isDefaultMode() ? 1 : 0, dataIndex);
                }
            } else if (v == avatarLayout) {
                MomentDiscuss discuss = getCurrentDiscuss();
                PersonalPageActivity.start(context, discuss.getUser().getId(),
                        23, fromPage, discuss.get_id(),
                        isDefaultMode() ? 1 : 0, dataIndex);
            } else if (v == courseLayout) {
                MomentDiscuss discuss = getCurrentDiscuss();
                // 只有可见的课程才可以点击
                if (discuss.getCourses().get(0).isVisible()) {
                    CourseDetailActivity.launchFromMoment(context,
                            discuss.getCourses().get(0).getId(),
                            19, fromPage, discuss.get_id(),
                            isDefaultMode() ? 1 : 0, dataIndex);
                }
            } else if (v == imageViews[0]) {
                previewImages(getCurrentDiscuss().getImages(), 0);
            } else if (v == imageViews[1]) {
                previewImages(getCurrentDiscuss().getImages(), 1);
            } else if (v == imageViews[2]) {
                previewImages(getCurrentDiscuss().getImages(), 2);
            } else if (v == deleteText) {
                showDeleteDialog();
            }
        }

        /**
         * Converts every image URL of the post, including any beyond the three thumbnails, into a
         * network image item, and opens the preview at the tapped slot.
         */
        private void previewImages(List<Image> images, int position) {
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            for (int i = 0; i < images.size(); i++) {
                ImageItem item = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();
                item.setUsedPath(images.get(i).getUrl());
                item.setIsUsedNet(true);
                items.add(item);
            }
            MediaPreviewActivity.startPreview(context, items, null, position, false, 1);
         }

        private void showDeleteDialog() {
            // The comment's id is captured instead of its index, because the local lists can
            // change while the dialog is open. onPositive finds the comment again by id, with null
            // matching null, and does nothing if it is gone.
            final Long targetId = localComments.get(dataIndex).getId();
            ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(context);
            builder.setTitle(R.string.dialog_delete_title)
                   .setMessage(R.string.discuss_confirm_delete)
                   .setNegativeButton(R.string.dialog_cancel)
                   .setPositiveButton(R.string.dialog_confirm)
                   .setListener(new ConfirmDialogListener() {
                       @Override
                       public void onPositive(DialogInterface dialog) {
                           int index = -1;
                           for (int i = 0; i < localComments.size(); i++) {
                               Long localId = localComments.get(i).getId();
                               if (targetId == null ? localId == null : targetId.equals(localId)) {
                                   index = i;
                                   break;
                               }
                           }
                           if (index < 0) {
                               return;
                           }
                           // Removes both parallel entries at the same index, redraws, informs the
                           // listener and shows a toast, then deletes the stored draft using the
                           // removed comment's id.
                           DBComment comment = localComments.remove(index);
                           localDiscusses.remove(index);
                           notifyDataSetChanged();
                           if (deleteListener != null) {
                               deleteListener.onDeleted();
                           }
                           ToastUtil.showToast(context, R.string.delete_success);

                           CommentQueries.removeDraft(context, comment.getId(), true);
                       }
                   })
                   .show();
        }
    }
}
