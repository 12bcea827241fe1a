package cn.welsadex.course.control.my.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.header.HeaderOffsetListener;
import cn.welsadex.course.common.widget.scroll.ScrollChangeListener;
import cn.welsadex.course.common.widget.scroll.ScrollFragment;
import cn.welsadex.course.control.business.ServiceFragment;
import cn.welsadex.course.control.discover.introduce.CatalogFragment;
import cn.welsadex.course.control.discover.introduce.IntroduceFragment;
import cn.welsadex.course.control.evaluate.EvaluateFragment;
import cn.welsadex.course.control.my.download.DownloadStatus;
import cn.welsadex.course.domain.entity.course.Course;

/**
 * The pages of the course study screen, in the order of the introduction's tabs: detail (0),
 * catalog (1), evaluation (2) and, for a course with a service, service (3). Each page added
 * (addFragment, also for pages the manager restores) is joined to the screen: its scrolling goes
 * to the listener's onScroll, and getFragments() holds, by page position, a HeaderOffsetListener
 * that passes the header offset on to that page.
 */
public class StudyPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private Course course;
    private int pageCount;
    private HeaderOffsetListener listener;

    private final SparseArrayCompat<ScrollFragment> pages = new SparseArrayCompat<>();
    private final SparseArrayCompat<HeaderOffsetListener> fragments = new SparseArrayCompat<>();

    public StudyPagerAdapter(Activity activity, FragmentManager fm, Course course) {
        super(fm);
        this.course = course;
        titles = new String[] { activity.getString(R.string.detail), activity.getString(R.string.catalog),
                activity.getString(R.string.evaluate), activity.getString(R.string.service) };
        updatePageCount();
    }

    public void setFragmentAddListener(HeaderOffsetListener listener) {
        this.listener = listener;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * After a new course: the page count follows its service, and the pages show it.
     */
    public void reset() {
        updatePageCount();
        refresh();
    }

    /** Binds the current course again on every page that exists. */
    public void refresh() {
        for (int i = 0; i < pages.size(); i++) {
            ScrollFragment page = pages.valueAt(i);
            if (page instanceof IntroduceFragment) {
                ((IntroduceFragment) page).updateCourse(course, true, 0);
            } else if (page instanceof CatalogFragment) {
                ((CatalogFragment) page).updateCourse(course, 1);
            } else if (page instanceof EvaluateFragment) {
                ((EvaluateFragment) page).updateCourse(course, true, 2);
            } else if (page instanceof ServiceFragment) {
                ((ServiceFragment) page).updateCourse(course, 3, true);
            }
        }
    }

    private void updatePageCount() {
        pageCount = course != null && course.hasService() != null && course.hasService() ? 4 : 3;
    }

    /**
     * None of these pages lists lecture downloads, so there is no download state: null, and the
     * screen disables its download menu.
     */
    public DownloadStatus.MenuState getMenuState() {
        return null;
    }

    /** No page holds lecture downloads to start (see getMenuState). */
    public void startAllItem() {
    }

    /** No page holds lecture downloads to resume (see getMenuState). */
    public void resumeAllItem() {
    }

    /** No page holds lecture downloads to pause (see getMenuState). */
    public void pauseAllItem() {
    }

    public void addFragment(Fragment fragment) {
        int position;
        if (fragment instanceof IntroduceFragment) {
            position = 0;
        } else if (fragment instanceof CatalogFragment) {
            position = 1;
        } else if (fragment instanceof EvaluateFragment) {
            position = 2;
        } else if (fragment instanceof ServiceFragment) {
            position = 3;
        } else {
            return;
        }
        ScrollFragment page = (ScrollFragment) fragment;
        PageLink link = new PageLink(this, page);
        page.setScrollChangeListener(link);
        pages.put(position, page);
        fragments.put(position, link);
    }

    public SparseArrayCompat<HeaderOffsetListener> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return IntroduceFragment.newInstance(course, true, position);
            case 1:
                return CatalogFragment.newInstance(course, position);
            case 2:
                return EvaluateFragment.newInstance(course, true, position);
            default:
                return ServiceFragment.newInstance(course, position, true);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * One page's link to the screen: the page's scrolling to the screen's listener, the screen's
     * header offset to the page.
     */
    static class PageLink implements HeaderOffsetListener, ScrollChangeListener {

        private final StudyPagerAdapter adapter;
        private final ScrollFragment page;

        PageLink(StudyPagerAdapter adapter, ScrollFragment page) {
            this.adapter = adapter;
            this.page = page;
        }

        @Override
        public void onScrollChanged(View view, int position) {
            if (adapter.listener != null) {
                adapter.listener.onScroll(view, position);
            }
        }

        @Override
        public void onHeaderOffsetChanged(int headerBottom, int headerTranslation) {
            page.onHeaderOffsetChanged(headerBottom, headerTranslation);
        }

        @Override
        public void onScroll(View view, int position) {
            onScrollChanged(view, position);
        }

        @Override
        public void setHeaderOffset(int offset, int headerTranslation) {
            page.onHeaderOffsetChanged(offset, headerTranslation);
        }
    }
}
