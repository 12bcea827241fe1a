package cn.welsadex.course.control.discover.fragment;

/**
 * Course list of one sub-category, as a tab of CategoryCoursesActivity: the category page's list,
 * on its hot courses.
 */
public class CategoryCourseListFragment extends cn.welsadex.course.control.discover.category.CategoryCourseListFragment {

    public static CategoryCourseListFragment newInstance(String categoryId, int source) {
        CategoryCourseListFragment fragment = new CategoryCourseListFragment();
        fragment.setArguments(cn.welsadex.course.control.discover.category.CategoryCourseListFragment
                .newInstance(categoryId, source, 0).getArguments());
        return fragment;
    }
}
