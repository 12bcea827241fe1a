/*
 * Feeds a ListView with three kinds of row, all built from one ListItem list. The first kind is a
 * numbered detail row for each commodity. The second is one optional row holding a horizontal
 * RecyclerView of related subjects. The third shows further commodities two at a time. setItems
 * rebuilds the list with detail rows and then the subject row, and records where the paired rows
 * will begin; appendCommodityPairs then adds paired rows at the end. getView picks a builder from
 * each row's type, and each builder keeps its holder in the view's tag and binds it by position.
 * Taps in detail and paired rows report the click and open the commodity, passing a click kind and
 * an index.
 */
package cn.welsadex.course.control.commodity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.recycler.decoration.ItemSpaceDecoration;
import cn.welsadex.course.control.api.CommodityClickApi;
import cn.welsadex.course.control.commodity.subject.RelativeSubjectAdapter;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.entity.commodity.Commodity;
import cn.welsadex.course.domain.entity.commodity.CommodityImage;
import cn.welsadex.course.domain.entity.commodity.Subject;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.ScreenUtils2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CommodityListAdapter extends BaseAdapter {
    /**
     * Backing rows in display order; getCount, getItemViewType and every holder read from this
     * list by adapter position.
     */
    private List<ListItem> items;
    private ImageLoader imageLoader;
    /**
     * Indexed by row type: 0 is the detail row, 1 the related-subject row and 2 the paired row,
     * matching the type codes used throughout.
     */
    private static final int layoutIds[] = {R.layout.item_subject_detail, R.layout.subject_detail_relative_subject, R.layout.subject_detail_item_more};
    private Activity activity;
    /**
     * Index of the first paired row, set by setItems to the number of detail and subject rows.
     * Paired-row clicks subtract it to number commodities from zero.
     */
    private int subjectStartIndex = 0;
    private int imageMarginBottom;
    private int screenWidth;
    private String fromPage;

    /**
     * Tagged union: type 0 uses commodity, type 1 uses subjects, and type 2 uses leftCommodity
     * and, when the count was odd, leaves rightCommodity null.
     */
    private class ListItem {
        private int type;
        private Commodity commodity;
        private Commodity leftCommodity, rightCommodity;
        private List<Subject> subjects;
    }

    public CommodityListAdapter(Activity activity, String source) {
        this.activity = activity;
        imageLoader = ImageLoader.with(this.activity);
        // Read once here so that each image added during binding gets the same gap below it.
        imageMarginBottom = activity.getResources().getDimensionPixelSize(R.dimen.subject_detail_image_margin_bottom);
        screenWidth = ScreenUtils2.getScreenWidth((Context) activity);
        fromPage = source;
        Resources res = activity.getResources();
        relativePaddingHorizontal = res.getDimensionPixelSize(R.dimen.subject_detail_relative_recycleview_padding_left_right);
        relativeItemSpacing = res.getDimensionPixelSize(R.dimen.subject_detail_relative_recycleview_space);
        // Three horizontal gaps (left, middle, right) are shared between two columns. For example,
        // a 1080-pixel screen with a 20-pixel gap gives (1080 - 60) / 2 = 510 pixels, used as the
        // square cover size in paired rows.
        moreItemWidth = (ScreenUtils2.getScreenWidth((Context) activity) - (res.getDimensionPixelSize(R.dimen.subject_detail_more_horizontal_space) * 3)) / 2;
        items = new ArrayList<>();
    }


    /**
     * Inflates the detail layout only when there is no recycled view. Otherwise it reuses the
     * holder stored in the tag, then rebinds it to the new position.
     */
    private View getCommodityView(int position, View convertView, ViewGroup parent) {
        SubjectDetailHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutIds[0], parent, false);
            holder = new SubjectDetailHolder();
            holder.findCommodityViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SubjectDetailHolder) convertView.getTag();
        }
        holder.setPosition(position);
        holder.bindCommodity();
        return convertView;
    }

    /**
     * A zero price yields the localized "free" string. Any other value is divided by 100 and shown
     * with two decimals, so 1999 becomes "19.99" and 5 becomes "0.05".
     */
    private String formatPrice(Context context, double price) {
        String priceText;
        if (price == 0) {
            priceText = context.getString(R.string.free);
        } else {
            DecimalFormat formatter = new DecimalFormat("0.00");
            priceText = formatter.format(price / 100);
        }
        return priceText;

    }

    private class SubjectDetailHolder implements View.OnClickListener {
        public TextView numberText;
        public TextView titleText;
        public TextView descriptionText;
        public LinearLayout imagesLayout;
        private View priceLabel;
        public TextView browseVolumeText;
        public TextView priceText;
        private View purchaseLayout;
        public TextView sourceText;
        private int position;


        private void bindCommodity() {
            Commodity commodity = items.get(position).commodity;
            // Pads to two digits from the zero-based position: position 0 shows "01", position 8
            // shows "09" and position 9 shows "10".
            String numberString = (position < 9 ? "0" : "") + (position + 1);
            numberText.setText(numberString);

            titleText.setText(commodity.getTitle());
            descriptionText.setText(commodity.getDescription());
            // fill image in LinearLayout
            imagesLayout.removeAllViews();
            // Views from the previous binding must be cleared first (the removeAllViews call
            // above), or a recycled row would keep the last commodity's images.
            List<CommodityImage> CommodityImages = commodity.getImageUrls();
            if (CommodityImages != null) {
                for (CommodityImage CommodityImage : CommodityImages) {
                    ImageView imageView = new ImageView(imagesLayout.getContext());
                    int imageViewWidth = screenWidth;
                    float ratio = 0;
                    // Each image fills the screen width. Its height follows from the
                    // width-to-height ratio, using a fallback ratio when either dimension is zero
                    // so that no division by zero occurs.
                    if (CommodityImage.getHeight() == 0 || CommodityImage.getWidth() == 0) {
                        // 宽高未知时使用默认比例 2.375
                        ratio = 2.375f;
                    } else {
                        ratio = 1.0f * CommodityImage.getWidth() / CommodityImage.getHeight();
                    }
                    int height;
                    // Ratios below 640/1920 (about 0.33) or above 1920/360 (about 5.33) fall back
                    // to 16:9. For example, on a 1080-pixel screen a 1200x800 image (ratio 1.5)
                    // gets height 720, an unknown size gets 1080 / 2.375 = 454, and a 100x1000
                    // image gets 607.
                    if (ratio < (640f / 1920) || ratio > (1920f / 360)) {
                        height = (int) (imageViewWidth / 1.7777778f);
                    } else {
                        height = (int) (imageViewWidth / ratio);
                    }

                    // Images forced to 16:9 are cropped to fill without distortion. Images within
                    // range keep their own ratio, so stretching them to the exact box with FIT_XY
                    // does not distort them.
                    if (ratio < (640f / 1920)) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else if (ratio > (1920f / 360)) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    imageLoader.displayAtSize(CommodityImage.getUrl(), imageView,
                            screenWidth, height, DisplayOptions.DEFAULT);
                    imagesLayout.addView(imageView);
                    // getLayoutParams returns null until the view has a parent. addView gives it
                    // LinearLayout defaults, which is why the cast and the sizing come after
                    // adding.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    lp.height = height;
                    lp.width = screenWidth;
                    lp.bottomMargin = imageMarginBottom;
                    imageView.setLayoutParams(lp);
                }
            }

            // fill browserVolume
            String browserVolumeString = FileSizeUtil.formatCount(browseVolumeText.getContext(), commodity.getBrowseVolume());
            browseVolumeText.setText(browserVolumeString);
            // fill price
            boolean hasPrice = commodity.getPrice() != 0;
            // The price label is hidden for free items, while the price text still shows the
            // "free" string from formatPrice.
            priceLabel.setVisibility(hasPrice ? View.VISIBLE : View.GONE);
            priceText.setText(formatPrice(numberText.getContext(), commodity.getPrice()));

            // "taobao" and "tmall" get their own labels; every other source value falls through to
            // the third label.
            if (commodity.getSource().equals("taobao")) {
                sourceText.setText(R.string.subject_detail_source_taobao);
            } else if (commodity.getSource().equals("tmall")) {
                sourceText.setText(R.string.subject_detail_source_tmall);
            } else {
                sourceText.setText(R.string.subject_detail_source_jd);
            }
        }

        private void setPosition(int value) {
            position = value;
        }

        private void findCommodityViews(final View itemView) {
            numberText = (TextView) itemView.findViewById(R.id.subject_detail_title_num);
            titleText = (TextView) itemView.findViewById(R.id.subject_detail_title);
            descriptionText = (TextView) itemView.findViewById(R.id.subject_detail_description);
            imagesLayout = (LinearLayout) itemView.findViewById(R.id.subject_detail_images);
            browseVolumeText = (TextView) itemView.findViewById(R.id.subject_detail_browseVolume);
            priceText = (TextView) itemView.findViewById(R.id.subject_detail_price);
            priceLabel = itemView.findViewById(R.id.subject_detail_price_label);
            purchaseLayout = itemView.findViewById(R.id.subject_detail_purchase_layout);
            sourceText = (TextView) itemView.findViewById(R.id.subject_detail_purchase_sourse_text);
            // Attached once per inflated view; onClick then reads the current position field, so
            // it follows whatever row the holder was last bound to.
            purchaseLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports click kind 1 with the detail row's position before opening the commodity
            // with the same kind and index.
            if (view == purchaseLayout) {
                Commodity c = items.get(position).commodity;
                CommodityClickApi.getInstance().reportCommodityClick(
                        c.getID(), c.getGoodsId(), fromPage, 1, position,
                        null, null, null, null);
                CommodityHelper.openCommodity(activity, c, 1, position, fromPage);
            }
        }


    }

    /**
     * Caches the single related-subject row. Once built it is returned for every later request,
     * ignoring convertView, so the RecyclerView and its adapter are not rebuilt while scrolling.
     * setItems clears this cache.
     */
    private View relativeSubjectView = null;
    private int relativePaddingHorizontal;
    private int relativeItemSpacing;

    private View getRelativeSubjectView(int position, View convertView, ViewGroup parent) {
        if (relativeSubjectView != null) {
            convertView = relativeSubjectView;
        } else {
            RelativeSubjectHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(layoutIds[1], parent, false);
                holder = new RelativeSubjectHolder();
                holder.findRelativeViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RelativeSubjectHolder) convertView.getTag();
            }
            holder.setPosition(position);
            holder.bindSubjects(parent.getContext());
            relativeSubjectView = convertView;
        }

        return convertView;
    }

    private class RelativeSubjectHolder {
        private RecyclerView recyclerView;

        private int position;

        private void setPosition(int value) {
            position = value;
        }

        private void bindSubjects(Context context) {
            // A new RelativeSubjectAdapter is created on each bind from the subjects stored in the
            // type-1 row at this position.
            RelativeSubjectAdapter relativeSubjectAdapter = new RelativeSubjectAdapter(context, items.get(position).subjects);
            relativeSubjectAdapter.setSource(fromPage);
            recyclerView.setAdapter(relativeSubjectAdapter);
        }

        private void findRelativeViews(View view) {
            recyclerView = (RecyclerView) view.findViewById(R.id.relative_subject_recycleview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Runs only when the row is inflated, so the spacing decoration is added once per
            // RecyclerView rather than again on every rebind.
            recyclerView.addItemDecoration(new ItemSpaceDecoration(relativePaddingHorizontal, relativePaddingHorizontal, relativeItemSpacing));
        }


    }

    /**
     * This initializer runs before the constructor body, so the width computed in the constructor
     * is the value that stays.
     */
    private int moreItemWidth = 0;

    private View getMoreView(int position, View convertView, ViewGroup parent) {
        MoreItemsHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutIds[2], parent, false);
            holder = new MoreItemsHolder();
            holder.findMoreViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MoreItemsHolder) convertView.getTag();
        }
        holder.setPosition(position);
        holder.bindMoreItems(parent.getContext());
        return convertView;
    }

    private class MoreItemsHolder implements View.OnClickListener {
        private View moreTitleLayout;
        private View item0Layout, item1Layout;
        private ImageView item0Cover, item1Cover;
        private TextView item0Title, item0Price, item1Title, item1Price;
        private View item0Purchase, item1Purchase;
        private int position;

        private void setPosition(int value) {
            position = value;
        }

        private void bindMoreItems(Context context) {
            // The "more" header shows only on the first paired row: either position 0, or a row
            // whose preceding row is a detail or subject row. Later paired rows hide it.
            if (position > 0) {
                ListItem listItem = items.get(position - 1);
                if (listItem.type != 2) {
                    moreTitleLayout.setVisibility(View.VISIBLE);
                } else {
                    moreTitleLayout.setVisibility(View.GONE);
                }
            } else {
                moreTitleLayout.setVisibility(View.VISIBLE);
            }

            ListItem listItem = items.get(position);
            // leftCommodity is always set by appendCommodityPairs, so only the right slot needs a
            // null check.
            imageLoader.displaySized(listItem.leftCommodity.getCoverUrl(), item0Cover, moreItemWidth, moreItemWidth, DisplayOptions.DEFAULT);
            item0Title.setText(listItem.leftCommodity.getTitle());
            item0Price.setText(String.format(context.getString(R.string.commodity_price), formatPrice(context, listItem.leftCommodity.getPrice())));
            if (listItem.rightCommodity != null) {
                item1Layout.setVisibility(View.VISIBLE);
                imageLoader.displaySized(listItem.rightCommodity.getCoverUrl(), item1Cover, moreItemWidth, moreItemWidth, DisplayOptions.DEFAULT);
                item1Title.setText(listItem.rightCommodity.getTitle());
                item1Price.setText(String.format(context.getString(R.string.commodity_price), formatPrice(context, listItem.rightCommodity.getPrice())));
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so a lone left item
                // stays at half width like the others.
                item1Layout.setVisibility(View.INVISIBLE);
            }
        }

        private void findMoreViews(View view) {
            moreTitleLayout = view.findViewById(R.id.more_title_layout);
            item0Layout = view.findViewById(R.id.more_item0);
            item0Cover = (ImageView) view.findViewById(R.id.more_item0_cover_image);
            item0Title = (TextView) view.findViewById(R.id.more_item0_title_text);
            item0Price = (TextView) view.findViewById(R.id.more_item0_price_text);
            item0Purchase = view.findViewById(R.id.more_item0_purchase_text);

            item1Layout = view.findViewById(R.id.more_item1);
            item1Cover = (ImageView) view.findViewById(R.id.more_item1_cover_image);
            item1Title = (TextView) view.findViewById(R.id.more_item1_title_text);
            item1Price = (TextView) view.findViewById(R.id.more_item1_price_text);
            item1Purchase = view.findViewById(R.id.more_item1_purchase_text);

            item0Layout.setOnClickListener(this);
            item1Layout.setOnClickListener(this);

            item0Purchase.setOnClickListener(this);
            item1Purchase.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Paired clicks use kind 3 and an index within the appended commodities. With
            // subjectStartIndex 6 and position 8, the left item reports 4 and the right item
            // reports 5.
            if (view == item0Layout || view == item0Purchase) {
                Commodity c = items.get(position).leftCommodity;
                CommodityClickApi.getInstance().reportCommodityClick(
                        c.getID(), c.getGoodsId(), fromPage, 3,
                        (position - subjectStartIndex) * 2,
                        null, null, null, null);
                CommodityHelper.openCommodity(activity, c, 3,
                        (position - subjectStartIndex) * 2, fromPage);
            } else if (view == item1Layout || view == item1Purchase) {
                Commodity c = items.get(position).rightCommodity;
                CommodityClickApi.getInstance().reportCommodityClick(
                        c.getID(), c.getGoodsId(), fromPage, 3,
                        (position - subjectStartIndex) * 2 + 1,
                        null, null, null, null);
                CommodityHelper.openCommodity(activity, c, 3,
                        (position - subjectStartIndex) * 2 + 1, fromPage);
            }
        }
    }


    /**
     * Counts the commodities held in the run of paired rows at the end of the list, stopping at
     * the first detail or subject row. For example, a list ending in a full pair and then a single
     * item gives 3.
     */
    public int countTrailingCommodities() {
        int count = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).type != 2) {
                break;
            } else {
                ++count;
            }

            if (items.get(i).rightCommodity != null) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Groups the given commodities two per row in order and appends the rows; an odd count leaves
     * the last row with only a left item. A null list adds nothing.
     */
    public void appendCommodityPairs(List<Commodity> commodities) {
        if (commodities != null) {
            for (int i = 0; i < commodities.size(); i += 2) {
                ListItem newItem = new ListItem();
                newItem.type = 2;
                newItem.leftCommodity = commodities.get(i);
                if (i + 1 < commodities.size()) {
                    newItem.rightCommodity = commodities.get(i + 1);
                }
                items.add(newItem);
            }
        }
    }

    /**
     * Replaces all rows, including previously appended pairs. The subject row is added only for a
     * non-empty list, and the cached subject view is dropped so it rebuilds with the new data.
     */
    public void setItems(List<Commodity> commodities, List<Subject> relativeSubject) {
        items = new ArrayList<>();

        if (commodities != null) {
            for (Commodity commodity : commodities) {
                ListItem commodityItem = new ListItem();
                commodityItem.type = 0;
                commodityItem.commodity = commodity;
                items.add(commodityItem);
            }
        }

        if (relativeSubject != null && !relativeSubject.isEmpty()) {
            ListItem relativeSubjectItem = new ListItem();
            relativeSubjectItem.type = 1;
            relativeSubjectItem.subjects = relativeSubject;
            items.add(relativeSubjectItem);
        }

        subjectStartIndex = items.size();
        relativeSubjectView = null;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, rather than a row's data.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type code stored in ListItem.type (0 to 2), because ListView recycles
        // views by these type values.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // The type chosen here also decides which holder class is expected in a recycled view's
        // tag, since ListView only passes back views of the same type.
        switch (getItemViewType(position)) {
            case 0:
                view = getCommodityView(position, convertView, parent);
                break;
            case 1:
                view = getRelativeSubjectView(position, convertView, parent);
                break;
            case 2:
                view = getMoreView(position, convertView, parent);
                break;
        }

        return view;
    }
}
