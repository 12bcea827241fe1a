package cn.welsadex.course.control.discover.fragment;

import cn.welsadex.course.control.hot.HotCategoryCourseFragment;

/**
 * All the courses of a category, as the first tab of CategoryCoursesActivity: the category course
 * list of the hot tab.
 */
public class CategoryAllCoursesFragment extends HotCategoryCourseFragment {

    public static CategoryAllCoursesFragment newInstance(String categoryId, int source) {
        CategoryAllCoursesFragment fragment = new CategoryAllCoursesFragment();
        fragment.setArguments(HotCategoryCourseFragment.newInstance(categoryId, -1, categoryId).getArguments());
        return fragment;
    }
}
