/*
 * Backs a two-column course grid for list views, with optional selection built on
 * SelectableAdapter's selection state. Cell sizes are computed once from the screen width when the
 * adapter is created. Each reused cell keeps a CourseItemHolder in its tag, and getView rebinds
 * that holder to a position, which fixes the course its click handlers act on. A tap or long press
 * is handed to a CourseSelectionListener (when one is set and multiSelect is on), or toggles the
 * selection mark, or opens the detail screen in a way chosen by mode.
 */
package cn.welsadex.course.control.course;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.adapter.SelectableAdapter;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseGridAdapter extends SelectableAdapter {

    private ImageLoader imageLoader;

    private int itemWidth;
    private int itemHeight;

    private List<Course> courses;
    private CourseSelectionListener listener;
    private boolean selectable = false;

    /**
     * Chooses how openCourse launches the detail screen. The one-argument constructor leaves it at
     * -1, which falls through to the plain launch.
     */
    protected int mode = -1;
    protected String referrer = null;
    protected int referrerPosition = -1;

    protected boolean multiSelect = false;

    /**
     * Set only here. While it is 1, tapping a course whose isVisible() is false shows a toast
     * instead of opening the course.
     */
    private int displayState = 1;

    protected String source;

    public CourseGridAdapter(Context context) {
        initialize(context);
    }

    public CourseGridAdapter(Context context, int mode) {
        initialize(context);
        this.mode = mode;
    }

    private void initialize(Context context) {
        if (context instanceof Activity) {
            imageLoader = ImageLoader.with((Activity) context);
        } else {
            imageLoader = ImageLoader.with(context);
        }

        courses = new ArrayList<Course>();

        Resources res = context.getResources();
        int hMargin = res.getDimensionPixelSize(R.dimen.grid_course_adapter_margin);
        int intervalMargin = res.getDimensionPixelSize(R.dimen.grid_course_adapter_margin_left);
        int screenWidth = ScreenUtils2.getScreenWidth(context);
        // Two columns share the width left after both outer margins and one gap. For example, a
        // 1080 px screen with 30 px margins and a 20 px gap gives (1080 - 60 - 20) / 2 = 500 px
        // per cell.
        itemWidth = (screenWidth - 2 * hMargin - intervalMargin) / 2;
        // The height follows the width through AspectRatio.scaleBy26x41, so the cover keeps the
        // same proportion on every screen.
        itemHeight = AspectRatio.scaleBy26x41(itemWidth);
    }

    public void setListener(CourseSelectionListener listener) {
        this.listener = listener;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCourses(List<Course> courses) {
        // Replaces the list without notifying, so callers refresh the grid themselves. A null list
        // shows no cells.
        this.courses = courses;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void enterSelectionMode() {
        // Selection mode stays off unless setSelectable(true) was called, and onLongClick relies
        // on this.
        if (selectable) {
            super.enterSelectionMode();
        }
    }

    /**
     * Each key in the inherited selectedItems is a position in courses, so the ids come back in
     * key order.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < selectedItems.size(); i++) {
            int id = selectedItems.keyAt(i);
            String courseId = courses.get(id).getId();
            ids.add(courseId);
        }
        return ids;
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CourseItemHolder courseItemHolder = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.grid_course_adapter_item, parent, false);
            courseItemHolder = new CourseItemHolder(view);
            view.setTag(courseItemHolder);
        } else {
            courseItemHolder = (CourseItemHolder) view.getTag();
        }
        courseItemHolder.bind(position);
        return view;
    }

    private final class CourseItemHolder implements View.OnClickListener, View.OnLongClickListener {
        private View itemView;
        private ImageView coverView;
        private TextView titleView;
        public ImageView selectMark;

        private int position;
        private Course course;

        public CourseItemHolder(View itemView) {
            // Fix itemView width and height.
            View blankView = itemView.findViewById(R.id.useless);
            // The placeholder view is forced to an itemWidth square, while the cover below gets
            // itemWidth by itemHeight.
            ViewGroup.LayoutParams params = blankView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            blankView.setLayoutParams(params);

            this.itemView = itemView;
            coverView = (ImageView) itemView.findViewById(R.id.grid_course_adapter_item_course_cover);
            params = coverView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            coverView.setLayoutParams(params);

            titleView = (TextView) itemView.findViewById(R.id.purchase_course_title);
            selectMark = (ImageView) itemView.findViewById(R.id.grid_course_adapter_item_select_mark);

            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            // The mark has its own click listener, so onClick can tell a mark tap (v != itemView)
            // from a cell tap.
            selectMark.setOnClickListener(this);
        }

        private void updateSelectMark() {
            selectMark.setVisibility(isInSelectionMode() ? View.VISIBLE : View.GONE);
            // The selected icon shows only for a selected position in selection mode. Every other
            // case sets the unselected icon, and outside selection mode the mark is hidden anyway.
            if (isInSelectionMode() && isSelected(position)) {
                selectMark.setImageResource(R.drawable.grid_course_adapter_select_mark_select);
            } else {
                selectMark.setImageResource(R.drawable.grid_course_adapter_select_mark_unselect);
            }
        }

        private void openCourse(Context context, String courseId, int position) {
            // Modes 2 and 3 pass the referrer fields, modes 5, 10 and 11 pass the mode and
            // position, and mode 22 passes source. Any other value opens the course with its id
            // alone.
            switch (mode) {
                case 2:
                case 3:
                    CourseDetailActivity.launchFromTopicTab(context, courseId, mode, referrer, referrerPosition,
                            position);
                    break;
                case 5:
                case 10:
                case 11:
                    CourseDetailActivity.launch(context, courseId, mode, position);
                    break;
                case 22:
                    CourseDetailActivity.launchFromMoment(context, courseId, mode, source,
                            null, -1, position);
                    break;
                default:
                    CourseDetailActivity.launch(context, courseId);
                    break;
            }
        }

        public void bind(int position) {
            this.position = position;
            this.course = courses.get(position);
            titleView.setText(course.getTitle());
            String imgUrl = "";

            Cover cover = course.getCover();
            // Type 0 uses the image URL and type 1 the video's image URL. Any other type leaves
            // the URL empty.
            switch (cover.getType()) {
                case 0:
                    imgUrl = cover.getImgUrl();
                    break;
                case 1:
                    imgUrl = cover.getVideoImgUrl();
                    break;
                default:
                    break;
            }
            // Clearing first keeps a reused cell from showing the previous course's cover. An
            // empty URL then leaves the cover blank.
            ImageLoader.clear(coverView);
            if (!TextUtils.isEmpty(imgUrl)) {
                imageLoader.displaySized(imgUrl, coverView, itemWidth, itemHeight, DisplayOptions.DEFAULT);
            }
            updateSelectMark();
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            if (isInSelectionMode()) {
                // With a listener and multiSelect, a cell tap is reported as a selection without
                // toggling anything here. A mark tap toggles the selection and is reported as a
                // long press. Without a listener or multiSelect, the tap simply toggles the
                // selection.
                if (listener != null && multiSelect) {
                    if (v == itemView) {
                        listener.onCourseSelected(course, true, position);
                    } else {
                        toggleSelection(position);
                        updateSelectMark();
                        listener.onCourseLongPressed(course, true, position);
                    }
                } else {
                    toggleSelection(position);
                    updateSelectMark();
                }
            } else {
                // Outside selection mode the same split applies, reported with multiSelect false.
                // Otherwise the course opens unless it is hidden.
                if (listener != null && multiSelect) {
                    if (v == itemView) {
                        listener.onCourseSelected(course, false, position);
                    } else {
                        listener.onCourseLongPressed(course, false, position);
                    }
                } else {
                    if (displayState == 1 && !course.isVisible()) {
                        ToastUtil.showToast(context, R.string.course_has_been_deleted);
                    } else {
                        openCourse(context, course.getId(), position);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!isInSelectionMode()) {
                enterSelectionMode();
                // If selectable is false, enterSelectionMode did nothing, so the long press is
                // consumed without selecting anything.
                if (!isInSelectionMode()) {
                    return true;
                }
                if (selectionModeListener != null) {
                    selectionModeListener.onSelectionModeEntered();
                }
            }
            // The long-pressed cell is selected and its mark redrawn before the listener hears
            // about it.
            selectItem(position);
            updateSelectMark();
            if (multiSelect && listener != null) {
                if (v == itemView) {
                    listener.onCourseSelected(course, true, position);
                } else {
                    listener.onCourseLongPressed(course, true, position);
                }
            }
            // Returning true consumes the event, so no click follows the long press.
            return true;
        }
    }

    public static interface CourseSelectionListener {
        void onCourseSelected(Course course, boolean multiSelect, int position);
        void onCourseLongPressed(Course course, boolean multiSelect, int position);
    }

}
