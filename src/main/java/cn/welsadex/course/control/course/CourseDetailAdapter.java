/*
 * Backs a list view that shows one course page. Content rows (text, image or video) come first,
 * then an optional native ad row, the hot comments, a show-all-comments row, one row that holds a
 * horizontal list of related commodities, and finally one row per related course. getItemViewType
 * maps a list position to a row type from the section sizes, and each getXView method subtracts
 * the sizes of the earlier sections to get an index into its own list. The adapter is built from
 * either an online CourseDetail or a DownloadedCourse; while courseDetail is null, every section
 * after the content has size zero. Image and comment rows show placeholders while the list scrolls
 * and load the real pictures in onScrollIdle. None of the setters call notifyDataSetChanged, so
 * the caller must call it before the list sees new section sizes.
 */
package cn.welsadex.course.control.course;

import static cn.welsadex.course.common.image.ImageLoader.DEFAULT_OPTIONS;
import static cn.welsadex.course.control.publish.display.DisplayOptions.placeholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.activity.CommonWebViewActivity;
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
import cn.welsadex.course.control.api.CommodityClickApi;
import cn.welsadex.course.control.comment.CommentActivity;
import cn.welsadex.course.control.commodity.CommodityHelper;
import cn.welsadex.course.control.course.html.HtmlTagHandler;
import cn.welsadex.course.control.course.tag.TagMarkView;
import cn.welsadex.course.control.events.Events.ChangeRecord;
import cn.welsadex.course.control.pay.PayActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.player.PlayerActivity;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.comment.CommentEntity;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.course.CourseDetail;
import cn.welsadex.course.domain.entity.course.DownloadedCourse;
import cn.welsadex.course.domain.entity.course.tag.CommodityTag;
import cn.welsadex.course.domain.entity.course.tag.Tag;
import cn.welsadex.course.domain.entity.course.tag.WebUrlTag;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.TextItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;

import com.torrobex.sdk.NativeAd;

import de.greenrobot.event.EventBus;
import io.rong.imkit.utils.HighLightUtils;
import io.rong.imkit.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds on BaseListAdapter, whose isScrolling() and onScrollIdle hooks drive the
 * placeholder-then-load pattern that the image and comment rows use.
 */
public class CourseDetailAdapter extends BaseListAdapter {

    /**
     * Row type ids returned by getItemViewType. They run from 0 to 7, and getViewTypeCount returns
     * 8, so a new type needs a value below the count and a matching increase of the count.
     */
    private static final int VIEW_TYPE_IMAGE = 0;
    private static final int VIEW_TYPE_VIDEO = 1;
    private static final int VIEW_TYPE_TEXT = 2;
    private static final int VIEW_TYPE_RELATIVE_COMMODITY = 3;
    private static final int VIEW_TYPE_RELATIVE_COURSE = 4;
    private static final int VIEW_TYPE_COMMENT = 5;
    private static final int VIEW_TYPE_ADS = 6;
    private static final int VIEW_TYPE_SHOW_ALL_COMMENT = 7;

    // aspect ratios outside [MIN_NORMAL_SCALE, MAX_NORMAL_SCALE] are shown cropped
    private static final float MIN_NORMAL_SCALE = 0.33333334f;
    private static final float MAX_NORMAL_SCALE = 5.3333335f;
    /**
     * Width-to-height ratio of about 16:9 (1.78). It sizes image rows whose ratio is unknown or
     * out of range, every video row, and the crop width of very wide images.
     */
    private static final float DEFAULT_SCALE_UP = 1.7777778f;
    /**
     * Inverse of DEFAULT_SCALE_UP (9/16). loadImage multiplies a width by it to get the crop
     * height of a very tall image; for example, width 600 gives height 337.
     */
    private static final float DEFAULT_SCALE_DOWN = 0.5625f;
    /**
     * Upper bound on TagMarkView children per image container. Tags beyond the tenth are neither
     * created nor shown.
     */
    private static final int MARK_CHILD_COUNT = 10;

    /**
     * Used for inflation, resources and starting activities. API callbacks cast it to BaseActivity
     * and check hasDestroyed() before they touch any views.
     */
    private Activity activity;
    /**
     * Each constructor sets one of these two fields. isDownloadedCourse() tests downloadedCourse,
     * and every section after the content needs courseDetail to be non-null.
     */
    private CourseDetail courseDetail;
    private DownloadedCourse downloadedCourse;
    /**
     * If set, this dialog is dismissed and cleared at the start of every click on a comment row.
     */
    private Dialog dialog;

    /**
     * Full screen width. It is the base for the comment image sizes and the height of the
     * related-commodity list.
     */
    private int screenWidth;
    /**
     * Screen width minus the left and right edit margins. It is the width of every image and video
     * row, so row heights are derived from it.
     */
    private int imageWidth;
    private int avatarSize;
    private int commentImageSize;

    /**
     * Passed to Html.fromHtml in setHtmlText so that custom tags in HTML text items are handled.
     */
    private HtmlTagHandler htmlTagHandler;
    private ImageLoader imageLoader;

    /**
     * Both offsets equal half the tag dot width plus the dot margin. bind subtracts them from the
     * computed tag point when it positions a marker.
     */
    private int tagOffsetX;
    private int tagOffsetY;
    /**
     * Becomes true once checkImageTags finds an image with at least one tag. While it is false,
     * getImageView creates no markers and bind only hides the existing ones.
     */
    private boolean hasTags = false;

    /**
     * Set through setNativeAd. When it is non-null and courseDetail.isShowAdv() is true,
     * getAdsCount reports one ad row.
     */
    NativeAd nativeAd = null;
    NativeAd.MediaView mediaView = null;
    /**
     * The ad row view is inflated once and then returned for every ad row request; the list's
     * convertView is never used for it.
     */
    private View adsView;
    private TextView adsTitle;
    /**
     * Last list position handed to getAdsView, and -1 before the ad row has been built.
     * getPosition exposes it.
     */
    private int position = -1;
    private RelativeLayout adsContainer;

    /**
     * Horizontal RecyclerView inside relativeCommodityView that shows relativeAdapter's items.
     */
    private RecyclerView relativeCoursesList;
    /**
     * Hot comments shown between the ad row and the show-all row. Its size is the size of the
     * comment section, and confirmDelete removes entries from it in place.
     */
    private List<CommentEntity> comments;

    /**
     * Single view inflated in initRelativeCommodities and returned as the only related-commodity
     * row.
     */
    private View relativeCommodityView;
    private RelativeCommodityAdapter relativeAdapter;
    private int relativeCourseWidth;
    private int relativeCourseHeight;

    /**
     * Created on the first delete and reused for every later delete.
     */
    protected LoadingDialog2 progressDialog;
    private ConfirmDialog2 deleteDialog;

    /**
     * Builds the adapter for an online course. The ad and comment sections appear once setNativeAd
     * and setComments supply their data.
     */
    public CourseDetailAdapter(Activity activity, CourseDetail courseDetail){
        setup(activity, courseDetail);
    }


    /**
     * Builds the adapter for a downloaded course. Content comes from the download, and because
     * courseDetail is null no ad, comment, commodity or related-course rows are counted.
     */
    public CourseDetailAdapter(Activity activity, DownloadedCourse downloadedCourse){
        setup(activity, downloadedCourse);
    }


    /**
     * Reads the content item at a content position from whichever source is active. The position
     * is always below getContentCount() because content rows come first in the list.
     */
    private TextItem getTextItem(int position) {
        if(isDownloadedCourse()){
            return downloadedCourse.getContent().get(position).toTextItem();
        }
        return courseDetail.getContent().get(position).toTextItem();
    }


    /**
     * Uses the view-holder pattern: a new view is inflated only when no recycled one is passed in,
     * and the holder is kept in the view's tag.
     */
    private View getTextItemView(int position, View convertView, ViewGroup parent) {
        TextViewHolder holder;
        if (convertView == null) {
            holder = new TextViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.course_detail_list_item_text, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.course_detail_item_text);
            convertView.setTag(holder);
        } else {
            holder = (TextViewHolder) convertView.getTag();
        }

        // LinkMovementMethod is what makes the ClickableSpans inserted by replaceUrlSpan respond
        // to taps.
        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());

        TextItem textItem = getTextItem(position);
        // Text type 1 is parsed as HTML through setHtmlText, so its links become clickable spans.
        // Any other type is shown as plain text.
        if (textItem.getTextType() == 1) {
            setHtmlText(holder.textView, textItem.getText());
        } else {
            holder.textView.setText(textItem.getText());
        }

        return convertView;
    }


    private ImageItem getImageItem(int position) {
        if(isDownloadedCourse()){
            return downloadedCourse.getContent().get(position).toImageItem();
        }
        return courseDetail.getContent().get(position).toImageItem();
    }


    /**
     * Holder shared by image and video rows. Video rows fill only the container, image, flag and
     * purchase views and never call bind, so tagViews stays null there; getImageView gives image
     * rows a tagViews list.
     */
    private final class ImageViewHolder {

        public RelativeLayout imageContainer;
        public ImageView image;
        public ImageView flagImage;
        public View purchaseLayout;

        public ArrayList<TagMarkView> tagViews;

        /**
         * Loads the picture for an image row, using the scale and row height from bind or
         * onScrollIdle. While scrolling, only the placeholder is set. Downloaded courses always
         * use the local small path. Online images with an out-of-range ratio are requested as a
         * crop URL, with the original path also passed to displayWithCdnFallback. In-range images
         * are requested at the row size.
         */
        private void loadImage(ImageItem imageItem, float scale, int height, boolean isScrolling){
            if(isScrolling){
                image.setImageResource(placeholder.getPlaceholderResId());
            } else{
                if(scale < MIN_NORMAL_SCALE){
                    if(isDownloadedCourse()){
                        imageLoader.display(imageItem.getSmallPath(),image, placeholder);
                    }else{
                        // Tall image: the crop width is the image width capped at imageWidth, and
                        // the crop height is 9/16 of that width. For example, a 300x1200 image
                        // with imageWidth 1000 gives a 300x168 crop.
                        int width = imageItem.getUsedWidth() > imageWidth ? imageWidth : imageItem.getUsedWidth();
                        height = (int) (width * DEFAULT_SCALE_DOWN);
                        String cropUrl = ImageUrls.cropUrl(imageItem.getUsedPath(), width, height);
                        imageLoader.displayWithCdnFallback(imageItem.getUsedPath(), cropUrl, image, placeholder);
                    }
                } else if(scale > MAX_NORMAL_SCALE){
                    if(isDownloadedCourse()){
                        imageLoader.display(imageItem.getSmallPath(),image, placeholder);
                    }else{
                        // Wide image: the crop height is the row height capped at the image
                        // height, and the crop width is 16/9 of that height. For example, a
                        // 3000x400 image in a 562-pixel row gives a 711x400 crop.
                        height = imageItem.getUsedHeight() > height ? height : imageItem.getUsedHeight();
                        int width = (int) (height * DEFAULT_SCALE_UP);
                        String cropUrl = ImageUrls.cropUrl(imageItem.getUsedPath(), width, height);
                        imageLoader.displayWithCdnFallback(imageItem.getUsedPath(), cropUrl, image, placeholder);
                    }
                } else{
                    if(isDownloadedCourse()){
                        imageLoader.display(imageItem.getSmallPath(),image, placeholder);
                    }else{
                        // In-range images fill the full row width at the height that bind derived
                        // from their own ratio, so no crop is needed.
                        imageLoader.displaySized(imageItem.getUsedPath(), image, imageWidth, height, placeholder);
                    }
                }
            }
        }


        /**
         * Binds one image row: sets the container height, picks the crop flag, loads the image and
         * places the tag markers. The height rule is the same one onScrollIdle uses, so the
         * deferred load asks for the same size.
         */
        public void bind(final int position) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previewMedia(position);
                }
            });

            ImageItem imageItem = getImageItem(position);
            float scale;
            int width = imageWidth;
            int height;

            // Example with imageWidth 1000: an 800x600 image gives scale 1.333 and height 750. A
            // 200x1000 image gives scale 0.2, which is out of range, so the row falls back to 1000
            // / 1.78 = 562. Missing dimensions also use the 16:9 default.
            if (imageItem.getUsedWidth() > 0 && imageItem.getUsedHeight() > 0) {
                scale = imageItem.getUsedWidth() * 1.0f / imageItem.getUsedHeight();
                if(scale < MIN_NORMAL_SCALE || scale > MAX_NORMAL_SCALE){
                    height = (int) (width / DEFAULT_SCALE_UP);
                }else{
                    height = (int) (width / scale);
                }

            } else {
                scale = DEFAULT_SCALE_UP;
                height = (int) (width / scale);
            }

            // The height is set before loading and before placing tags, because the tag
            // coordinates below are computed from the same height.
            ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
            params.height = height;
            imageContainer.setLayoutParams(params);

            // Out-of-range images get a corner flag: the vertical drawable when the image is
            // taller than 1:3, and the horizontal one when it is wider than 16:3.
            if (scale < MIN_NORMAL_SCALE) {
                flagImage.setImageResource(R.drawable.flag_edit_vertical);
                flagImage.setVisibility(View.VISIBLE);
            } else if (scale > MAX_NORMAL_SCALE) {
                flagImage.setImageResource(R.drawable.flag_edit_horizonatl);
                flagImage.setVisibility(View.VISIBLE);
            } else{
                flagImage.setVisibility(View.GONE);
            }

            // isScrolling() decides between a placeholder and a real load. When scrolling stops,
            // onScrollIdle performs the skipped load with the same scale and height.
            loadImage(imageItem,scale, height, isScrolling());

            // All markers are hidden first, so a recycled row keeps none from its previous image.
            // Then the first min(tag count, 10) markers are bound, shown and positioned.
            // getImageView has already grown tagViews to at least that many entries.
            if (hasTags && imageItem.getTags() != null && imageItem.getTags().size() != 0
                    && tagViews != null) {
                int tagNum;
                for(int i = 0; i < tagViews.size(); i++){
                    tagViews.get(i).setVisibility(View.GONE);
                }
                for(tagNum = 0; tagNum < imageItem.getTags().size() && tagNum < MARK_CHILD_COUNT; tagNum++){
                    final Tag tag = imageItem.getTags().get(tagNum);
                    tagViews.get(tagNum).bindTag(tag);
                    tagViews.get(tagNum).setVisibility(View.VISIBLE);
                    // Tag positions are fractions of the image size. For a non-left tag, the
                    // marker is placed at the point minus the offset. For example, posX 0.25, posY
                    // 0.5, width 1000, height 562 and offset 12 give left 238 and top 269.
                    if (!tag.isLeft()) {
                        int left = (int) (tag.getPosX() * width) - tagOffsetX;
                        int top = (int) (tag.getPosY() * height) - tagOffsetY;
                        tagViews.get(tagNum).setPosition(left, top);
                    } else {
                        int right = (int) ((1.0 - tag.getPosX()) * width) - tagOffsetX;
                        int bottom = (int) ((1.0 - tag.getPosY()) * height) - tagOffsetX;
                        tagViews.get(tagNum).setOffset(right, bottom);
                    }
                    tagViews.get(tagNum).refresh();
                    // The listener captures this particular tag, so it is replaced on every bind
                    // to follow what the recycled row currently shows.
                    tagViews.get(tagNum).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onTagClick(tag);
                        }
                    });
                }
            } else if(tagViews != null){
                for(int i = 0; i < tagViews.size(); i++){
                    tagViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Type 0 tags are cast to CommodityTag: the click is reported with the current course id,
     * taken from whichever source is set, and then the commodity opens. Type 1 tags are cast to
     * WebUrlTag and open their URL in the web view activity. Other types do nothing. The casts
     * rely on getType() matching the concrete class.
     */
    private void onTagClick(Tag tag) {
        if(tag.getType() == 0){
            CommodityTag commodityTag = (CommodityTag) tag;
            String courseId = null;
            if(courseDetail != null){
                courseId = courseDetail.getId();
            }else if(downloadedCourse != null){
                courseId = downloadedCourse.getId();
            }
            CommodityClickApi.getInstance().reportCommodityClick(commodityTag.getCommodity().getID(),
                    commodityTag.getCommodity().getGoodsId(), null,
                    4, -1, courseId, null, null, "CourseDetailAdapter");
            CommodityHelper.openCommodity(activity, commodityTag.getCommodity(), 4, -1, null);
        }else if(tag.getType() == 1){
            WebUrlTag webUrlTag = (WebUrlTag) tag;
            CommonWebViewActivity.start(activity, webUrlTag.getUrl());
        }
    }

    private final class TextViewHolder {

        public TextView textView;

    }

    /**
     * 精华评论view的holder
     */
    private final class CommentViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private View rootView;
        private View titleLayout;
        private TextView titleText;
        private ImageView avatar;
        private ImageView verifyImage;
        private TextView userName;
        private View likeLayout;
        private TextView postTime;
        private TextView contentText;
        private ImageView oneImage;
        private View oneImageLayout;
        private ViewGroup nineGridLayout;
        private View deleteButton;
        private View sendCover;
        private TextView sendingStatus;
        private ImageView likeImage;

        private View relativeCourseLayout;
        private ImageView relativeCourseCover;
        private TextView relativeCourseAuthor;
        private TextView relativeCourseTitle;
        private TextView relativeCourseDeleteTip;
        private View relativeCourseInfoLayout;

        /**
         * Set by bindComment. Every click handler reads it, so a handler acts on whichever comment
         * the recycled view shows at that moment.
         */
        private CommentEntity comment;

        /**
         * Index into comments, not a list position. getCommentView computes it by subtracting the
         * content and ad rows.
         */
        private int position;
        /**
         * The nine grid cells in id order 0 to 8. findViews fills the list after clearing it.
         */
        private List<ImageView> gridImages = new ArrayList<>();

        private int relativeCoverWidth;
        private int relativeCoverHeight;

        /**
         * Shows the single-image layout and sizes it by aspect ratio. Tall images take the maximum
         * height, with a third of it as width. Wide images span the screen minus twice the avatar
         * size and margin, with a quarter of that as height. Other images take the maximum height
         * and a scaled width, and both shrink if the width passes maxWidth. For example, with
         * maxHeight 600 and maxWidth 900, a 2000x800 image gives width 1500, which is too wide, so
         * the result is 900x360.
         */
        public void bindOneImage(){
            oneImageLayout.setVisibility(View.VISIBLE);
            nineGridLayout.setVisibility(View.GONE);
            Image image = comment.getImages().get(0);
            float scale;
            int width;
            int height;
            if(image.getWidth() > 0 && image.getHeight() > 0){
                scale = image.getWidth() * 1.0f / image.getHeight();
            } else{
                scale = DEFAULT_SCALE_UP;
            }
            int maxWidth = screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
            int maxHeight = activity.getResources().getDimensionPixelSize(R.dimen.comment_item_one_image_vertical_height);
            if (scale < MIN_NORMAL_SCALE) {
                height = maxHeight;
                width = (int) (height * 1.0f / 3.0f);
            } else if (scale > MAX_NORMAL_SCALE) {
                width = screenWidth - (activity.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size)
                        + activity.getResources().getDimensionPixelSize(R.dimen.course_detail_text_item_margin)) * 2;
                height = (int) (width * 1.0f / 4.0f);
            } else {
                height = maxHeight;
                width = (int) (height * scale);
                if(width > maxWidth){
                    height = (int) (maxWidth * 1.0f / scale);
                    width = maxWidth;
                }
            }

            // The layout size is written straight into the existing params. loadImageInto then
            // requests exactly this size, so the image matches its box.
            oneImageLayout.getLayoutParams().width = width;
            oneImageLayout.getLayoutParams().height = height;

            loadImageInto(image, scale, width, height, isScrolling());

            oneImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImages(comment.getImages(), 0);
                }
            });
        }

        /**
         * Turns each comment Image into a network ImageItem that carries only its URL, then starts
         * the preview at the given index.
         */
        private void previewImages(List<Image> images, int position){
            ArrayList<MediaItem> previewList = new ArrayList<>();
            for(int i = 0; i < images.size(); i++){
                ImageItem imageItem = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();
                imageItem.setUsedPath(images.get(i).getUrl());
                imageItem.setIsUsedNet(true);
                previewList.add(imageItem);
            }
            MediaPreviewActivity.startPreview(activity, previewList, null, position,
                    false, 1);
        }

        /**
         * Calls ImageLoader.clear on the recycled view before starting a new request. Out-of-range
         * ratios are fetched as a crop of exactly width x height, with the original URL as
         * fallback; other images are loaded at that size.
         */
        public void loadImageInto(Image image, float scale, int width, int height, boolean isScrolling){
            if(isScrolling){
                oneImage.setImageResource(placeholder.getPlaceholderResId());
            } else{
                ImageLoader.clear(oneImage);
                if(scale < MIN_NORMAL_SCALE || scale > MAX_NORMAL_SCALE){
                    String cropUrl = ImageUrls.cropUrl(image.getUrl(), width, height);
                    imageLoader.displayWithCdnFallback(image.getUrl(), cropUrl, oneImage, placeholder);
                } else{
                    ImageLoader.with(oneImage.getContext()).displaySized(image.getUrl(), oneImage, width, height, placeholder);
                }
            }
        }

        /**
         * With exactly four images, they go to cells 0, 1, 3 and 4 and cell 2 is skipped, which
         * gives two rows of two when the grid has three columns. Any other count fills the cells
         * in order from 0.
         */
        public void loadGridImages(CommentEntity comment, boolean isScrolling){
            if (comment.getImages().size() == 4) {
                loadImage(gridImages.get(0), comment.getImages().get(0), isScrolling);
                loadImage(gridImages.get(1), comment.getImages().get(1), isScrolling);
                loadImage(gridImages.get(3), comment.getImages().get(2), isScrolling);
                loadImage(gridImages.get(4), comment.getImages().get(3), isScrolling);
            } else {
                for (int i = 0; i < comment.getImages().size(); i++) {
                    loadImage(gridImages.get(i), comment.getImages().get(i), isScrolling);
                }
            }
        }

        /**
         * The order matters: the cells are resized, then all hidden, and then loadImage makes the
         * used ones visible again. This way a recycled row shows no cells left over from its
         * previous comment.
         */
        public void bindNineGrid(){
            oneImageLayout.setVisibility(View.GONE);
            nineGridLayout.setVisibility(View.VISIBLE);
            resizeGridImages();
            hideGridImages();
            loadGridImages(comment,isScrolling());
            for (int i = 0;i < comment.getImages().size(); i++) {
                // Click listeners follow the same cell mapping as loadGridImages: with four
                // images, image 2 sits in cell 3 and image 3 in cell 4, hence the i + 1.
                if(comment.getImages().size() == 4 && i >= 2){
                    final int index = i;
                    gridImages.get(i + 1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            previewImages(comment.getImages(), index);
                        }
                    });
                }else{
                    final int index = i;
                    gridImages.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            previewImages(comment.getImages(), index);
                        }
                    });
                }
            }
        }

        /**
         * Called from onScrollIdle. It reloads the avatar, the related-course cover and the images
         * with isScrolling set to false. It repeats bindOneImage's size rules so that the reload
         * requests the size the layout already has, but it changes no layout params or visibility.
         */
        public void refresh() {
            loadAvatar(false);
            loadRelativeCourseCover(false);
            if (comment.getImages() != null && comment.getImages().size() != 0) {
                if (comment.getImages().size() == 1) {
                    Image image = comment.getImages().get(0);
                    float scale;
                    int width;
                    int height;
                    if(image.getWidth() > 0 && image.getHeight() > 0){
                        scale = image.getWidth() * 1.0f / image.getHeight();
                    } else{
                        scale = DEFAULT_SCALE_UP;
                    }
                    int maxWidth = screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
                    int maxHeight = activity.getResources().getDimensionPixelSize(R.dimen.comment_item_one_image_vertical_height);
                    if (scale < MIN_NORMAL_SCALE) {
                        height = maxHeight;
                        width = (int) (height * 1.0f / 3.0f);
                    } else if (scale > MAX_NORMAL_SCALE) {
                        width = screenWidth - (activity.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size)
                                + activity.getResources().getDimensionPixelSize(R.dimen.course_detail_text_item_margin)) * 2;
                        height = (int) (width * 1.0f / 4.0f);
                    } else {
                        height = maxHeight;
                        width = (int) (height * scale);
                        if(width > maxWidth){
                            height = (int) (maxWidth * 1.0f / scale);
                            width = maxWidth;
                        }
                    }

                    loadImageInto(image, scale, width, height, false);
                } else {
                    loadGridImages(comment, false);
                }
            }
        }

        /**
         * Every grid cell is a square of side commentImageSize. Out-of-range ratios are fetched as
         * a square crop, and other images are sized to fill the square.
         */
        private void loadImage(ImageView view, Image image, boolean isScrolling) {
            view.setVisibility(View.VISIBLE);
            float scale;
            if(image.getWidth() > 0 && image.getHeight() > 0){
                scale = image.getWidth() * 1.0f / image.getHeight();
            } else{
                scale = DEFAULT_SCALE_UP;
            }
            if(isScrolling){
                view.setImageResource(placeholder.getPlaceholderResId());
            } else{
                ImageLoader.clear(view);
                if(scale < MIN_NORMAL_SCALE || scale > MAX_NORMAL_SCALE){
                    String cropUrl = ImageUrls.cropUrl(image.getUrl(), commentImageSize, commentImageSize);
                    ImageLoader.with(activity).displayWithCdnFallback(image.getUrl(), cropUrl, view, placeholder);
                } else{
                    ImageLoader.with(activity).displaySized(image.getUrl(), view, commentImageSize, commentImageSize, placeholder);
                }
            }
        }

        /**
         * While scrolling, the avatar gets the default placeholder. Otherwise it is loaded at
         * avatarSize width.
         */
        private void loadAvatar(boolean isScrolling) {
            if(isScrolling){
                avatar.setImageResource(DEFAULT_OPTIONS.getPlaceholderResId());
            } else{
                imageLoader.displayAtWidth(comment.getUser().getAvatarUrl(), avatar, avatarSize, DEFAULT_OPTIONS);
            }
        }

        private void resizeGridImages() {
            for (int i = 0; i < gridImages.size(); i++) {
                gridImages.get(i).getLayoutParams().width = commentImageSize;
                gridImages.get(i).getLayoutParams().height = commentImageSize;
            }
        }

        private void hideGridImages() {
            for (int i = 0; i < gridImages.size(); i++) {
                gridImages.get(i).setVisibility(View.GONE);
            }
        }

        /**
         * Called once per inflated comment view. It caches the child views, registers the holder
         * as click and long-click listener on the root, the content text and the whole item, and
         * reads the related-course cover size.
         */
        public void findViews(View convertView) {
            this.rootView = convertView.findViewById(R.id.comment_item_root_view);
            this.titleLayout = convertView.findViewById(R.id.comment_list_item_title_layout);
            this.titleText = (TextView) convertView.findViewById(R.id.comment_list_item_title);
            this.avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
            this.verifyImage = (ImageView) convertView.findViewById(R.id.comment_verify_image);
            this.userName = (TextView) convertView.findViewById(R.id.comment_user);
            this.likeLayout = convertView.findViewById(R.id.comment_like_layout);
            this.postTime = (TextView) convertView.findViewById(R.id.comment_postTime);
            this.contentText = (TextView) convertView.findViewById(R.id.comment_content);
            this.oneImage = (ImageView) convertView.findViewById(R.id.comment_item_one_imageview);
            this.oneImageLayout = convertView.findViewById(R.id.comment_one_image_layout);
            this.nineGridLayout = (ViewGroup) convertView.findViewById(R.id.comment_item_nine_grid_layout);
            this.deleteButton = convertView.findViewById(R.id.comment_item_delete);
            this.sendCover = convertView.findViewById(R.id.comment_item_send_cover);
            this.sendingStatus = (TextView) convertView.findViewById(R.id.comment_item_sending_status);
            this.likeImage = (ImageView) convertView.findViewById(R.id.comment_like_imageview);

            this.relativeCourseLayout = convertView.findViewById(R.id.comment_item_relative_course_layout);
            this.relativeCourseCover = (ImageView) convertView.findViewById(R.id.comment_item_relative_course_cover);
            this.relativeCourseAuthor = (TextView) convertView.findViewById(R.id.comment_item_relative_course_author);
            this.relativeCourseTitle = (TextView) convertView.findViewById(R.id.comment_item_relative_course_title);
            this.relativeCourseDeleteTip = (TextView) convertView.findViewById(R.id.comment_item_relative_course_delete_tip);
            this.relativeCourseInfoLayout = convertView.findViewById(R.id.comment_item_relative_course_info_layout);

            // Cleared first so the list always holds exactly the nine cells of this view, in id
            // order.
            this.gridImages.clear();
            this.gridImages.add((ImageView) convertView.findViewById(R.id.comment_grid_image0));
            this.gridImages.add((ImageView) convertView.findViewById(R.id.comment_grid_image1));
            this.gridImages.add((ImageView) convertView.findViewById(R.id.comment_grid_image2));
            this.gridImages.add((ImageView) convertView.findViewById(R.id.comment_grid_image3));
            this.gridImages.add((ImageView) convertView.findViewById(R.id.comment_grid_image4));
            this.gridImages.add((ImageView) convertView.findViewById(R.id.comment_grid_image5));
            this.gridImages.add((ImageView) convertView.findViewById(R.id.comment_grid_image6));
            this.gridImages.add((ImageView) convertView.findViewById(R.id.comment_grid_image7));
            this.gridImages.add((ImageView) convertView.findViewById(R.id.comment_grid_image8));

            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
            rootView.setOnLongClickListener(this);
            this.contentText.setOnClickListener(this);

            relativeCoverWidth = activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_course_width);
            relativeCoverHeight = activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_course_height);
        }

        /**
         * Binds one hot comment into the recycled view. Only the first comment, at index 0, shows
         * the section title above it.
         */
        public void bindComment(int position) {
            this.position = position;
            this.comment = comments.get(this.position);
            if(this.position == 0){
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(activity.getString(R.string.course_detail_hot_comment));
            }else {
                titleLayout.setVisibility(View.GONE);
            }

            if (comment.getUser() != null) {
                imageLoader.displayAtWidth(comment.getUser().getAvatarUrl(), avatar, avatarSize, DEFAULT_OPTIONS);
                avatar.setOnClickListener(this);
                BaseUser.setVerifyView(verifyImage, comment.getUser().isProvider(), comment.getUser().getId(), R.drawable.icon_verify);
                userName.setText(comment.getUser().getName());
                userName.setOnClickListener(this);
            }
            deleteButton.setOnClickListener(this);
            // The delete button shows only when the logged-in user wrote the comment. onLongClick
            // applies the same check before it offers deletion.
            if (AccountManager.getInstance().isLoggedIn() && comment.getUser() != null && AccountManager.getInstance().getUserId().equals(comment.getUser().getId())) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            final BaseUser replyUser = comment.getReplyUser();
            // Reply comments are formatted with the reply-to string. Characters 0 to 2 get a
            // TouchableSpan that does nothing on click and only supplies the reply hint colour.
            // Characters 3 to 3 plus the reply user's name length get a HighlightClickSpan that
            // opens that user's page.
            if (replyUser != null) {
                SpannableStringBuilder ssb = Util.highLightLink(HighLightUtils.loadHighLight(HighLightUtils.replaceEmoji(String.format(activity.getString(R.string.comment_reply_to_user), replyUser.getName(), comment.getContent()))),contentText.getTextSize());
                int color = contentText.getResources().getColor(R.color.comment_reply_hint);
                ssb.setSpan(new TouchableSpan(color, color, contentText.getResources().getColor(R.color.white)) {
                    @Override
                    public void onClick(View widget) {
                        // do nothing
                    }
                }, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new HighlightClickSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PersonalPageActivity.start(view.getContext(), replyUser.getId(), 7,
                                courseDetail.getId());
                    }
                }), 3, 3 + replyUser.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(ssb);
                // 设置焦点拦截器
                contentText.setMovementMethod(SpanTouchHandler.getInstance());
            } else if (comment.getContent() != null && comment.getContent().length() != 0) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(Util.highLightLink(HighLightUtils.loadHighLight(HighLightUtils.replaceEmoji(comment.getContent())),contentText.getTextSize()));
            } else {
                contentText.setVisibility(View.GONE);
            }

            // A single image gets the sized single-image layout. Two or more images use the grid.
            // With no images, both layouts are hidden.
            if(comment.getImages() != null && comment.getImages().size() != 0) {
                if (comment.getImages().size() == 1) {
                    bindOneImage();
                } else {
                    bindNineGrid();
                }
            } else{
                nineGridLayout.setVisibility(View.GONE);
                oneImageLayout.setVisibility(View.GONE);
            }
            bindRelativeCourse();
            postTime.setText(TimeUtils2.formatTime(activity, comment.getPostTime()));
            // Rebinding never animates the like state; only toggleLike passes true.
            updateLikeState(comment, false);
            likeLayout.setOnClickListener(this);
            sendCover.setOnClickListener(this);
            rootView.setOnClickListener(this);
            contentText.setOnClickListener(this);
            sendCover.setVisibility(View.GONE);
            enableLikeViews();
        }


        /**
         * With animation, liking plays the entry animation and swaps in the liked icon when the
         * animation starts, while unliking swaps the icon at once. The count goes through the
         * TextSwitcher: setText animates the change, and setCurrentText replaces the text without
         * animating, which is what rebinding needs.
         */
        private void updateLikeState(final CommentEntity comment, boolean showAnimation) {
            if(showAnimation){
                if(comment.isApplauded()){
                    AnimatorUtils.playEntryAnimation(likeImage, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (comment.isApplauded()) {
                                likeImage.setImageResource(R.drawable.comment_like);
                            }
                        }
                    });
                }else {
                    likeImage.setImageResource(R.drawable.comment_dislike_selector);
                }
            }else{
                likeImage.setImageResource(comment.isApplauded() ? R.drawable.comment_like : R.drawable.comment_dislike_selector);
            }
            TextSwitcher likeNumSwitcher = (TextSwitcher) likeLayout.findViewById(R.id.comment_like_num);
            //设置对齐icon端
            String preffix = "  ";
            String currText = preffix + FileSizeUtil.formatCount(likeLayout.getContext(), comment.getLikeNum());
            if (showAnimation) {
                likeNumSwitcher.setText(currText);
            } else {
                likeNumSwitcher.setCurrentText(currText);
            }
        }

        private void enableLikeViews() {
            likeLayout.setEnabled(true);
            likeImage.setEnabled(true);
        }

        /**
         * Asks the user to log in if needed. Otherwise it opens the comment editor as a reply to
         * this comment, passing the course id, position, author and comment id.
         */
        private void openCommentEditor() {
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start((Context) activity);
            } else {
                CommentActivity.startWithCommentId(activity, courseDetail.getId(), 2, position, comment.getUser().getName(), comment.getUser().getId(), comment.getId());
            }
        }

        /**
         * Opens the author's personal page, passing this comment's index and the course id.
         */
        private void openUserPage() {
            BaseUser user = comment.getUser();
            PersonalPageActivity.start(activity, user.getId(), 7, position, courseDetail.getId());
        }

        /**
         * Updates optimistically: the state and count change and animate first, and then the
         * request is sent. On error the change is undone without animation, unless the activity is
         * gone, and error code 1408 shows the operation-failed tip. Unliking never lets the count
         * go below zero, so a count of 0 stays 0.
         */
        private void toggleLike() {
            if (NetworkUtil.checkNetworkAndShowToast(activity)) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    String token = AccountManager.getInstance().getToken();
                    String userId = AccountManager.getInstance().getUserId();
                    // An applauded comment goes through likeCommentSigned, and one that is not
                    // applauded goes through likeComment. Each error path restores the previous
                    // state.
                    if (comment.isApplauded()) {
                        comment.setApplauded(false);
                        comment.setLikeNum(comment.getLikeNum() > 0 ? comment.getLikeNum() - 1 : 0);
                        updateLikeState(comment, true);
                        CommentApi.getInstance().likeCommentSigned(token, userId, comment.getId(), new BaseApi.ApiCallback<String>() {
                            @Override
                            public void onSuccess(String response, Object tag) {

                            }

                            @Override
                            public void onError(Exception e, Object tag) {
                                e.printStackTrace();
                                // The callback may arrive after the screen has been destroyed.
                                // Returning early keeps it from updating views or showing toasts
                                // for a dead activity.
                                if(activity == null || ((BaseActivity)activity).hasDestroyed()){
                                    return;
                                }
                                comment.setApplauded(true);
                                comment.setLikeNum(comment.getLikeNum() + 1);
                                updateLikeState(comment, false);
                                if(BaseApi.getErrorCode(e) == 1408){
                                    ToastUtil.showLongToast(activity, R.string.course_operaton_failed_tips);
                                }
                            }
                        }, null);
                    } else {
                        comment.setApplauded(true);
                        comment.setLikeNum(comment.getLikeNum() + 1);
                        updateLikeState(comment, true);
                        CommentApi.getInstance().likeComment(token, userId, comment.getId(), new BaseApi.ApiCallback<String>() {
                            @Override
                            public void onSuccess(String response, Object tag) {

                            }

                            @Override
                            public void onError(Exception e, Object tag) {
                                e.printStackTrace();
                                if(activity == null || ((BaseActivity)activity).hasDestroyed()){
                                    return;
                                }
                                //取消赞失败状态
                                comment.setApplauded(false);
                                comment.setLikeNum(comment.getLikeNum() > 0 ? comment.getLikeNum() - 1 : 0);
                                updateLikeState(comment, false);
                                if(BaseApi.getErrorCode(e) == 1408){
                                    ToastUtil.showLongToast(activity, R.string.course_operaton_failed_tips);
                                }
                            }
                        }, null);
                    }

                } else {
                    LoginActivity.start(contentText.getContext());
                }
            }
        }


        /**
         * Shows a confirm dialog. On confirm, it shows the progress dialog and calls
         * likeCommentIfOnline, passing the comment id as the request tag. On success, that id
         * comes back as the tag: matching entries are removed from comments, the list refreshes,
         * and a ChangeRecord DELETE event is posted for the course. A tag that is not a String
         * stops after the progress dialog is dismissed.
         */
        private void confirmDelete() {
            deleteDialog = new ConfirmDialog2.ConfirmDialogBuilder(activity)
                    .setTitle(R.string.dialog_delete_title)
                    .setMessage(R.string.comment_confirm_delete)
                    .setNegativeButton(R.string.dialog_cancel)
                    .setPositiveButton(R.string.dialog_confirm)
                    .setListener(new ConfirmDialog2.ConfirmDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            showDeletingDialog();
                            String token = AccountManager.getInstance().getToken();
                            String userId = AccountManager.getInstance().getUserId();
                            CommentApi.getInstance().likeCommentIfOnline(token, userId, comment.getId(), new BaseApi.ApiCallback<String>() {
                                @Override
                                public void onSuccess(String response, Object tag) {
                                    dismissDeletingDialog();
                                    String commentId = null;
                                    if(tag instanceof String){
                                        commentId = (String) tag;
                                    }
                                    if(commentId == null){
                                        return;
                                    }
                                    ToastUtil.showToast(activity, R.string.comment_deleted);
                                    if(comments != null){
                                        for(int i = 0; i < comments.size(); i++){
                                            if(comments.get(i).getId().equals(commentId)){
                                                comments.remove(i);
                                            }
                                        }
                                    }
                                    notifyDataSetChanged();
                                    EventBus.getDefault().post(new ChangeRecord(courseDetail.getId(), ChangeRecord.ChangeAction.DELETE));
                                }

                                @Override
                                public void onError(Exception e, Object tag) {
                                    if(activity == null || ((BaseActivity)activity).hasDestroyed()){
                                        return;
                                    }
                                    e.printStackTrace();
                                    dismissDeletingDialog();
                                    // Error code 1408 gets the shared operation-failed tip. Every
                                    // other error shows the delete-failed message.
                                    if(BaseApi.getErrorCode(e) == 1408){
                                        ToastUtil.showLongToast(activity, R.string.course_operaton_failed_tips);
                                    } else{
                                        ToastUtil.showLongToast(activity, R.string.comment_delete_fail);
                                    }
                                }
                            },comment.getId());
                        }
                    }).build();
            deleteDialog.show();
        }

        private void showDeletingDialog() {
            if(progressDialog == null){
                progressDialog = new LoadingDialog2(activity, null, R.string.deleting, true, false, null);
            }
            progressDialog.show();
        }

        private void dismissDeletingDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Covers for the comment's first related course. A hidden course shows the deleted
         * background. Cover type 0 loads the image URL, and any other type loads the video image
         * URL, both at the cached cover size.
         */
        private void loadRelativeCourseCover(boolean isScrolling){
            if(isScrolling){
                relativeCourseCover.setImageResource(R.drawable.loading_picture);
            } else{
                if(comment.getCourses() == null || comment.getCourses().size() == 0){
                    return;
                }
                final Course course = comment.getCourses().get(0);
                if(!course.isVisible()){
                    relativeCourseCover.setImageResource(R.drawable.comment_course_deleted_bg);
                } else{
                    if (course.getCover().getType() == 0) {
                        imageLoader.displaySized(course.getCover().getImgUrl(),
                                relativeCourseCover, relativeCoverWidth, relativeCoverHeight, placeholder);
                    } else {
                        imageLoader.displaySized(course.getCover().getVideoImgUrl(),
                                relativeCourseCover, relativeCoverWidth, relativeCoverHeight, placeholder);
                    }
                }
            }
        }

        /**
         * Only the first course attached to the comment is shown. Without courses the block is
         * hidden. For a hidden course, the tip replaces the title and author, and taps are
         * ignored.
         */
        private void bindRelativeCourse() {
            if(comment.getCourses() == null || comment.getCourses().size() == 0){
                relativeCourseLayout.setVisibility(View.GONE);
                return;
            }

            relativeCourseLayout.setVisibility(View.VISIBLE);

            final Course course = comment.getCourses().get(0);

            if(!course.isVisible()){
                relativeCourseDeleteTip.setVisibility(View.VISIBLE);
                relativeCourseInfoLayout.setVisibility(View.GONE);
            }else{
                relativeCourseDeleteTip.setVisibility(View.GONE);
                relativeCourseInfoLayout.setVisibility(View.VISIBLE);
                relativeCourseTitle.setText(course.getTitle());
                relativeCourseAuthor.setText(course.getAuthor().getName());
            }

            if (!course.isVisible()) {
                // The view is cleared through ImageLoader before the deleted background is set on
                // it.
                ImageLoader.clear(relativeCourseCover);
                relativeCourseCover.setImageResource(R.drawable.comment_course_deleted_bg);
            } else {
                loadRelativeCourseCover(isScrolling());
            }

            relativeCourseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!course.isVisible()){
                        return;
                    }
                    // Opens the related course with this course id and the comment index as extra
                    // arguments.
                    CourseDetailActivity.launch(v.getContext(), course.getId(), 23, courseDetail.getId(), position, 0);
                }
            });
        }

        /**
         * First dismisses and clears any adapter dialog, then routes the click by view: the delete
         * button confirms deletion, the avatar or name opens the user page, the like area toggles
         * the like, and the root or content text opens the reply editor.
         */
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (v.getId() == R.id.comment_item_delete) {
                confirmDelete();
            } else if (v == avatar || v == userName) {
                openUserPage();
            } else if (v == likeLayout) {
                toggleLike();
            } else if (v == rootView || v == contentText || v.getId() == R.id.comment_content) {
                openCommentEditor();
            }
        }

        /**
         * Always returns true, so a long press is consumed even when the user may not delete the
         * comment.
         */
        @Override
        public boolean onLongClick(View v) {
            if (AccountManager.getInstance().isLoggedIn() && comment.getUser() != null && AccountManager.getInstance().getUserId().equals(comment.getUser().getId())) {
                confirmDelete();
            }
            return true;
        }
    }


    /**
     * Comments start after the content and ad rows. For example, 5 content rows plus an ad row
     * make list position 6 comment 0.
     */
    private View getCommentView(int position,View convertView,ViewGroup parent){
        CommentViewHolder holder = null;
        if(convertView == null){
            holder = new CommentViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item,parent,false);
            holder.findViews(convertView);
            convertView.setTag(holder);
        }else{
            holder = (CommentViewHolder) convertView.getTag();
        }
        holder.bindComment(position - getContentCount() - getAdsCount());
        return  convertView;
    }



    private final class ShowAllCommentHolder implements View.OnClickListener {
        private TextView showAllText;

        public void bindText() {
            // The count shown is courseDetail.getCommentNum(), the course's total, not the number
            // of hot comments loaded.
            showAllText.setText(String.format(activity.getString(R.string.comment_all_comments), courseDetail.getCommentNum()));
        }

        public void findViews(View convertView) {
            showAllText = (TextView) convertView.findViewById(R.id.course_detail_comment_show_all_comment_text);
            showAllText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.course_detail_comment_show_all_comment_text) {
                CommentActivity.startWithUserSource(activity, courseDetail.getId(), null, 2, -1);
            }
        }
    }


    private View getShowAllCommentView(int position, View convertView, ViewGroup parent) {
        ShowAllCommentHolder holder = null;
        if(convertView == null){
            holder = new ShowAllCommentHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.course_detail_show_all_comment_layout,parent,false);
            holder.findViews(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ShowAllCommentHolder) convertView.getTag();
        }
        holder.bindText();

        return convertView;
    }


    /**
     * Video rows reuse ImageViewHolder without tag markers. The cover always fills imageWidth at
     * 16:9; for example, width 1000 gives a height of 562.
     */
    private View getVideoView(final int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = null;
        if(convertView == null){
            holder = new ImageViewHolder();
            convertView= LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.course_detail_list_item_video, parent, false);
            holder.purchaseLayout = convertView.findViewById(R.id.course_detail_purchase_to_watch_layout);
            holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.course_detail_image_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.course_detail_list_item_image);
            holder.flagImage = (ImageView) convertView.findViewById(R.id.course_detail_flag_image);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        VideoItem video;
        if(isDownloadedCourse()){
            video = downloadedCourse.getContent().get(position).toVideoItem();
        }else{
            video = courseDetail.getContent().get(position).toVideoItem();
        }

        int width = imageWidth;
        int height = (int) (width / DEFAULT_SCALE_UP);

        ViewGroup.LayoutParams params = holder.imageContainer.getLayoutParams();
        params.height = height;
        holder.imageContainer.setLayoutParams(params);

        // Clears the recycled image through ImageLoader before requesting the new cover.
        // Downloaded videos use the local small cover, and online ones are sized to the row.
        ImageLoader.clear(holder.image);
        if(isDownloadedCourse()){
            imageLoader.display(video.getCoverSmallPath(), holder.image, placeholder);
        }else{
            imageLoader.displaySized(video.getCoverPath(), holder.image, width, height, placeholder);
        }

        // The purchase overlay shows only for online videos that are not purchased, not a preview,
        // and belong to a course with a price above zero. This matches playVideo, which sends
        // exactly those taps to login or payment.
        if(isDownloadedCourse()){
            holder.purchaseLayout.setVisibility(View.GONE);
        } else{
            if(courseDetail.isPurchased() || video.isPreview()){
                holder.purchaseLayout.setVisibility(View.GONE);
            } else{
                if(courseDetail.getPrice() > 0){
                    holder.purchaseLayout.setVisibility(View.VISIBLE);
                } else{
                    holder.purchaseLayout.setVisibility(View.GONE);
                }
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(position);
            }
        });

        return convertView;
    }

    /**
     * Downloaded videos play at once. Online videos play when the course is purchased, free, or
     * the video is a preview; any other case leads to login or payment. Playback first checks the
     * network, and on mobile data without the mobile-data setting it asks for confirmation before
     * starting the player.
     */
    private void playVideo(final int position) {
        VideoItem video;
        if(isDownloadedCourse()){
            video = downloadedCourse.getContent().get(position).toVideoItem();
        }else{
            video = courseDetail.getContent().get(position).toVideoItem();
        }

        if (isDownloadedCourse()) {
            PlayerActivity.start(activity, video);
            return;
        }

        if(courseDetail.isPurchased() || courseDetail.getPrice() == 0 || video.isPreview()){
            if (!NetworkUtil.checkNetworkAndShowToast(activity)) {
                return;
            }
            if (NetworkUtil.getNetworkType(activity) == ConnectivityManager.TYPE_MOBILE
                    && !SettingsStore.isUserMobileData(activity)) {
                new ConfirmDialog2.ConfirmDialogBuilder(activity)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.use_mobile_data_watch_video)
                        .setNegativeButton(R.string.dialog_cancel)
                        .setPositiveButton(R.string.dialog_confirm)
                        .setListener(new ConfirmDialog2.ConfirmDialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                PlayerActivity.start(activity, courseDetail.getContent().get(position).toVideoItem());
                            }
                        }).build().show();
            } else{
                PlayerActivity.start(activity, video);
            }
        }else{
            if(!AccountManager.getInstance().isLoggedIn()){
                LoginActivity.start((Context) activity);
            }else{
                PayActivity.start(activity, courseDetail);
            }
        }

    }


    /**
     * Only the first call inflates and fills the ad view, destroying any older media view first.
     * Later calls just record the position and return the same view. Without a NativeAd at that
     * moment, the container is left empty.
     */
    private View getAdsView(int k, View convertView, ViewGroup parent) {
        position = k;
        if (null == adsView) {
            adsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_detail_item_ads, parent, false);

            adsTitle = (TextView) adsView.findViewById(R.id.course_detail_ads_title);
            adsContainer = (RelativeLayout) adsView.findViewById(R.id.course_detail_ads_container);

            if (null != mediaView) {
                mediaView.destroy();
            }
            adsContainer.removeAllViews();
            if (null != nativeAd) {
                adsTitle.setText(nativeAd.getAdTitle());
                mediaView = new NativeAd.MediaView(adsContainer.getContext());
                mediaView.setNativeAd(nativeAd);
                adsContainer.addView(mediaView);

                // Video ads call unregisterView and then register only the title with
                // registerViewForInteraction. Other ads register both the title and the media
                // view.
                if (nativeAd.hasVideoContent()) {
                    nativeAd.unregisterView();
                    nativeAd.registerViewForInteraction(adsContainer, Arrays.asList(new View[]{adsTitle}));
                } else {
                    nativeAd.registerViewForInteraction(adsContainer, Arrays.asList(new View[]{adsTitle, mediaView}));
                }
            }
        }
        return adsView;
    }


    /**
     * getRelativeCommodityCount is at most 1, so this single shared view is the only commodity
     * row.
     */
    private View getCommodityView(int i, View convertView, ViewGroup parent) {
        return relativeCommodityView;
    }


    /**
     * The order matters: screenWidth and imageWidth must exist before initRelativeCommodities and
     * initCommentLayout use them, and setup assigns the course before this runs, because
     * checkImageTags reads its content.
     */
    private void initViews() {
        imageLoader = ImageLoader.with(activity);
        screenWidth = ScreenUtils2.getScreenWidth((Context) activity);
        // Row width for images and videos. For example, a 1080-pixel screen with 30-pixel side
        // margins gives 1020.
        imageWidth = ScreenUtils2.getScreenWidth((Context) activity) - activity.getResources().getDimensionPixelSize(R.dimen.edit_item_left_right_margin) * 2;

        htmlTagHandler = new HtmlTagHandler(activity);
        relativeCourseWidth = activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_course_width);
        relativeCourseHeight = activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_course_height);
        initRelativeCommodities();
        initCommentLayout();
        initTagOffsets();
    }

    private void setup(Activity activity, CourseDetail courseDetail){
        this.activity = activity;
        this.courseDetail = courseDetail;
        initViews();
    }

    private void setup(Activity activity, DownloadedCourse downloadedCourse){
        this.activity = activity;
        this.downloadedCourse = downloadedCourse;
        initViews();
    }

    /**
     * Example: with screenWidth 1080, the four subtracted margins summing to 200 and a grid gap of
     * 10, each cell is (1080 - 200 - 20) / 3 = 286 pixels.
     */
    private void initCommentLayout() {
        avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
        // side length of one image in the comment grid, three per row
        commentImageSize = (screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.course_detail_text_item_margin)
                - activity.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size)
                - activity.getResources().getDimensionPixelSize(R.dimen.course_detail_item_margin_left)
                - activity.getResources().getDimensionPixelSize(R.dimen.comment_item_layout_margin_bottom)
                - activity.getResources().getDimensionPixelSize(R.dimen.comment_item_grid_image_margin) * 2)/3;
    }

    /**
     * X and Y use the same offset. checkImageTags runs here so that hasTags is known before the
     * first image row is built.
     */
    private void initTagOffsets(){
        tagOffsetX = activity.getResources().getDimensionPixelSize(R.dimen.course_image_tag_dot_white_width) / 2
                + activity.getResources().getDimensionPixelSize(R.dimen.course_image_tag_dot_white_margin);
        tagOffsetY = tagOffsetX;

        checkImageTags();

    }

    /**
     * Stops at the first image with a non-empty tag list. Nothing here sets hasTags back to false.
     */
    private void checkImageTags(){
        List<MediaItem> mediaItemList;
        if(isDownloadedCourse()){
            mediaItemList = downloadedCourse.getContent();
        }else{
            mediaItemList = courseDetail.getContent();
        }

        for(MediaItem mediaItem : mediaItemList){
            if(mediaItem.isImage() && mediaItem.toImageItem().getTags() != null
                    && mediaItem.toImageItem().getTags().size() > 0){
                hasTags = true;
                break;
            }
        }
    }

    /**
     * Inflated without a parent, because the view is handed to the list as a finished row. The
     * list height is the width left after the two margins divided by 2.2, plus a bottom strip; for
     * example, (1080 - 60) / 2.2 = 463, plus 100 gives 563. A downloaded course gets an adapter
     * without data, and setCourseDetail fills it later.
     */
    private void initRelativeCommodities(){
        relativeCommodityView = LayoutInflater.from(activity)
                .inflate(R.layout.course_detail_relative_commodity_layout, null, false);
        relativeCoursesList = (RecyclerView) relativeCommodityView.findViewById(R.id.relative_courses_listview);
        relativeCoursesList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        int height = (int)((screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.course_detail_item_margin_left)
                - activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_commodity_margin)) / 2.2f)
                + activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_commodity_bottom_height);
        relativeCoursesList.getLayoutParams().height = height;

        if(courseDetail != null){
            relativeAdapter = new RelativeCommodityAdapter(activity, courseDetail.getId(), courseDetail.getRelativeCommodities());
        }else{
            relativeAdapter = new RelativeCommodityAdapter(activity);
        }

        relativeCoursesList.setAdapter(relativeAdapter);
    }


    /**
     * Binds one related course from courseDetail.getRelativeCourses(). Only index 0 shows the
     * section title. Cover type 1 loads the video image, and any other type loads the still image.
     */
    private final class RelativeCourseHolder implements View.OnClickListener {
        private View rootView;
        private View titleLayout;
        private ImageView cover;
        private TextView title;
        private TextView author;
        private int position;

        public void bind(int k) {
            position = k;

            if(position == 0){
                titleLayout.setVisibility(View.VISIBLE);
            }else{
                titleLayout.setVisibility(View.GONE);
            }

            Course course = courseDetail.getRelativeCourses().get(position);
            title.setText(course.getTitle());
            author.setText(course.getAuthor().getName());
            Cover courseCover = course.getCover();
            if (courseCover.getType() == 1) {
                imageLoader.displaySized(courseCover.getVideoImgUrl(), cover, relativeCourseWidth, relativeCourseHeight, placeholder);
            } else {
                imageLoader.displaySized(courseCover.getImgUrl(), cover, relativeCourseWidth, relativeCourseHeight, placeholder);
            }

            rootView.setOnClickListener(this);
        }

        public void findViews(View convertView) {
            rootView = convertView.findViewById(R.id.course_detail_relative_course_layout_root);
            titleLayout = convertView.findViewById(R.id.course_detail_relative_course_item_title_layout);
            cover = (ImageView) convertView.findViewById(R.id.cover);
            title = (TextView) convertView.findViewById(R.id.title);
            author = (TextView) convertView.findViewById(R.id.author);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.course_detail_relative_course_layout_root) {
                String id = courseDetail.getRelativeCourses().get(position).getId();
                // Opens the related course, passing the current course id and this course's index
                // among the related courses.
                CourseDetailActivity.launch(activity, id, 4, courseDetail.getId(), position);
            }
        }
    }


    /**
     * Related courses come after every other section. For example, with 5 content rows, 1 ad, 3
     * comments, the show-all row and the commodity row, list position 11 is course 0.
     */
    private View getRelativeCourseView(int position, View convertView, ViewGroup parent) {
        RelativeCourseHolder holder;
        if(convertView == null){
            holder = new RelativeCourseHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.course_detail_relative_course_item_layout, parent, false);
            holder.findViews(convertView);
            convertView.setTag(holder);
        }else{
            holder = (RelativeCourseHolder) convertView.getTag();
        }

        holder.bind(position - getContentCount() - getAdsCount() - getCommentCount() - getCommentSectionCount() - getRelativeCommodityCount());
        return convertView;
    }

    /**
     * Replaces an HTML URLSpan with a ClickableSpan over the same range and flags. On click, it
     * reads the link's host, its id parameter and its welsadexItemId parameter, and reports a
     * commodity click only when both the host and id are present, sending the clicked text along.
     */
    protected void replaceUrlSpan(final SpannableStringBuilder ssb, final URLSpan span) {
        final int start = ssb.getSpanStart(span);
        final int end = ssb.getSpanEnd(span);
        final int flags = ssb.getSpanFlags(span);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String placeHolderText = ssb.subSequence(start, end).toString();
                Uri url = Uri.parse(span.getURL());
                String authority = url.getHost();
                String refnoId = url.getQueryParameter("id");
                String itemId = url.getQueryParameter("welsadexItemId");
                if(authority != null && refnoId != null){
                    String courseId = null;
                    if(courseDetail != null){
                        courseId = courseDetail.getId();
                    }else if(downloadedCourse != null){
                        courseId = downloadedCourse.getId();
                    }
                    CommodityClickApi.getInstance().reportCommodityClick(itemId, refnoId, null,
                            5, -1, courseId, placeHolderText, null, "CourseDetailAdapter");
                    // Hosts containing the first pattern open through CommodityHelper with mode 0,
                    // and hosts containing the second with mode 1. Other hosts, and links without
                    // an id, open in the web view activity.
                    if(authority.contains("item.taobao")){
                        CommodityHelper.openCommodity(activity, itemId, refnoId, 0, span.getURL(), 5);
                    }else if(authority.contains("detail.tmall")){
                        CommodityHelper.openCommodity(activity, itemId, refnoId, 1, span.getURL(), 5);
                    }else{
                        CommonWebViewActivity.start(activity, span.getURL());
                    }
                }else{
                    CommonWebViewActivity.start(activity, span.getURL());
                }
            }
        };
        // The new span is added before the old one is removed, using the start, end and flags read
        // above, so it covers exactly the range the URLSpan covered.
        ssb.setSpan(clickableSpan, start, end, flags);
        ssb.removeSpan(span);
    }

    /**
     * Called when scrolling stops. It loads the real pictures that bind skipped while scrolling.
     * Image rows recompute the same scale and height as bind, and comment rows call refresh.
     */
    @Override
    protected void onScrollIdle(AbsListView listView, View convertView, int position) {
        if (getItemViewType(position) == VIEW_TYPE_IMAGE) {
            ImageViewHolder holder = (ImageViewHolder) convertView.getTag();
            ImageItem imageItem = getImageItem(position);
            float scale;
            int width = imageWidth;
            int height;
            if (imageItem.getUsedWidth() > 0 && imageItem.getUsedHeight() > 0) {
                scale = imageItem.getUsedWidth() * 1.0f / imageItem.getUsedHeight();
                if(scale < MIN_NORMAL_SCALE || scale > MAX_NORMAL_SCALE){
                    height = (int) (width / DEFAULT_SCALE_UP);
                }else{
                    height = (int) (width / scale);
                }
            } else {
                scale = DEFAULT_SCALE_UP;
                height = (int) (width / scale);
            }
            holder.loadImage(imageItem, scale, height, false);
        } else if(getItemViewType(position) == VIEW_TYPE_COMMENT){
            CommentViewHolder holder = (CommentViewHolder) convertView.getTag();
            holder.refresh();
        }
    }

    /**
     * Parses the HTML with the custom tag handler, then swaps every URLSpan for a clickable span
     * before the text is set.
     */
    protected void setHtmlText(final TextView tv, String html) {
        Spanned spanned = Html.fromHtml(html, null, htmlTagHandler);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        URLSpan[] urlSpans = ssb.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            replaceUrlSpan(ssb, span);
        }
        tv.setText(ssb);
    }

    /**
     * Updates the nested commodity adapter and rechecks tags for the new content. It does not call
     * notifyDataSetChanged.
     */
    public void setCourseDetail(CourseDetail courseDetail){
        this.courseDetail = courseDetail;
        if(relativeAdapter != null && this.courseDetail != null){
            relativeAdapter.setSource(this.courseDetail.getId());
            relativeAdapter.setCommodities(this.courseDetail.getRelativeCommodities());
        }
        checkImageTags();
    }


    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Stores the caller's list reference, so the removals made by confirmDelete also change the
     * caller's list.
     */
    public void setComments(List<CommentEntity> comments){
        this.comments = comments;
    }

    /**
     * Dropping nativeAd makes getAdsCount return 0, so the ad row disappears after the next
     * notifyDataSetChanged.
     */
    public void destroyAd() {
        if (null != mediaView) {
            mediaView.destroy();
        }
        nativeAd = null;
    }

    public int getPosition() {
        return position;
    }

    public NativeAd.MediaView getMediaView() {
        return mediaView;
    }

    /**
     * Sum of all section sizes, in the same order that getItemViewType walks through them.
     */
    @Override
    public int getCount() {
        return getContentCount() + getAdsCount() + getRelativeCommodityCount() + getRelativeCourseCount() +
                getCommentCount() + getCommentSectionCount();
    }

    /**
     * The list needs no real item objects, so the position itself serves as both item and id.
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
     * Walks the sections in list order: content, ad, comments, show-all, commodity, related
     * courses. Each test checks that the section is non-empty and that the position falls inside
     * its range. For example, with 5 content rows, 1 ad and 3 comments, position 5 is the ad and
     * positions 6 to 8 are comments. A position past every section yields -1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        int contentCount = getContentCount();
        int adCount = getAdsCount();
        int commentCount = getCommentCount();
        int commentSectionCount = getCommentSectionCount();
        int commodityCount = getRelativeCommodityCount();
        int relativeCourseCount = getRelativeCourseCount();

        if(contentCount != 0 && position < contentCount){
            MediaItem mediaItem;
            if(isDownloadedCourse()) {
                mediaItem = downloadedCourse.getContent().get(position);
            }else{
                mediaItem = courseDetail.getContent().get(position);
            }
            if(mediaItem.isText()){
                type = VIEW_TYPE_TEXT;
            }else {
                if(mediaItem.isVideo()){
                    type = VIEW_TYPE_VIDEO;
                }else {
                    type = VIEW_TYPE_IMAGE;
                }
            }
        }else if(adCount != 0 && position >= contentCount && position < contentCount + adCount){
            type = VIEW_TYPE_ADS;
        }else if(commentCount != 0 && position >= contentCount + adCount
                && position < contentCount + adCount + commentCount){
            type = VIEW_TYPE_COMMENT;
        }else if(commentSectionCount != 0 && position >= contentCount + adCount + commentCount
                && position < contentCount + adCount + commentCount + commentSectionCount){
            type = VIEW_TYPE_SHOW_ALL_COMMENT;
        }else if(commodityCount != 0 && position >= contentCount + adCount + commentCount + commentSectionCount
                && position < contentCount + adCount + commentCount + commentSectionCount + commodityCount){
            type = VIEW_TYPE_RELATIVE_COMMODITY;
        }else if(relativeCourseCount != 0 && position >= contentCount + adCount + commentCount + commentSectionCount + commodityCount
                && position < contentCount + adCount + commentCount + commentSectionCount + commodityCount + relativeCourseCount){
            type = VIEW_TYPE_RELATIVE_COURSE;
        }
        return type;
    }

    /**
     * Returns 1 whenever any commodity exists, because all commodities share one horizontal list
     * row.
     */
    private int getRelativeCommodityCount(){
        return (courseDetail == null || courseDetail.getRelativeCommodities() == null
                || courseDetail.getRelativeCommodities().size() == 0) ? 0 : 1;
    }

    private int getRelativeCourseCount(){
        return courseDetail == null || courseDetail.getRelativeCourses() == null
                ? 0 : courseDetail.getRelativeCourses().size();
    }

    private int getContentCount() {
        int contentCount = 0;
        if(isDownloadedCourse()){
            if(downloadedCourse != null && downloadedCourse.getContent() != null){
                contentCount = downloadedCourse.getContent().size();
            }
        } else if(courseDetail.getContent() != null){
            contentCount = courseDetail.getContent().size();
        }
        return contentCount;
    }

    /**
     * Only online courses with isShowAdv() set and a NativeAd supplied get the single ad row.
     */
    private int getAdsCount() {
        return courseDetail == null || !courseDetail.isShowAdv() || nativeAd == null ? 0 : 1;
    }

    private int getCommentCount() {
        return courseDetail == null || comments == null ? 0 : comments.size();
    }

    /**
     * The show-all row exists exactly when at least one hot comment is loaded.
     */
    private int getCommentSectionCount() {
        return courseDetail == null || comments == null || comments.size() == 0 ? 0 : 1;
    }

    private boolean isDownloadedCourse(){
        return downloadedCourse != null;
    }

    /**
     * Dispatches by row type. For type -1, the convertView passed in is returned unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if(viewType == VIEW_TYPE_TEXT){
            convertView = getTextItemView(position, convertView, parent);
        } else if(viewType == VIEW_TYPE_IMAGE){
            convertView = getImageView(position, convertView, parent);
        } else if(viewType == VIEW_TYPE_VIDEO){
            convertView = getVideoView(position, convertView, parent);
        } else if(viewType == VIEW_TYPE_ADS){
            convertView = getAdsView(position, convertView, parent);
        } else if(viewType == VIEW_TYPE_RELATIVE_COMMODITY){
            convertView = getCommodityView(position, convertView, parent);
        } else if(viewType == VIEW_TYPE_RELATIVE_COURSE){
            convertView = getRelativeCourseView(position, convertView, parent);
        } else if(viewType == VIEW_TYPE_COMMENT){
            convertView = getCommentView(position, convertView, parent);
        } else if(viewType == VIEW_TYPE_SHOW_ALL_COMMENT){
            convertView = getShowAllCommentView(position, convertView, parent);
        }

        return convertView;
    }


    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * Image rows get tag markers created lazily, up to MARK_CHILD_COUNT per holder. A new holder
     * gets one marker per tag, and a recycled holder grows when its new image has more tags than
     * it holds.
     */
    private View getImageView(final int position, View convertView, ViewGroup parent) {

        ImageItem imageItem = getImageItem(position);
        ImageViewHolder holder;
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = LayoutInflater.from(activity).
                    inflate(R.layout.course_detail_list_item_image, parent, false);
            holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.course_detail_image_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.course_detail_list_item_image);
            holder.flagImage = (ImageView) convertView.findViewById(R.id.course_detail_flag_image);

            holder.tagViews = new ArrayList<>();

            if(hasTags && imageItem.getTags() != null){
                int tagNum;
                for(tagNum = 0; tagNum < imageItem.getTags().size() && tagNum < MARK_CHILD_COUNT; tagNum++){
                    TagMarkView tagMarkView = new TagMarkView(activity);
                    holder.imageContainer.addView(tagMarkView);
                    tagMarkView.setVisibility(View.GONE);
                    holder.tagViews.add(tagMarkView);
                }
            }

            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
            // Example: a recycled holder with 3 markers and an image with 7 tags gains 4 markers.
            // With 15 tags and 8 markers, the loop stops once the holder reaches 10.
            if(hasTags && imageItem.getTags() != null && holder.tagViews.size() < imageItem.getTags().size()){
                int tagNum;
                int child = imageItem.getTags().size() - holder.tagViews.size();
                for(tagNum = 0; tagNum < child && holder.tagViews.size() < MARK_CHILD_COUNT; tagNum++){
                    TagMarkView tagMarkView = new TagMarkView(activity);
                    holder.imageContainer.addView(tagMarkView);
                    tagMarkView.setVisibility(View.GONE);
                    holder.tagViews.add(tagMarkView);
                }
            }
        }

        holder.bind(position);
        return convertView;
    }


    /**
     * Opens the preview at the tapped item. Text items are left out of the list, and the course
     * cover is put in front of it, which shifts the index by one. For example, content [text,
     * image, preview video, image] with a tap at position 3 gives index 2 before the cover is
     * added and 3 after.
     */
    private void previewMedia(int position) {
        if(isDownloadedCourse()){
            ArrayList<MediaItem> previewList = new ArrayList<>();
            int previewIndex = 0;
            for(int i = 0; i < downloadedCourse.getContent().size(); i++){
                MediaItem item = downloadedCourse.getContent().get(i);
                if(!item.isText()){
                    previewList.add(item);
                }
                if(i == position){
                    previewIndex = previewList.size() - 1;
                }
            }
            previewList.add(0, downloadedCourse.getCover());
            MediaPreviewActivity.startDownloadedPreview(activity, previewList, null, previewIndex + 1, false, 1, true);
        } else{
            ArrayList<MediaItem> previewList = new ArrayList<>();
            int previewIndex = 0;
            for(int i = 0; i < courseDetail.getContent().size(); i++){
                MediaItem item = courseDetail.getContent().get(i);
                // Online videos that are not previews are left out, so the preview only shows
                // media the viewer may watch.
                if(item.isVideo() && !item.toVideoItem().isPreview()){
                    continue;
                }
                if(!item.isText()){
                    previewList.add(item);
                }
                if(i == position){
                    previewIndex = previewList.size() - 1;
                }
            }

            MediaItem coverItem;
            Cover cover = courseDetail.getCover();
            // Cover type 1 becomes a network VideoItem built from the cover's video fields. Any
            // other type becomes a network ImageItem with the cover image's id and size.
            if(cover.getType() == 1){
                coverItem = MediaItem.createItem(MediaItem.TYPE_VIDEO);
                VideoItem coverVideo = coverItem.toVideoItem();
                coverVideo.setIsUsedNet(true);
                coverVideo.setUsedId(cover.getVideoId());
                coverVideo.setCoverPath(cover.getVideoImgUrl());
                coverVideo.setIsCoverNet(true);
                coverVideo.setCoverId(cover.getVideoImgId());
                coverVideo.setCoverWidth(cover.getWidth());
                coverVideo.setCoverHeight(cover.getHeight());
            } else{
                coverItem = MediaItem.createItem(MediaItem.TYPE_IMAGE);
                ImageItem coverImage = coverItem.toImageItem();
                coverImage.setUsedPath(cover.getImgUrl());
                coverImage.setIsUsedNet(true);
                coverImage.setUsedId(cover.getImgId());
                coverImage.setUsedWidth(cover.getWidth());
                coverImage.setUsedHeight(cover.getHeight());
            }
            previewList.add(0, coverItem);

            MediaPreviewActivity.startPreview(activity, previewList, null, previewIndex + 1, false, 1);
        }
    }

    /**
     * Also refreshes the nested commodity adapter, because its RecyclerView does not follow the
     * outer list's updates.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (relativeAdapter != null) {
            relativeAdapter.notifyDataSetChanged();
        }
    }
}
