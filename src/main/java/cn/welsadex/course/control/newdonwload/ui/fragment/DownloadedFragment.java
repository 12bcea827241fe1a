/*
 * Shows finished downloads in a two-column GridListView through DownloadGridAdapter. A
 * DownloadListLoader job loads the items, and its callback replaces the adapter data and switches
 * between the list and the empty view. The fragment is registered on EventBus from onCreate to
 * onDestroy: events remove items by course or task id, add an item when a task reports completion,
 * and reload everything when the user changes. The host calls the edit methods, which change the
 * adapter's select mode and redraw the whole grid.
 */
package cn.welsadex.course.control.newdonwload.ui.fragment;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.control.c.params.DownloadItem;
import cn.welsadex.course.control.c.params.DownloadStateEvent;
import cn.welsadex.course.control.c.params.StringValue;
import cn.welsadex.course.control.c.params.TextValue;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.newdonwload.loader.DownloadListLoader;
import cn.welsadex.course.control.newdonwload.ui.adapter.DownloadGridAdapter;
import cn.welsadex.course.utils.Logger;

import java.util.List;

public class DownloadedFragment extends BaseFragment {

    private GridListView listView;
    private DownloadGridAdapter adapter;
    private View emptyView;

    /**
     * Skipped when detached; otherwise runs the loader through the shared job manager, and its
     * callback applies the result and refreshes the empty state.
     */
    private void loadData() {
        if (getActivity() != null) {
            DownloadListLoader loader = new DownloadListLoader(
                    getActivity(),
                    new DownloadListLoader.ListCallback() {
                        @Override
                        public void onLoaded(List<cn.welsadex.course.control.newdonwload.ui.DownloadItem> items) {
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            refreshEmptyState();
                        }
                    }
            );

            JobManagerHolder.getInstance().addJob(loader);
        }
    }


    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Decides visibility from the adapter's count, so it must run after every change to the
     * adapter's data.
     */
    private void refreshEmptyState() {
        if (adapter.getCount() > 0) {
            showListView();
        } else {
            showEmptyView();
        }
    }

    @Override
    public String getPageName() {
        return "DownloadedFragment";
    }

    /**
     * Enters select mode with nothing selected.
     */
    public void readFindTag() {
        adapter.setSelectMode(true);
        adapter.selectAll(false);
        adapter.notifyDataSetChanged();
    }

    public void exitEditMode() {
        adapter.setSelectMode(false);
        adapter.selectAll(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects every item and returns the adapter's full count, which is then the selected count.
     */
    public int selectAll() {
        adapter.selectAll(true);
        adapter.notifyDataSetChanged();
        return adapter.getCount();
    }

    /**
     * Refreshes the empty state because deleting can leave the grid empty.
     */
    public void deleteSelected() {
        adapter.deleteSelected();
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the handlers below stay active across
        // view recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity, falls back to the base fragment's view and does no setup.
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);

        Logger.info("DownloadedFragment", " onCreate view ");

        View view = inflater.inflate(R.layout.fragment_downloaded, container, false);

        listView = (GridListView) view.findViewById(R.id.listview);
        // Fixed two-column layout with pull-to-refresh and load-more turned off, since data
        // arrives only through loadData and events.
        listView.setRequestColumns(2);
        listView.setRowItemMarginRight(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin));
        listView.setRowItemMarginLeft(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin));
        listView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin_left));
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        emptyView = view.findViewById(R.id.common_image_text_tips_layout);

        adapter = new DownloadGridAdapter(getActivity());
        listView.setAdapter(adapter);

        // The empty view stays visible until the loader's callback reports items.
        showEmptyView();
        loadData();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }


    /**
     * Uses EventBus's onEvent form, so it runs on the posting thread; only id 0 is handled,
     * removing by the download's task id.
     */
    public void onEvent(DownloadItem event) {
        if (event != null && getActivity() != null) {
            switch (event.getId()) {
                case 0:
                    adapter.removeCourseItem(event.getDownload().getTaskId());
                    refreshEmptyState();
                    break;
            }
        }
    }


    /**
     * The string value is taken as a course id and its items are removed.
     */
    public void onEventMainThread(StringValue change) {
        if (change != null && getActivity() != null) {
            adapter.removeCourseItem(change.getValue());
            refreshEmptyState();
        }
    }

    /**
     * Type 1 adds the finished task to this grid; other types are ignored here.
     */
    public void onEventMainThread(DownloadStateEvent event) {
        if (event != null && getActivity() != null) {
            switch (event.getType()) {
                case 1:
                    adapter.addItem(event.getTaskId());
                    refreshEmptyState();
                    break;
            }
        }
    }

    /**
     * The text value is taken as a task id and that item is removed.
     */
    public void onEventMainThread(TextValue change) {
        if (change != null && getActivity() != null) {
            adapter.removeTaskItem(change.getValue());
            refreshEmptyState();
        }
    }

    /**
     * A user change reloads the whole list for the new account.
     */
    public void onEventMainThread(UserChangeEvent change) {
        if (change != null && getActivity() != null) {
            loadData();
        }
    }
}
