package cn.welsadex.course.control.download.course.ui.lecture;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.control.download.course.database.CourseDownloadEntity;
import cn.welsadex.course.control.download.course.database.LectureDownloadEntity;
import cn.welsadex.course.control.download.manager.DownloadManager;
import cn.welsadex.course.control.download.manager.DownloadTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The two pages of a course's lecture downloads (0 downloading, 1 downloaded), each a list of
 * lectures that can be checked for deletion. Selection and the counts apply to the page shown.
 */
public class LectureDownloadPagerAdapter extends FragmentPagerAdapter {

    /** Told when the lists of the pages change. */
    public interface PagerListener {
        void onPagerChanged();
    }

    /** Told when a lecture is checked or unchecked (a long press starts selecting). */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    private final Context context;
    private final CourseDownloadEntity course;
    private final List<List<LectureDownloadEntity>> pages = new ArrayList<List<LectureDownloadEntity>>();
    private final LectureListFragment[] fragments = new LectureListFragment[2];
    private final Set<String> checked = new HashSet<String>();
    private Map<String, DownloadTask> tasks;
    private boolean selecting;
    private int currentPage;
    private PagerListener pagerListener;
    private SelectionListener selectionListener;

    public LectureDownloadPagerAdapter(Context context, CourseDownloadEntity course, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.course = course;
        pages.add(new ArrayList<LectureDownloadEntity>());
        pages.add(new ArrayList<LectureDownloadEntity>());
    }

    public void setPagerChangeListener(PagerListener listener) {
        this.pagerListener = listener;
    }

    public void setSelectionChangeListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        LectureListFragment fragment = new LectureListFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.downloading_1 : R.string.downloaded);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPage = position;
    }

    /** Called for each page fragment as it attaches (also for ones restored by the FragmentManager). */
    public void addFragment(Fragment fragment) {
        if (fragment instanceof LectureListFragment) {
            LectureListFragment page = (LectureListFragment) fragment;
            page.owner = this;
            fragments[page.getArguments().getInt("page")] = page;
        }
    }

    public void setDownloadingLectures(List<LectureDownloadEntity> lectures) {
        pages.set(0, lectures);
        refresh();
        if (pagerListener != null) {
            pagerListener.onPagerChanged();
        }
    }

    public void setDownloadedLectures(List<LectureDownloadEntity> lectures) {
        pages.set(1, lectures);
        refresh();
        if (pagerListener != null) {
            pagerListener.onPagerChanged();
        }
    }

    private List<LectureDownloadEntity> current() {
        return pages.get(currentPage);
    }

    public int getTotalCount() {
        return current().size();
    }

    public int getCheckedCount() {
        return getCheckedLectures().size();
    }

    public List<LectureDownloadEntity> getCheckedLectures() {
        List<LectureDownloadEntity> result = new ArrayList<LectureDownloadEntity>();
        for (LectureDownloadEntity lecture : current()) {
            if (checked.contains(lecture.getLectureId())) {
                result.add(lecture);
            }
        }
        return result;
    }

    public boolean isAllChecked() {
        return !current().isEmpty() && getCheckedCount() == current().size();
    }

    public void selectAll() {
        for (LectureDownloadEntity lecture : current()) {
            checked.add(lecture.getLectureId());
        }
    }

    public void unselectAll() {
        checked.clear();
    }

    public void enterSelectMode() {
        selecting = true;
    }

    public void exitSelectMode() {
        selecting = false;
        checked.clear();
    }

    /** Reloads the lecture names from the download manager and redraws both pages. */
    public void refresh() {
        tasks = DownloadManager.getInstance().getTasks();
        for (LectureListFragment fragment : fragments) {
            if (fragment != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    private String titleOf(LectureDownloadEntity lecture) {
        DownloadTask task = tasks == null ? null : tasks.get(lecture.getDownloadId());
        String name = task != null && task.name != null ? task.name : course.getCourseTitle();
        return (lecture.getIndex() + 1) + ". " + name;
    }

    private void toggle(LectureDownloadEntity lecture) {
        if (!checked.remove(lecture.getLectureId())) {
            checked.add(lecture.getLectureId());
        }
        refresh();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    /**
     * One page: its lectures, checkable while selecting; a long press starts selecting.
     */
    public static class LectureListFragment extends BaseFragment {
        LectureDownloadPagerAdapter owner;
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return owner == null ? 0 : lectures().size();
            }

            @Override
            public Object getItem(int position) {
                return lectures().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
                }
                CheckedTextView text = (CheckedTextView) convertView;
                LectureDownloadEntity lecture = lectures().get(position);
                text.setText(owner.titleOf(lecture));
                text.setChecked(owner.selecting && owner.checked.contains(lecture.getLectureId()));
                return convertView;
            }
        };

        private List<LectureDownloadEntity> lectures() {
            return owner.pages.get(getArguments().getInt("page"));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView list = new ListView(getActivity());
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (owner.selecting) {
                        owner.toggle(lectures().get(position));
                    }
                }
            });
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    owner.selecting = true;
                    owner.toggle(lectures().get(position));
                    return true;
                }
            });
            return list;
        }

        @Override
        public String getPageName() {
            return "LectureListFragment";
        }
    }
}
