package cn.welsadex.course.control.moment;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.control.moment.page.MomentHomePageActivity;
import cn.welsadex.course.domain.entity.moment.Moment;
import cn.welsadex.course.domain.entity.moment.MomentPage;
import cn.welsadex.course.utils.FileSizeUtil;

public class MomentAdapter extends BaseAdapter {

  private Context context;
  private MomentPage page;
  private ImageLoader imageLoader;
  private int avatarSize;
  private int dividerMarginLeft;

  public MomentAdapter(Context context) {
    this.context = context;
    imageLoader = ImageLoader.with(context);
    Resources resource = context.getResources();
    avatarSize = resource.getDimensionPixelSize(R.dimen.moment_item_avater_image_size);
    dividerMarginLeft = resource.getDimensionPixelSize(R.dimen.moment_item_divider_margin_left);
  }

  private int getUserMomentCount() {
    return page == null ? 0
        : page.getUserMomentSize();
  }

  private int getHotMomentCount() {
    return page == null ? 0
        : page.getHotMomentSize();
  }

  public void setPage(MomentPage page) {
    this.page = page;
  }

  public void clearNewCount(String momentId) {
    if (page == null || page.isUserMomentsEmpty()) {
      return;
    }
    for (Moment moment : page.getUserMoments()) {
      if (moment.get_id().equals(momentId)) {
        moment.setUserNewNo(0);
        moment.setDiscussionNewNo(0);
        notifyDataSetChanged();
        return;
      }
    }
  }

  @Override
  public int getCount() {
    return getUserMomentCount() + getHotMomentCount();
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
  public View getView(int position, View view, ViewGroup parent) {
    MomentItemHolder holder;
    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(R.layout.moment_item, parent, false);
      holder = new MomentItemHolder();
      holder.bindViews(view);
      view.setTag(holder);

    } else {
      holder = (MomentItemHolder) view.getTag();
    }
    holder.setPosition(position);
    holder.bindData();
    return view;
  }

  private class MomentItemHolder implements View.OnClickListener {

    private int position;

    private TextView titleText;

    private View contentLayout;

    private View topDivider;
    private View bottomDivider;

    private ImageView avatarImage;

    private TextView line1Text;
    private TextView line2Text;
    private TextView line3Text;
    private TextView msgText;
    private View msgPoint;

    public MomentItemHolder() {
    }

    private void setPosition(int position) {
      this.position = position;
    }

    private void bindViews(View view) {
      titleText = (TextView) view.findViewById(R.id.moment_item_title_text);

      contentLayout = view.findViewById(R.id.moment_item_content_layout);

      topDivider = view.findViewById(R.id.moment_item_top_divider);
      bottomDivider = view.findViewById(R.id.moment_item_bottom_divider);

      avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
      line1Text = (TextView) view.findViewById(R.id.moment_item_info_line1_text);
      line2Text = (TextView) view.findViewById(R.id.moment_item_info_line2_text);
      line3Text = (TextView) view.findViewById(R.id.moment_item_info_line3_text);
      msgPoint = view.findViewById(R.id.moment_item_msg_point);
      msgText = (TextView) view.findViewById(R.id.moment_item_msg_text);

      contentLayout.setOnClickListener(DebouncedClickListener.wrapListener(this));
    }

    private boolean isUserMomentPosition() {
      return !page.isUserMomentsEmpty() && position < page.getUserMomentSize();
    }

    private void updateHeader() {
      if (isUserMomentPosition()) {
        if (position == 0) {
          titleText.setVisibility(View.VISIBLE);
          titleText.setText(R.string.my_moment);

          topDivider.setVisibility(View.VISIBLE);

        } else {
          titleText.setVisibility(View.GONE);

          topDivider.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomDivider.getLayoutParams();
        if (page.getUserMomentSize() - 1 == position) {
          params.setMargins(0, 0, 0, 0);
        } else {
          params.setMargins(dividerMarginLeft, 0, 0, 0);
        }

      } else {
        if (page.getUserMomentSize() == position) {
          titleText.setVisibility(View.VISIBLE);
          titleText.setText(R.string.hot_monent);

          topDivider.setVisibility(View.VISIBLE);

        } else {
          titleText.setVisibility(View.GONE);

          topDivider.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomDivider.getLayoutParams();
        if (getCount() - 1 == position) {
          params.setMargins(0, 0, 0, 0);
        } else {
          params.setMargins(dividerMarginLeft, 0, 0, 0);
        }

      }

    }

    private void bindData() {
      updateHeader();

      Moment moment = isUserMomentPosition() ? page.getUserMoments().get(position)
          : page.getHotMoments().get(position - page.getUserMomentSize());

      imageLoader.displaySized(moment.getIcon().getUrl(), avatarImage, avatarSize, avatarSize,
          ImageLoader.DEFAULT_OPTIONS);

      line1Text.setText(moment.getTitle());
      line2Text.setText(moment.getDescription());
      line3Text.setText(String.format(context.getString(R.string.moment_item_info),
          FileSizeUtil.formatCount(context, moment.getUserNo()),
          FileSizeUtil.formatCount(context, moment.getDiscussionNo())));

      if (isUserMomentPosition() && (moment.getUserNewNo() > 0 || moment.getDiscussionNewNo() > 0)) {
        if (moment.getDiscussionNewNo() > 0) {
          msgText.setVisibility(View.VISIBLE);
          msgPoint.setVisibility(View.GONE);
          msgText.setText(String.valueOf(moment.getDiscussionNewNo()));
        } else {
          msgText.setVisibility(View.GONE);
          msgPoint.setVisibility(View.VISIBLE);
        }
      } else {
        msgText.setVisibility(View.GONE);
        msgPoint.setVisibility(View.GONE);
      }
    }

    @Override
    public void onClick(View view) {
      if (view == contentLayout) {
        Moment moment = isUserMomentPosition() ? page.getUserMoments().get(position)
            : page.getHotMoments().get(position - page.getUserMomentSize());
        // 0: opened from the user's own moments, 1: opened from the hot moments
        MomentHomePageActivity.start(context, moment.get_id(), null,
            isUserMomentPosition() ? 0 : 1,
            position - page.getUserMomentSize());
      }

    }
  }
}
