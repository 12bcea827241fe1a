/*
 * Shows in-progress download tasks in a vertical RecyclerView through DownloadingAdapter. A
 * TaskListLoader job fills the adapter, and after each load or delete a CountValue with the task
 * count is posted on EventBus. While registered (onCreate to onDestroy), events add and remove
 * tasks and update progress and state in place. A type 1 DownloadStateEvent removes the task here,
 * while DownloadedFragment adds it on the same event. Edit mode is shown by animating the attached
 * rows directly, not by notifying the adapter.
 */
package cn.welsadex.course.control.newdonwload.ui.fragment;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.compat.animation.ViewAnimatorHelper;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.control.c.params.CountValue;
import cn.welsadex.course.control.c.params.DownloadItem;
import cn.welsadex.course.control.c.params.DownloadStateEvent;
import cn.welsadex.course.control.c.params.EmptyHolder;
import cn.welsadex.course.control.c.params.StringValue;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.newdonwload.loader.TaskListLoader;
import cn.welsadex.course.control.newdonwload.ui.adapter.DownloadingAdapter;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.utils.Logger;

import java.util.List;

public class DownloadingFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private DownloadingAdapter adapter;
    private View emptyView;

    /**
     * The callback replaces the data, refreshes visibility and then posts the new task count for
     * listeners.
     */
    private void loadData() {
        if (getActivity() != null) {
            TaskListLoader loader = new TaskListLoader(
                    getActivity(),
                    new TaskListLoader.ListCallback() {
                        @Override
                        public void onLoaded(List<DownloadTask> items) {
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            refreshEmptyState();
                            EventBus.getDefault().post(new CountValue(items.size()));
                        }
                    }
            );

            JobManagerHolder.getInstance().addJob(loader);
        }
    }


    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Uses getItemCount, so it must run after each change to the adapter's data.
     */
    private void refreshEmptyState() {
        if (adapter.getItemCount() > 0) {
            showListView();
        } else {
            showEmptyView();
        }
    }

    @Override
    public String getPageName() {
        return "DownloadingFragment";
    }

    /**
     * Enters select mode with nothing selected, then resets each attached row's image and slides
     * it to 0 to reveal the select image; rows bound later rely on the adapter for their state.
     */
    public void readFindTag() {
        adapter.setSelectMode(true);
        adapter.selectAll(false);

        int count = recyclerView.getChildCount();
        for(int index = 0; index < count; index++) {
            View childView = recyclerView.getChildAt(index);
            DownloadingAdapter.DownloadingViewHolder viewHolder = (DownloadingAdapter.DownloadingViewHolder) recyclerView.getChildViewHolder(childView);

            viewHolder.getSelectImage().setImageResource(R.drawable.downloading_unselect);

            ViewAnimatorHelper.of(viewHolder.getItemView()).cancel();
            ViewAnimatorHelper.of(viewHolder.getItemView()).translationX(0).duration(200).start();
        }
    }

    /**
     * Slides each attached row back by the adapter's select size so the select image is pushed off
     * screen again.
     */
    public void exitEditMode() {
        adapter.setSelectMode(false);
        adapter.selectAll(false);

        int count = recyclerView.getChildCount();
        for(int index = 0; index < count; index++) {
            View childView = recyclerView.getChildAt(index);
            DownloadingAdapter.DownloadingViewHolder viewHolder = (DownloadingAdapter.DownloadingViewHolder) recyclerView.getChildViewHolder(childView);

            ViewAnimatorHelper.of(viewHolder.getItemView()).cancel();
            ViewAnimatorHelper.of(viewHolder.getItemView()).translationX(-adapter.getSelectSize()).duration(200).start();
        }
    }

    /**
     * Returns the full count, which after selecting all equals the selected count.
     */
    public int selectAll() {
        adapter.selectAll(true);
        adapter.notifyDataSetChanged();
        return adapter.getItemCount();
    }

    /**
     * Posts the remaining count so listeners see the list shrink.
     */
    public void deleteSelected() {
        adapter.deleteSelected();
        adapter.notifyDataSetChanged();
        refreshEmptyState();
        EventBus.getDefault().post(new CountValue(adapter.getItemCount()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);

        Logger.info("DownloadingFragment", " onCreate view ");

        View view = inflater.inflate(R. layout.fragment_downloading, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);
        // Change animations are turned off so change notifications redraw rows immediately,
        // without a fade.
        recyclerView.getItemAnimator().setChangeDuration(0);

        emptyView = view.findViewById(R.id.common_image_text_tips_layout);

        // The adapter gets the RecyclerView so it can reach its attached rows.
        adapter = new DownloadingAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);

        // The empty view stays until the loader callback reports tasks.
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
     * Uses the onEvent form, so it runs on the posting thread: id 0 removes by task id, id 1 adds
     * the carried download.
     */
    public void onEvent(DownloadItem event) {
        if (event != null && getActivity() != null) {
            switch (event.getId()) {
                case 0:
                    adapter.removeByTaskId(event.getDownload().getTaskId());
                    refreshEmptyState();
                    break;
                case 1:
                    adapter.addTask(event.getDownload());
                    refreshEmptyState();
                    break;
            }
        }
    }

    /**
     * Here the string value removes all tasks of that course id.
     */
    public void onEventMainThread(StringValue change) {
        if (change != null && getActivity() != null) {
            adapter.removeByCourseId(change.getValue());
            refreshEmptyState();
        }
    }

    /**
     * Type 0 updates progress and type 2 updates state without touching visibility, since the
     * count stays the same; type 1 removes the task and may empty the list.
     */
    public void onEventMainThread(DownloadStateEvent event) {
        if (event != null && getActivity() != null) {
            switch (event.getType()) {
                case 0:
                    adapter.updateProgress(event.getTaskId(), event.getProgress());
                    break;
                case 1:
                    adapter.removeByKey(event.getTaskId());
                    refreshEmptyState();
                    break;
                case 2:
                    adapter.updateState(event.getTaskId(), event.getState());
                    break;
            }
        }
    }

    /**
     * Only redraws the list and refreshes visibility.
     */
    public void onEventMainThread(EmptyHolder event) {
        if (event != null && getActivity() != null) {
            adapter.notifyDataSetChanged();
            refreshEmptyState();
        }
    }

    /**
     * A user change reloads the task list, which also posts a fresh count.
     */
    public void onEventMainThread(UserChangeEvent change) {
        if (change != null && getActivity() != null) {
            loadData();
        }
    }
}
