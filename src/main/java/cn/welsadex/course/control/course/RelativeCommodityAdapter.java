/*
 * Shows related commodities as fixed-size cards, sized so that about 2.2 cards span the screen
 * width. Card width, height and margins are computed once in initialize from the screen width and
 * dimension resources. onBindViewHolder applies them to each card, loads a square cover, and
 * installs a click handler. That handler opens the commodity, reports the click with the adapter's
 * source and raises the shown browse count.
 */
package cn.welsadex.course.control.course;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.api.CommodityClickApi;
import cn.welsadex.course.control.commodity.CommodityHelper;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.entity.commodity.Commodity;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.List;

public class RelativeCommodityAdapter extends RecyclerView.Adapter<RelativeCommodityAdapter.CommodityViewHolder> {
    private Activity activity;
    private ImageLoader imageLoader;
    private List<Commodity> commodities;
    private String source;
    private int itemWidth;
    private int itemHeight;
    private int innerMargin;
    private int leftMargin;

    public RelativeCommodityAdapter(Activity activity) {
        // Leaves source and commodities null, so getItemCount reports zero until setCommodities
        // supplies a list.
        initialize(activity, null, null);
    }

    public RelativeCommodityAdapter(Activity activity, String source, List<Commodity> commodities) {
        initialize(activity, source , commodities);
    }

    private void initialize(Activity activity, String source, List<Commodity> commodities) {
        this.activity = activity;
        imageLoader = ImageLoader.with(activity);
        this.source = source;
        this.commodities = commodities;
        // Dividing by 2.2 fits about 2.2 cards across the screen. For example, a 1080 px screen
        // with 40 px and 20 px margins gives (1080 - 40 - 20) / 2.2 = 463.6, truncated to 463 px.
        itemWidth = (int) ((ScreenUtils2.getScreenWidth(activity) -
                this.activity.getResources().getDimensionPixelSize(R.dimen.course_detail_item_margin_left) -
                this.activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_commodity_margin)) / 2.2f);
        // The height adds the bottom strip to a square cover, for example 463 + 120 = 583 px.
        itemHeight = itemWidth + this.activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_commodity_bottom_height);
        leftMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.course_detail_item_margin_left);
        innerMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.course_detail_relative_commodity_margin);
    }

    @Override
    public CommodityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.course_detail_relative_commodity_item_layout, parent, false);
        return new CommodityViewHolder(root);
    }

    @Override
    public void onBindViewHolder(CommodityViewHolder holder, final int position) {
        final Commodity commodity = commodities.get(position);

        holder.titleView.setText(commodity.getTitle());
        holder.priceView.setText(FileSizeUtil.formatYuanTwoDecimals(commodity.getPrice()));
        holder.browseNumView.setText(FileSizeUtil.formatCount(activity, commodity.getBrowseVolume()));
        // Sizes are reapplied on every bind because cards are reused.
        holder.rootView.getLayoutParams().height = itemHeight;
        holder.priceLayout.getLayoutParams().width = itemWidth;
        holder.coverView.getLayoutParams().width = itemWidth;
        holder.coverView.getLayoutParams().height = itemWidth;
        imageLoader.displaySized(commodity.getCoverUrl(), holder.coverView, itemWidth, itemWidth, DisplayOptions.DEFAULT);
        // New LinearLayout params carry itemWidth by itemHeight plus the margins chosen below, and
        // they replace the root's params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        // The first card gets the outer left margin. The last gets the inner gap plus the outer
        // right margin. Every other card gets only the inner gap. A one-item list takes the first
        // branch, so it has no right margin.
        if (position == 0) {
            lp.setMargins(leftMargin, 0, 0, 0);
        } else if (position == commodities.size() - 1) {
            lp.setMargins(innerMargin, 0, leftMargin, 0);
        } else {
            lp.setMargins(innerMargin, 0, 0, 0);
        }
        holder.rootView.setLayoutParams(lp);
        // A new listener is created on each bind and captures that bind's position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Commodity commodity = commodities.get(position);
                CommodityHelper.openCommodity(activity, commodity, 0,
                        position, source);
                CommodityClickApi.getInstance().reportCommodityClick(commodity.getID(), commodity.getGoodsId(), null,
                        0, position, source, null, null, null);
                // The browse count is raised locally and the whole list redrawn, so the card shows
                // the new count at once.
                commodity.setBrowseVolume(commodity.getBrowseVolume() + 1);
                notifyDataSetChanged();
            }
        });
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCommodities(List<Commodity> commodities) {
        // Does not notify the RecyclerView, so callers must refresh it after replacing the list.
        this.commodities = commodities;
    }

    @Override
    public int getItemCount() {
        return commodities == null ? 0 : commodities.size();
    }

    public static class CommodityViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public fields are filled once from the inflated layout, and onBindViewHolder writes to
         * them directly.
         */
        public View rootView;
        public ImageView coverView;
        public View priceLayout;
        public TextView titleView;
        public TextView priceView;
        public TextView browseNumView;

        public CommodityViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.course_detail_relative_commodity_item_root);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            priceLayout = itemView.findViewById(R.id.price_layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            priceView = (TextView) itemView.findViewById(R.id.price);
            browseNumView = (TextView) itemView.findViewById(R.id.browse_num);
        }
    }
}
