/*
 * Lays a DiscoverEntity out as a ListView of up to three sections in a fixed order: one row per
 * recommended user, then a single horizontally scrolling subject row when subjects exist, then
 * category rows that each hold two categories. getItemViewType maps a position to its section and
 * getView sends it to the matching builder, which inflates the layout once and reuses the holder
 * tagged on the recycled view. Category positions are offset by the expert and subject counts, so
 * those counts must match the current entity whenever rows are bound. Follow clicks flip the
 * user's flag and redraw before calling FriendApi. The callbacks then revert the flag on error, or
 * update the account's follow count and post a SyncEvent on success.
 */
package cn.welsadex.course.control.discover;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.recycler.decoration.ItemSpaceDecoration;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.commodity.SubjectActivity;
import cn.welsadex.course.control.discover.allcategory.AllCategoryActivity;
import cn.welsadex.course.control.discover.category.CategoryDetailActivity;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.discover.DiscoverEntity;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class DiscoverAdapter extends BaseAdapter
{
    /**
     * Indexed by view type: 0 is the expert row, 1 the category row and 2 the subject row, the
     * same numbers getItemViewType returns.
     */
    private static final int[] ITEM_LAYOUTS = {R.layout.discover_item_expert, R.layout.discover_item_category, R.layout.discover_item_subject};

    /**
     * A recycled row keeps its holder, so one holder serves whichever user the row shows now;
     * setPosition must run before bind, and onClick reads the same position later.
     */
    private final class ExpertViewHolder implements View.OnClickListener
    {
         private View titleText;
        private View contentLayout;
        private View divider;
        private ImageView avatarImage;
         private ImageView providerImage;
        private TextView infoLine1;
        private TextView infoLine2;
        private TextView infoLine3;
        private View followLayout;
        private ImageView followIcon;
        private TextView followText;

        /**
         * Expert rows come first in the list, so this adapter position is also the index into the
         * recommended user list.
         */
        private int position;

        private void bind()
        {
            // The section title shows only on the first expert row, and the divider is hidden
            // under the last; with three users the divider shows at positions 0 and 1 and is
            // hidden at 2.
            titleText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            divider.setVisibility(entity.getRecommendUserList().size() - 1 != position ? View.VISIBLE : View.GONE);
            BaseUser user = entity.getRecommendUserList().get(position);

            ImageLoader.with(context).displaySized(user.getAvatarUrl(), avatarImage, avatarSize, avatarSize, ImageLoader.DEFAULT_OPTIONS);

            BaseUser.setVerifyView(providerImage, user.isProvider(), user.getId(), R.drawable.icon_verify);
            infoLine1.setText(user.getName());
            infoLine2.setText(user.getProviderTitle());
            // The format string receives the publish count and the fan count, each shortened by
            // FileSizeUtil.formatCount.
            infoLine3.setText(String.format(context.getString(R.string.discover_expect_line2_text), FileSizeUtil.formatCount(context, user.getPublishNum()), FileSizeUtil.formatCount(context, user.getFansNum())));
            updateFollowState(user);
        }

        private void setPosition(int position)
        {
            this.position = position;
        }

        private void bindViews(View rowView)
        {
            titleText = rowView.findViewById(R.id.discover_expect_title_text);
            contentLayout = rowView.findViewById(R.id.discover_expect_content_layout);
            divider = rowView.findViewById(R.id.discover_expect_divider);
            avatarImage = (ImageView) rowView.findViewById(R.id.avatar_image);
            providerImage = (ImageView) rowView.findViewById(R.id.provider_image);
            infoLine1 = (TextView) rowView.findViewById(R.id.discover_expect_info_line1_text);
            infoLine2 = (TextView) rowView.findViewById(R.id.discover_expect_info_line2_text);
            infoLine3 = (TextView) rowView.findViewById(R.id.discover_expect_info_line3_text);
            followLayout = rowView.findViewById(R.id.follow_layout);
            followIcon = (ImageView) rowView.findViewById(R.id.follow_image);
            followText = (TextView) rowView.findViewById(R.id.follow_text);
            contentLayout.setOnClickListener(this);
            followLayout.setOnClickListener(this);
        }

        /**
         * Every branch sets text, colour, icon and background again, because a recycled row still
         * carries the previous user's follow state.
         */
        private void updateFollowState(BaseUser user)
        {
            // The button is hidden only when logged in and the row is the current account;
            // short-circuiting means the user id is compared only when someone is logged in.
            if (!isLoggedIn() || !AccountManager.getInstance().getUserId().equals(user.getId()))
            {
                followLayout.setVisibility(View.VISIBLE);
                if (isLoggedIn())
                {
                    // Mutual follow is tested before plain following, so a user who is both gets
                    // the mutual style.
                    if (user.isAttentEach())
                    {
                        followText.setText(R.string.attent_each);
                        followText.setTextColor(context.getResources().getColor(R.color.followed_each_other_text_color));
                        followIcon.setVisibility(View.GONE);
                        followIcon.setImageResource(R.drawable.followed_each_other);
                        followLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
                    }
                    else if (user.isMyAttent())
                    {
                        followText.setText(R.string.attent_already);
                        followText.setTextColor(context.getResources().getColor(R.color.followed_text_color));
                        followIcon.setVisibility(View.GONE);
                        followIcon.setImageResource(R.drawable.followed);
                        followLayout.setBackgroundResource(R.drawable.selector_course_item_follow_bg);
                    }
                    else
                    {
                        followText.setText(R.string.title_attent);
                        followText.setTextColor(context.getResources().getColor(R.color.theme_complementary_colour));
                        followIcon.setVisibility(View.VISIBLE);
                        followIcon.setImageResource(R.drawable.follow);
                        followLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
                    }
                }
                else
                {
                    followText.setText(R.string.title_attent);
                    followText.setTextColor(context.getResources().getColor(R.color.theme_complementary_colour));
                    followIcon.setVisibility(View.VISIBLE);
                    followIcon.setImageResource(R.drawable.follow);
                    followLayout.setBackgroundResource(R.drawable.selector_course_item_add_follow_bg);
                }
            }
            else
            {
                followLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view)
        {
            // One listener serves both the content area and the follow button, so the clicked view
            // is told apart by identity.
            if (view == contentLayout)
            {
                BaseUser user = entity.getRecommendUserList().get(position);
                PersonalPageActivity.start(context, user.getId(), 15, position);
            }
            else if (view == followLayout)
            {
                if (!isLoggedIn())
                {
                    AnalyticsHelper.onEvent(context, "eventID_click_followbutton");
                    LoginActivity.start(context);
                }
                else
                {
                    // The user is read at the holder's current position, which bind set for the
                    // row being clicked.
                    BaseUser user = entity.getRecommendUserList().get(position);
                    if (user.isMyAttent())
                    {
                        Logger.debug("DiscoverAdapter", "取消关注");
                        // 取消关注中
                        user.delAttent();
                        notifyDataSetChanged();
                        FriendApi.getInstance().unfollowUser(AccountManager.getInstance().getUserId(), user.getId(), AccountManager.getInstance().getToken(), unfollowCallback, user);
                    }
                    else
                    {
                        Logger.debug("DiscoverAdapter", "加关注");
                        AnalyticsHelper.onEvent(context, "eventID_click_followbutton");
                        // As with unfollowing, the state changes before the request is sent, and
                        // followCallback undoes it with delAttent if the request fails.
                        user.addAttent();
                        notifyDataSetChanged();
                        FriendApi.getInstance().followUserWithSource(AccountManager.getInstance().getUserId(), user.getId(), AccountManager.getInstance().getToken(), 9, position, followCallback, user);
                    }
                }
            }
        }
    }

    /**
     * Holds the single subject row; its SubjectAdapter is created on the first bind, and later
     * binds only refresh it with the current subject list.
     */
    private final class SubjectViewHolder implements View.OnClickListener {

        private RecyclerView recyclerView;
        private SubjectAdapter subjectAdapter;
        private View moreLayout;

        public void bind() {
            if (subjectAdapter == null) {
                subjectAdapter = new SubjectAdapter(recyclerView.getContext(), entity.getSubjectList());
                recyclerView.setAdapter(subjectAdapter);
            } else {
                refresh();
            }
        }

        public void bindViews(View view) {
            moreLayout = view.findViewById(R.id.discover_subject_title_more_layout);
            moreLayout.setOnClickListener(this);
            recyclerView = (RecyclerView) view.findViewById(R.id.subject_recycleview);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            // Both spacing values come from dimensions read once in the adapter constructor.
            recyclerView.addItemDecoration(new ItemSpaceDecoration(subjectPaddingLeft, subjectPaddingLeft, subjectSpacing));
        }

        /**
         * Does nothing until the adapter exists or while the entity is null; otherwise it swaps in
         * the new list, redraws and scrolls back to the first subject so new data starts at its
         * beginning.
         */
        public void refresh() {
            if (subjectAdapter != null && entity != null) {
                subjectAdapter.setSubjects(entity.getSubjectList());
                subjectAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == moreLayout) {
                SubjectActivity.start(v.getContext());
                AnalyticsHelper.onEvent(v.getContext(), "eventID_click_commoditypage");
            }
        }
    }

    /**
     * Each category row shows two categories side by side, left at an even index and right at the
     * next odd index of the category list.
     */
    private final class CategoryViewHolder implements View.OnClickListener
    {

        private int position;
        private View rowView;
        private View titleLayout;
        private View moreLayout;
        private View contentLayout;
        private ImageView leftImage;
        private ImageView rightImage;

        private void bind()
        {
            // Removing the rows before this section gives the category row; with 3 users and
            // subjects present, position 4 is row 0, shows categories 0 and 1 and carries the
            // section title.
            int row = position - getExpertCount() - getSubjectCount();
            titleLayout.setVisibility(row == 0 ? View.VISIBLE : View.GONE);

            Category category = entity.getCategorieList().get(row * 2);
            ImageLoader.with(context).displayAtWidth(category.getIconUrl(), leftImage, categoryImageSize, DisplayOptions.DEFAULT);
            // With an odd number of categories the last row has only a left item; for 5
            // categories, row 2 shows index 4, and index 5 is past the end, so the right image is
            // hidden. INVISIBLE keeps its space in the layout.
            if (row * 2 + 1 >= entity.getCategorieList().size())
            {
                rightImage.setVisibility(View.INVISIBLE);
            }
            else
            {
                rightImage.setVisibility(View.VISIBLE);
                Category category1 = entity.getCategorieList().get(row * 2 + 1);
                ImageLoader.with(context).displayAtWidth(category1.getIconUrl(), rightImage, categoryImageSize, DisplayOptions.DEFAULT);
            }

            // Only the last row of the whole list gets the bottom padding; other rows reset it to
            // 0 and the usual item spacing, because a recycled row keeps padding set by an earlier
            // bind.
            if (position == getCount() - 1)
            {
                Resources resources = context.getResources();
                rowView.setPadding(rowView.getPaddingLeft(), rowView.getPaddingTop(), rowView.getPaddingRight(), resources.getDimensionPixelSize(R.dimen.discover_padding_bottom));
                contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), resources.getDimensionPixelSize(R.dimen.discover_category_last_content_padding_bottom));
            }
            else
            {
                rowView.setPadding(rowView.getPaddingLeft(), rowView.getPaddingTop(), rowView.getPaddingRight(), 0);
                contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), context.getResources().getDimensionPixelSize(R.dimen.discover_category_content_item_vertical_space));
            }
        }

        private void setPosition(int position)
        {
            this.position = position;
        }

        private void bindViews(View rowView)
        {
            this.rowView = rowView;
            titleLayout = rowView.findViewById(R.id.discover_category_title_layout);
            moreLayout = rowView.findViewById(R.id.discover_category_title_more_layout);
            contentLayout = rowView.findViewById(R.id.discover_category_content_layout);
            leftImage = (ImageView) rowView.findViewById(R.id.discover_category_content_image0);
            rightImage = (ImageView) rowView.findViewById(R.id.discover_category_content_image1);
            moreLayout.setOnClickListener(this);
            leftImage.setOnClickListener(this);
            rightImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            if (view == moreLayout)
            {
                AllCategoryActivity.start(context);
            }
            else if (view == leftImage)
            {
                // The row is worked out from the current position with the same formula as bind,
                // so the clicked image maps to the category it shows; that category's list index
                // is passed as the last argument.
                int row = position - getExpertCount() - getSubjectCount();
                Category category = entity.getCategorieList().get(row * 2);
                CategoryDetailActivity.start(context, category.getId(), 0, 3, row * 2);

            }
            else if (view == rightImage)
            {
                int row = position - getExpertCount() - getSubjectCount();
                Category category = entity.getCategorieList().get(row * 2 + 1);
                CategoryDetailActivity.start(context, category.getId(), 0, 3, row * 2 + 1);
            }
        }
    }

    /**
     * The sizes below are pixel values read or computed once in the constructor and shared by
     * every holder.
     */
    private int avatarSize;
    private int subjectPaddingLeft;
    private int subjectSpacing;
    private int categoryImageSize;
    /**
     * Starts as an empty entity so the count methods return 0 before setEntity is called; those
     * count methods also treat a null entity as empty.
     */
    private DiscoverEntity entity = new DiscoverEntity();
    private Context context;

    public DiscoverAdapter(final Context context)
    {
        this.context = context;
        Resources resources = context.getResources();
        avatarSize = resources.getDimensionPixelSize(R.dimen.discover_expect_avater_image_size);
        // Two equal image widths fit between the side paddings with a half gap beside each image;
        // for a 1080 px screen, 40 px paddings and a 10 px half gap: (1080 - 40 - 40 - 20) / 2 =
        // 490 px.
        categoryImageSize = (ScreenUtils2.getScreenWidth(context) - resources.getDimensionPixelSize(R.dimen.discover_category_padding_left) - resources.getDimensionPixelSize(R.dimen.discover_category_padding_right) - resources.getDimensionPixelSize(R.dimen.discover_category_content_item_horizontal_space_half) * 2) / 2;
        subjectPaddingLeft = resources.getDimensionPixelSize(R.dimen.discover_subject_recycle_view_padding_left);
        subjectSpacing = resources.getDimensionPixelSize(R.dimen.discover_subject_recycle_view_padding_space);
    }
    /**
     * Inflates and tags a new holder only when no recycled view is given; ListView returns
     * convertView only for the same view type, so a recycled view here always carries an
     * ExpertViewHolder.
     */
    private View getExpertView(int position, View convertView, ViewGroup parent)
    {
        ExpertViewHolder expertViewHolder;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ITEM_LAYOUTS[0], parent, false);
            expertViewHolder = new ExpertViewHolder();
            expertViewHolder.bindViews(convertView);
            convertView.setTag(expertViewHolder);
        }
        else
        {
            expertViewHolder = (ExpertViewHolder) convertView.getTag();
        }
        expertViewHolder.setPosition(position);
        expertViewHolder.bind();
        return convertView;
    }

    private boolean isLoggedIn()
    {
        return AccountManager.getInstance().isLoggedIn();
    }

    private int getExpertCount()
    {
        // One list row per recommended user, 0 when the entity is null or has no users.
        return entity == null ? 0 : (entity.isRecommendUserEmpty() ? 0 : entity.getRecommendUserList().size());
    }

    /**
     * The subject row is built once and then returned for every later call, ignoring convertView,
     * so its RecyclerView and adapter are kept; setEntity clears it when subjects become empty.
     */
    private View subjectView = null;

    private View getSubjectView(int position, View convertView, ViewGroup parent) {
        // A cached row is returned as it is; new subject data reaches it through setEntity, which
        // calls the holder's refresh.
        if (subjectView != null) {
            convertView = subjectView;
        } else {
            SubjectViewHolder subjectsViewHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(ITEM_LAYOUTS[2], parent, false);
                subjectsViewHolder = new SubjectViewHolder();
                subjectsViewHolder.bindViews(convertView);
                convertView.setTag(subjectsViewHolder);
            } else {
                subjectsViewHolder = (SubjectViewHolder) convertView.getTag();
            }
            subjectsViewHolder.bind();
            subjectView = convertView;
        }
        return convertView;
    }

    private int getSubjectCount() {
        // The subject section is at most one row, however many subjects there are.
        return entity == null ? 0 : (entity.isSubjectEmpty() ? 0 : 1);
    }

    private View getCategoryView(int position, View convertView, ViewGroup parent)
    {
        CategoryViewHolder categoryViewHolder;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ITEM_LAYOUTS[1], parent, false);
            categoryViewHolder = new CategoryViewHolder(); // 每行都要update
            categoryViewHolder.bindViews(convertView);
            convertView.setTag(categoryViewHolder);
        } else {
            categoryViewHolder = (CategoryViewHolder) convertView.getTag();
        }
        categoryViewHolder.setPosition(position);
        categoryViewHolder.bind();
        return convertView;
    }

    private int getCategoryRowCount()
    {
        // Two categories per row, rounded up: 5 categories give 3 rows and 4 give 2.
        return entity == null ? 0 : (entity.isCategoryEmpty() ? 0 : (entity.getCategorieList().size() + 1) / 2);
    }

    /**
     * Replaces the data but does not call notifyDataSetChanged, so the caller must do that for the
     * list to redraw.
     */
    public void setEntity(DiscoverEntity entity) {
        this.entity = entity;
        if (this.entity != null) {
            // Dropping the cached row when subjects are empty means a later entity with subjects
            // builds a fresh row; otherwise the cached row is refreshed in place with the new
            // list.
            if (this.entity.isSubjectEmpty()) {
                subjectView = null;
            } else {
                if (subjectView != null) {
                    SubjectViewHolder subjectsViewHolder = (SubjectViewHolder) subjectView.getTag();
                    subjectsViewHolder.refresh();
                }
            }
        }
    }

    @Override
    public int getCount()
    {
        return getExpertCount() + getSubjectCount() + getCategoryRowCount();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 users, subjects present and 3 category rows, positions 0 to 1 give 0, position 2
        // gives 2 and positions 3 to 5 give 1.
        if (!entity.isRecommendUserEmpty() && position < getExpertCount()) {
            return 0;
        } else if (!entity.isSubjectEmpty() && position < getExpertCount() + getSubjectCount()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides which builder handles the position, so the builder always receives a
        // convertView of its own layout, or null.
        return getItemViewType(position) == 0 ? getExpertView(position, convertView, parent) :
                getItemViewType(position) == 2 ? getSubjectView(position, convertView, parent) :
                        getCategoryView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Three types numbered 0 to 2; ListView expects every value getItemViewType returns to lie
        // below this count.
        return  3;
    }
    /**
     * onSuccess delegates to handleSuccess. On success the account's follow count goes down and a
     * DELETE SyncEvent with the user id is posted; on error the flag is set back with addAttent.
     * The context must be a BaseActivity, since onError casts it.
     */
    private BaseApi.ApiCallback<JSONObject> unfollowCallback = new BaseApi.ApiCallback<JSONObject>() {
        public void handleSuccess(JSONObject jsonObject, Object cookie)
        {
            Logger.debug("DiscoverAdapter", "取消关注成功了");
            BaseUser user = (BaseUser) cookie;
            if (user != null)
            {
                AccountManager.getInstance().decrementFollowNum(context);
                EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.DELETE, user.getId()));
            }
        }

        @Override
        public void onError(Exception e, Object cookie)
        {
            e.printStackTrace();
            BaseUser user = (BaseUser) cookie;
            if (user != null)
            {
                // 取消关注失败
                user.addAttent();
                // The redraw and the toast happen only while the host activity is alive; the user
                // object is reverted either way.
                if (!((BaseActivity) context).hasDestroyed())
                {
                    notifyDataSetChanged();
                    ToastUtil.showLongToast(context, R.string.del_attent_failed);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject jsonObject, Object cookie)
        {
            handleSuccess(jsonObject, cookie);
        }
    };

    /**
     * Mirror of unfollowCallback for following: success raises the account's follow count and
     * posts an ADD SyncEvent with the user id, and an error reverts the flag with delAttent.
     */
    private BaseApi.ApiCallback<JSONObject> followCallback = new BaseApi.ApiCallback<JSONObject>() {
        public void handleSuccess(JSONObject jsonObject, Object cookie)
        {
            Logger.debug("DiscoverAdapter", "加关注成功了");
            BaseUser user = (BaseUser) cookie;
            if (user != null)
            {
                AccountManager.getInstance().incrementFollowNum(context);
                EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.ADD, user.getId()));
            }
        }

        @Override
        public void onError(Exception e, Object cookie)
        {
            e.printStackTrace();
            BaseUser user = (BaseUser) cookie;
            if (user != null)
            {
                // 加关注失败
                user.delAttent();
                // As in unfollowCallback, the revert always happens, but the redraw and the toast
                // wait on the activity not being destroyed.
                if (!((BaseActivity) context).hasDestroyed())
                {
                    notifyDataSetChanged();
                    ToastUtil.showLongToast(context, R.string.add_attent_failed);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject jsonObject, Object cookie)
        {
            handleSuccess(jsonObject, cookie);
        }
    };
}
