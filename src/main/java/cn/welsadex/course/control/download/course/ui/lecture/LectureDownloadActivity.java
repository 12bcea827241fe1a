/*
 * Lists the lectures of one downloaded course on a two-page pager: page 0 holds unfinished
 * downloads and page 1 holds finished ones. A background task loads the lectures from the download
 * database and splits them by download task status, then hands both lists to the pager adapter.
 * Toolbar items are recomputed from the current page and the list contents. They pause or resume
 * unfinished downloads through the download content provider, or open a selection action mode for
 * deleting lectures. Completion events move lectures between the lists, but while the action mode
 * is open they are held back until it ends. Deletions post events that refresh the course, or
 * remove it when no lecture is left.
 */
package cn.welsadex.course.control.download.course.ui.lecture;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.control.event.CourseEvents.CourseDeleteEvent;
import cn.welsadex.course.control.event.CourseEvents.CourseEntityChangedEvent;
import cn.welsadex.course.control.event.download.LectureDeleteEvent;
import cn.welsadex.course.control.download.compat.course.CourseDownloadCompat;
import cn.welsadex.course.control.download.core.DownloadContract;
import cn.welsadex.course.control.download.core.DownloadService;
import cn.welsadex.course.control.download.manager.DownloadManager;
import cn.welsadex.course.control.download.manager.DownloadTask;
import cn.welsadex.course.control.download.manager.event.DownloadEvents;
import cn.welsadex.course.control.download.manager.event.DownloadUpdateEvent;
import cn.welsadex.course.control.download.course.database.CourseDownloadEntity;
import cn.welsadex.course.control.download.course.database.DownloadDatabase;
import cn.welsadex.course.control.download.course.database.LectureDownloadEntity;
import cn.welsadex.course.utils.FormatUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LectureDownloadActivity extends BaseActivity implements FragmentHost {
  private Toolbar toolbar;
  ViewPager viewPager;

  /**
   * Built lazily by initPagerAdapter, from initViews or onFragmentAttached, whichever runs first.
   */
  LectureDownloadPagerAdapter pagerAdapter;
  private ScrollableIndicator indicator;
  private TextView contentHintText;
  private View loadHintView;
  private View loadingView;
  /**
   * Set to the view pager in initViews; showLoading and showContent swap it against the loading
   * view.
   */
  private View contentView;

  /**
   * 正在下载和暂停的 上课
   */
  private List<LectureDownloadEntity> downloadingLectures = new ArrayList<>();
  /**
   * 已经下载完成的课程
   */
  private List<LectureDownloadEntity> downloadedLectures = new ArrayList<>();

  /**
   * 处于action mode 中时保存的下载或者下载完成的课程。
   */
  private List<LectureDownloadEntity> pendingLectures = new ArrayList<>();

  /**
   * All four stay null until onCreateOptionsMenu runs, and updateMenuItems does nothing until
   * every one of them is set.
   */
  private MenuItem continueDownloadItem;
  private MenuItem deleteAllItem;
  private MenuItem pausedDownloadItem;
  private MenuItem selectModeItem;

  /**
   * Read from the intent extra "course" and reloaded from the database after each
   * LectureDeleteEvent.
   */
  private CourseDownloadEntity courseEntity;

  /**
   * Non-null only while the selection action mode is open; the listeners that start it set it, and
   * onDestroyActionMode clears it.
   */
  ActionMode actionMode;
  /**
   * One callback instance is reused for every action mode, so its inflated custom view is kept
   * between modes.
   */
  @SuppressLint("InflateParams")
  ActionModeCallback actionModeCallback = new ActionModeCallback();


  /**
   * The intent must be read first: the adapter is built with courseEntity, the toolbar title comes
   * from it, and the load task uses its course id.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download_lecture_manage);

    readEntityFromIntent();

    initViews();
    initToolbar();

    showLoading();
    loadLectures();

    // 默认显示下载完成
    viewPager.setCurrentItem(1, false);
  }

  private void loadLectures() {
    LoadLecturesTask loadLecturesTask = new LoadLecturesTask();
    // The course id becomes params[0] of the background query.
    loadLecturesTask.execute(courseEntity.getCourseId());
  }

  /**
   * Puts the entity under the "course" extra, which readEntityFromIntent reads back.
   */
  public static void start(Context context, CourseDownloadEntity entity) {
    Intent intent = new Intent();
    intent.putExtra("course", entity);
    intent.setClass(context, LectureDownloadActivity.class);
    context.startActivity(intent);
  }

  /**
   * A lecture with no task in the download manager, or whose task status is anything other than
   * 200, counts as unfinished.
   */
  private boolean isLectureDownloaded(LectureDownloadEntity lecture) {
    DownloadTask downloadTask =
        DownloadManager.getInstance().getTask(lecture.getDownloadId());
    return downloadTask != null && downloadTask.status == 200;
  }

  private void readEntityFromIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      courseEntity = intent.getParcelableExtra("course");
    }
  }

  @Override protected boolean hasFragment() {
    return true;
  }

  /**
   * This can run before onCreate has read the intent or built the adapter, so it does both when
   * needed; initPagerAdapter creates the adapter only once, so the later call from initViews
   * reuses this one.
   */
  @Override public void onFragmentAttached(Fragment fragment) {
    if (courseEntity == null) {
      readEntityFromIntent();
    }
    initPagerAdapter();
    pagerAdapter.addFragment(fragment);
  }

  private boolean containsInDownloading(LectureDownloadEntity lecture) {
    // 按下载 id 比较，而不是用 equals
    boolean found = false;
    // Linear scan. TextUtils.equals treats two null ids as equal, so lectures without a download
    // id match each other.
    for (int i = 0; i < downloadingLectures.size(); i++) {
      if (TextUtils.equals(lecture.getDownloadId(), downloadingLectures.get(i).getDownloadId())) {
        found = true;
        break;
      }
    }

    return found;
  }

  private void initViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);

    viewPager = (ViewPager) findViewById(R.id.viewpager);
    initPagerAdapter();
    viewPager.setAdapter(pagerAdapter);
    indicator = (ScrollableIndicator) findViewById(R.id.indicator);
    indicator.setViewPager(viewPager);
    // Page switches from the indicator go to IndicatorPageListener, which closes any open
    // selection.
    indicator.setOnPageChangeListener(new IndicatorPageListener(this));

    loadHintView = findViewById(R.id.load_hint_view);
    contentHintText = (TextView) findViewById(R.id.content_hint_text);
    contentHintText.setText(R.string.no_lecture_downloaded);
    loadingView = findViewById(R.id.loading_view);
    contentView = viewPager;
  }

  /**
   * Keeps downloadedLectures ascending by getIndex by inserting before the first entry with a
   * larger index, so equal indices go after existing ones. Example: with indices [1, 3, 5], index
   * 4 goes in at position 2, giving [1, 3, 4, 5]. Index 6 finds no larger entry and is appended.
   * An entry already present by equals is skipped.
   */
  private void insertDownloadedSorted(LectureDownloadEntity lecture) {

    if (!downloadedLectures.contains(lecture)) {

      for (int i = 0; i < downloadedLectures.size(); i++) {
        int current = downloadedLectures.get(i).getIndex();
        int newCurrent = lecture.getIndex();
        if (current > newCurrent) {
          downloadedLectures.add(i, lecture);
          return;
        }
      }
      downloadedLectures.add(downloadedLectures.size(), lecture);
    }
  }

  final void updateMenuItems() {
    if (continueDownloadItem != null
        && deleteAllItem != null
        && pausedDownloadItem != null
        && selectModeItem != null) {
      // Page 0 is the unfinished list, where all four actions show only when it is non-empty. On
      // page 1, continue and pause are always hidden, and select and delete-all show only when
      // finished lectures exist.
      if (viewPager.getCurrentItem() == 0) {

        if (downloadingLectures != null && !downloadingLectures.isEmpty()) {
          selectModeItem.setVisible(true);
          continueDownloadItem.setVisible(true);
          deleteAllItem.setVisible(true);
          pausedDownloadItem.setVisible(true);
        } else {
          selectModeItem.setVisible(false);
          continueDownloadItem.setVisible(false);
          deleteAllItem.setVisible(false);
          pausedDownloadItem.setVisible(false);
        }
      } else {
        continueDownloadItem.setVisible(false);
        pausedDownloadItem.setVisible(false);

        if (downloadedLectures != null && !downloadedLectures.isEmpty()) {
          selectModeItem.setVisible(true);
          deleteAllItem.setVisible(true);
        } else {
          selectModeItem.setVisible(false);
          deleteAllItem.setVisible(false);
        }
      }
    }
  }

  /**
   * The null check makes repeated calls harmless. The adapter keeps the courseEntity value it was
   * created with.
   */
  private void initPagerAdapter() {
    if (pagerAdapter == null) {
      pagerAdapter =
          new LectureDownloadPagerAdapter(this, courseEntity, getSupportFragmentManager());
      PagerChangeListener pagerChangeListener = new PagerChangeListener(this);
      pagerAdapter.setPagerChangeListener(pagerChangeListener);
      SelectionChangeListener selectionChangeListener = new SelectionChangeListener(this);
      pagerAdapter.setSelectionChangeListener(selectionChangeListener);
    }
  }

  /**
   * 缓存在 ActionMode 中的更新。见 {@link #pendingLectures}。
   */
  private void applyPendingChanges() {
    // Nothing happens when no completion arrived during the action mode, so closing a mode without
    // pending items leaves the lists as they are.
    if (!pendingLectures.isEmpty()) {
      // * 1. 将数据 转移到 downloaded Lectures
      // * 2. update Menu items
      // * 3.clear pending items
      // * 4. update viewpager adapter

      for (int i = 0; i < pendingLectures.size(); i++) {
        LectureDownloadEntity lecture = pendingLectures.get(i);
        // A pending lecture goes to the finished list only if it is still among the unfinished
        // ones by download id. A lecture that was deleted while the mode was open was already
        // removed by the delete handler, so it is not added back.
        boolean containsInDownloading = containsInDownloading(lecture);
        if (containsInDownloading) {
          insertDownloadedSorted(lecture);
        }
        // downloading lectures 当前显示的有可能是  已经完成的。
        // downloaded 不显示当前没有结束下载的。
        downloadingLectures.remove(lecture);
      }
      updateMenuItems();
      pendingLectures.clear();

      // The adapter gets the updated lists only after the pending buffer is cleared, so a later
      // call finds it empty.
      pagerAdapter.setDownloadingLectures(downloadingLectures);
      pagerAdapter.setDownloadedLectures(downloadedLectures);
    }
  }

  private boolean isInActionMode() {
    return actionMode != null;
  }

  /**
   * Needs courseEntity to be non-null for the title.
   */
  private void initToolbar() {
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));
    getSupportActionBar().setTitle(courseEntity.getCourseTitle());
    toolbar.setNavigationIcon(R.drawable.md_back);
    toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
    toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    toolbar.setOnMenuItemClickListener(new MenuClickListener(this));
  }

  /**
   * The hint view stays invisible in both states shown here.
   */
  private void showContent() {
    loadingView.setVisibility(View.INVISIBLE);
    contentView.setVisibility(View.VISIBLE);
    loadHintView.setVisibility(View.INVISIBLE);
  }

  private void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
    contentView.setVisibility(View.INVISIBLE);
    loadHintView.setVisibility(View.INVISIBLE);
  }

  @Override protected String getStatisticTag() {
    return "LectureDownloadActivity";
  }

  /**
   * The menu can be created after the lectures have loaded, so the visibility is computed here as
   * well as after the load.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.download_lecture, menu);
    continueDownloadItem = menu.findItem(R.id.continue_download);
    deleteAllItem = menu.findItem(R.id.delete_all_download);
    pausedDownloadItem = menu.findItem(R.id.paused_download);
    selectModeItem = menu.findItem(R.id.select_mode);
    updateMenuItems();
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Runs after DeleteConfirmListener has already pruned both lists, so the emptiness checks see
   * the state after the deletion.
   */
  public void onEventMainThread(LectureDeleteEvent event) {
    if (downloadedLectures == null || downloadingLectures == null) {
      return;
    }
    updateMenuItems();
    Logger.info("LectureDownloadActivity",
        "delete lecture event downloading "
            + downloadingLectures.isEmpty()
            + " downloaded "
            + downloadedLectures.isEmpty());
    // 所有下载的课程都被删了，将所有当前的 课程给删了。
    if (downloadingLectures.isEmpty() && downloadedLectures.isEmpty()) {
      EventBus.getDefault().post(new CourseDeleteEvent(courseEntity.getCourseId()));
    }
    // The course row is reloaded so that subscribers of CourseEntityChangedEvent get the current
    // database values.
    courseEntity =
        DownloadDatabase.getInstance(this).getCourseDao().load(courseEntity.getCourseId());
    EventBus.getDefault().post(new CourseEntityChangedEvent(courseEntity));
  }

  /**
   * Shows a custom title view with the checked count and a menu with select-all and delete.
   */
  @SuppressLint("InflateParams") class ActionModeCallback implements ActionMode.Callback {
    private MenuItem selectAllItem;

    private View actionModeView;
    private TextView countView;

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {

      // Inflated with no parent, which is why InflateParams is suppressed, and only on the first
      // action mode.
      if (actionModeView == null) {
        actionModeView =
            LayoutInflater.from(LectureDownloadActivity.this).inflate(R.layout.action_mode_layout,
                null);
        countView = (TextView) actionModeView.findViewById(R.id.textview);
      }
      mode.setCustomView(actionModeView);
      getMenuInflater().inflate(R.menu.action_mode_menu, menu);
      selectAllItem = menu.findItem(R.id.select_all);
      updateCheckView();
      return true;
    }

    /**
     * Returning false reports that the menu was not changed.
     */
    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return false;
    }

    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      boolean handled = true;
      switch (item.getItemId()) {
        case R.id.select_all:
          // Select-all works as a toggle: if everything is checked it clears the selection,
          // otherwise it checks all.
          if (pagerAdapter.isAllChecked()) {
            pagerAdapter.unselectAll();
          } else {
            pagerAdapter.selectAll();
          }
          pagerAdapter.refresh();
          updateCheckView();
          break;
        case R.id.delete:
          int checkedNums = pagerAdapter.getCheckedCount();
          // The confirmation dialog opens only when at least one lecture is checked; otherwise a
          // toast asks the user to check one.
          if (checkedNums > 0) {
            ConfirmDialog2 deleteConfirmDialog =
                new ConfirmDialog2.ConfirmDialogBuilder(LectureDownloadActivity.this).setTitle(R.string.dialog_delete_title).setMessage(R.string.confirm_to_delete_checed_item)
                        .setPositiveButton(R.string.dialog_confirm).setNegativeButton(R.string.dialog_cancel).build();
            deleteConfirmDialog.setListener(new DeleteConfirmListener(this));
            deleteConfirmDialog.show();
          } else {
            ToastUtil.showToast(LectureDownloadActivity.this, R.string.you_havenot_check_anyone_lecture);
          }
          break;
        default:
          handled = false;
          break;
      }
      return handled;
    }

    /**
     * Shows the checked and total counts from the adapter. The icon switches to unselect_all when
     * everything is checked. Before onCreateActionMode has inflated the view, it only logs a
     * warning.
     */
    public void updateCheckView() {
      if (selectAllItem != null && countView != null) {
        if (countView != null) {
          countView.setText(FormatUtils.formatCheckedCount(pagerAdapter.getCheckedCount(),
              pagerAdapter.getTotalCount()));
        }
        if (pagerAdapter.isAllChecked()) {
          selectAllItem.setIcon(R.drawable.unselect_all);
        } else {
          selectAllItem.setIcon(R.drawable.select_all);
        }
      } else {
        Logger.warn("LectureDownloadActivity",
            " update check view , null checkItem"
                + (selectAllItem == null)
                + " countTextview"
                + (countView == null));
      }
    }

    /**
     * actionMode is cleared first so isInActionMode is false again. Completions held during the
     * mode are then applied before the final refresh redraws the pages.
     */
    @Override public void onDestroyActionMode(ActionMode mode) {
      actionMode = null;
      pagerAdapter.exitSelectMode();
      applyPendingChanges();
      pagerAdapter.refresh();
    }
  }

  /**
   * Queries the database and task status on a worker thread, and publishes the split lists on the
   * main thread.
   */
  class LoadLecturesTask extends AsyncTask<String, Void, LectureLoadResult> {

    @Override protected LectureLoadResult doInBackground(String... params) {
      return queryLectures(params);
    }

    @Override protected void onPostExecute(LectureLoadResult result) {
      onLecturesLoaded(result);
    }

    protected LectureLoadResult queryLectures(String... params) {
      List<LectureDownloadEntity> lectures =
          DownloadDatabase.getInstance(LectureDownloadActivity.this).getLecturesByCourseId(params[0]);

      List<LectureDownloadEntity> downloading = new ArrayList<>();
      List<LectureDownloadEntity> downloaded = new ArrayList<>();
      // Each lecture lands in exactly one list, and the database order is kept within each list.
      for (LectureDownloadEntity lecture : lectures) {
        if (isLectureDownloaded(lecture)) {
          downloaded.add(lecture);
        } else {
          downloading.add(lecture);
        }
      }
      return new LectureLoadResult(downloading, downloaded);
    }

    protected void onLecturesLoaded(LectureLoadResult lists) {

      Logger.info("LectureDownloadActivity", "loaded lectureDownload data");
      // The loaded lists replace the field lists outright, so earlier contents are dropped.
      downloadingLectures = lists.downloading;
      downloadedLectures = lists.downloaded;
      pagerAdapter.setDownloadingLectures(downloadingLectures);
      pagerAdapter.setDownloadedLectures(downloadedLectures);

      showContent();
      updateMenuItems();
    }

  }

  /**
   * Progress updates only redraw the pages; the lists themselves stay as they are.
   */
  public void onEventMainThread(DownloadUpdateEvent event) {
    if (pagerAdapter != null) {
      pagerAdapter.refresh();
    }
  }

  public void onEventMainThread(DownloadEvents.DownloadCompletedEvent event) {
    DownloadTask task = event.task;
    String taskId = task.downloadId;
    // The lecture is looked up by the task's download id. Completions for unknown lectures or for
    // other courses are ignored.
    LectureDownloadEntity lecture =
        DownloadDatabase.getInstance(this).getLectureByDownloadId(taskId);

    if (lecture == null
        || lecture.getCourseId() == null
        || !lecture.getCourseId().equals(courseEntity.getCourseId())) {
      return;
    }

    if (lecture != null) {
      // While selection is open the change is only buffered in pendingLectures, so the lists
      // behind the current selection stay the same; applyPendingChanges moves it when the mode
      // ends.
      if (isInActionMode()) {
        Logger.info("LectureDownloadActivity", " 添加 下载完成的缓存" + lecture.getIndex());
        pendingLectures.add(lecture);
      } else {
        // Removal uses equals on the freshly loaded entity, while insertDownloadedSorted keeps the
        // finished list ordered.
        downloadingLectures.remove(lecture);
        insertDownloadedSorted(lecture);
        pagerAdapter.setDownloadingLectures(downloadingLectures);
        pagerAdapter.setDownloadedLectures(downloadedLectures);
        updateMenuItems();
      }
    }
  }

  /**
   * Carries both lists from doInBackground to onPostExecute.
   */
  class LectureLoadResult {
    public List<LectureDownloadEntity> downloading;
    public List<LectureDownloadEntity> downloaded;

    public LectureLoadResult(List<LectureDownloadEntity> downloading,
        List<LectureDownloadEntity> downloaded) {
      this.downloading = downloading;
      this.downloaded = downloaded;
    }
  }

  /** Switching pages ends the selection and shows the new page's actions. */
  static class IndicatorPageListener implements ViewPager.OnPageChangeListener {
    private final LectureDownloadActivity activity;

    IndicatorPageListener(LectureDownloadActivity activity) {
      this.activity = activity;
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public void onPageSelected(int position) {
      if (activity.actionMode != null) {
        // Finishing runs onDestroyActionMode, which applies pending completions before the menu is
        // recomputed.
        activity.actionMode.finish();
      }
      activity.updateMenuItems();
    }

    @Override public void onPageScrollStateChanged(int state) {
    }
  }

  static class PagerChangeListener implements LectureDownloadPagerAdapter.PagerListener {
    private final LectureDownloadActivity activity;

    PagerChangeListener(LectureDownloadActivity activity) {
      this.activity = activity;
    }

    /**
     * Called by the adapter when its pages change, so the toolbar follows the current page and
     * list contents.
     */
    @Override public void onPagerChanged() {
      activity.updateMenuItems();
    }
  }

  /** A checked lecture starts the selection action mode, or updates its count. */
  static class SelectionChangeListener implements LectureDownloadPagerAdapter.SelectionListener {
    private final LectureDownloadActivity activity;

    SelectionChangeListener(LectureDownloadActivity activity) {
      this.activity = activity;
    }

    @Override public void onSelectionChanged() {
      // A mode is started only if none is open, so later checks reuse it and just refresh its
      // count.
      if (activity.actionMode == null) {
        activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
      }
      activity.actionModeCallback.updateCheckView();
    }
  }

  /**
   * Toolbar actions: select, resume or pause this course's unfinished lectures, or select every
   * lecture of the page for deletion.
   */
  static class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    final LectureDownloadActivity activity;

    MenuItemClickListener(LectureDownloadActivity activity) {
      this.activity = activity;
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
      switch (item.getItemId()) {
        // Both items open the selection; delete-all also checks everything first. Removal still
        // needs the delete action and its confirmation.
        case R.id.select_mode:
        case R.id.delete_all_download:
          activity.pagerAdapter.enterSelectMode();
          if (item.getItemId() == R.id.delete_all_download) {
            activity.pagerAdapter.selectAll();
          }
          activity.pagerAdapter.refresh();
          if (activity.actionMode == null) {
            activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
          }
          activity.actionModeCallback.updateCheckView();
          return true;
        case R.id.continue_download:
          // Rewrites control and status on every unfinished row of this course's lectures, then
          // starts DownloadService.
          updateDownloading(0, 190);
          activity.startService(new Intent(activity, DownloadService.class));
          return true;
        case R.id.paused_download:
          // Pausing only rewrites the rows; no service is started.
          updateDownloading(1, 193);
          return true;
        default:
          return false;
      }
    }

    /**
     * Sends one content-provider update per lecture in the unfinished list. Rows are matched by
     * lecture_ID, and rows whose status is "200" are left unchanged. The in-memory lists are not
     * touched here.
     */
    private void updateDownloading(int control, int status) {
      for (LectureDownloadEntity lecture : activity.downloadingLectures) {
        ContentValues values = new ContentValues();
        values.put("control", control);
        values.put("status", status);
        activity.getContentResolver().update(DownloadContract.CONTENT_URI, values,
            "lecture_ID = ? AND status != ?", new String[] {lecture.getLectureId(), "200"});
      }
    }
  }

  /** Set first in initToolbar and then replaced by MenuClickListener; acts the same. */
  static class MenuClickListener extends MenuItemClickListener {
    MenuClickListener(LectureDownloadActivity activity) {
      super(activity);
    }
  }

  static class NavigationClickListener implements View.OnClickListener {
    private final LectureDownloadActivity activity;

    NavigationClickListener(LectureDownloadActivity activity) {
      this.activity = activity;
    }

    /**
     * The up arrow just closes the activity.
     */
    @Override public void onClick(View v) {
      activity.finish();
    }
  }

  /** Deletes the checked lectures and their downloads, then ends the selection. */
  class DeleteConfirmListener extends ConfirmDialog2.ConfirmDialogListener {
    DeleteConfirmListener(ActionModeCallback callback) {
    }

    @Override public void onPositive(DialogInterface dialog) {
      // Lecture ids of the checked items are collected in the adapter's order and passed to
      // CourseDownloadCompat for deletion.
      List<LectureDownloadEntity> lectures = pagerAdapter.getCheckedLectures();
      String[] ids = new String[lectures.size()];
      for (int i = 0; i < ids.length; i++) {
        ids[i] = lectures.get(i).getLectureId();
      }
      CourseDownloadCompat.deleteDownloads(LectureDownloadActivity.this, ids);
      // removeAll uses equals, so the adapter's checked entities must be equal to the ones held in
      // the lists.
      downloadingLectures.removeAll(lectures);
      downloadedLectures.removeAll(lectures);
      pagerAdapter.setDownloadingLectures(downloadingLectures);
      pagerAdapter.setDownloadedLectures(downloadedLectures);
      // Finishing the mode runs applyPendingChanges after the lists are pruned, so a deleted
      // lecture with a held completion is not re-added.
      if (actionMode != null) {
        actionMode.finish();
      }
      // Posted last so that the handler in this activity sees the pruned lists when it decides
      // whether the course became empty.
      EventBus.getDefault().post(new LectureDeleteEvent());
    }
  }
}
