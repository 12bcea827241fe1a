/*
 * Lists the user's drafts in a vertical RecyclerView and swaps it for an empty-tips view whenever
 * the adapter holds no items. Drafts are loaded off the main thread by a DraftLoadTask queued on
 * JobManagerHolder, whose listener fills the adapter. After that, the onEventMainThread handlers
 * keep the adapter current: DraftUpdate events insert, remove or reload drafts, and DraftItemEvent
 * events remove one row or change its state or progress. Both user event types force a full
 * reload. The adapter is the single model behind the list, and every path that changes its item
 * count re-checks which view is shown.
 */
package cn.welsadex.course.control.me.draft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.control.c.drafts.DraftItemEvent;
import cn.welsadex.course.control.c.drafts.DraftUpdate;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.upload.UploadNotifier;
import cn.welsadex.course.domain.dao.draft.Draft;

import java.util.List;

public class DraftActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private DraftAdapter adapter;
    private View emptyView;

    private View titleBar;
    private ImageView backImage;
    private TextView titleText;
    private TextView nextText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DraftActivity.class));
    }

    @Override
    protected String getStatisticTag() {
        return "DraftActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);

        initTitleBar();
        AnalyticsHelper.onEvent(this, "eventID_click_MyDraftsPage");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Zero change duration stops the cross-fade that notifyItemChanged would otherwise run on
        // every progress update.
        recyclerView.getItemAnimator().setChangeDuration(0);

        emptyView = findViewById(R.id.common_image_text_tips_layout);
        TextView tipText = (TextView) emptyView.findViewById(R.id.common_image_text_tips_text);
        tipText.setText(R.string.draft_empty_tips);

        adapter = new DraftAdapter(this);
        recyclerView.setAdapter(adapter);

        // The empty view shows until the first load finishes, so an empty list is never shown
        // while loading.
        showEmptyState();
        // The first load does not call adapter.resetStates(), unlike the reloads done in
        // loadDrafts.
        DraftLoadTask loadTask = new DraftLoadTask(this, new DraftLoadTask.OnDraftsLoadedListener() {
            @Override
            public void onDraftsLoaded(List<Draft> drafts) {
                adapter.setDrafts(drafts);
                adapter.notifyDataSetChanged();

                if (adapter.getItemCount() > 0) {
                    showList();
                } else {
                    showEmptyState();
                }
            }
        });

        JobManagerHolder.getInstance().addJob(loadTask);
    }

    /**
     * Full reload used by event handlers: it replaces the adapter's drafts and calls resetStates()
     * before redrawing the whole list.
     */
    private void loadDrafts() {
        DraftLoadTask loadTask = new DraftLoadTask(this, new DraftLoadTask.OnDraftsLoadedListener() {
            @Override
            public void onDraftsLoaded(List<Draft> drafts) {
                adapter.setDrafts(drafts);
                adapter.resetStates();
                adapter.notifyDataSetChanged();

                if (adapter.getItemCount() > 0) {
                    showList();
                } else {
                    showEmptyState();
                }
            }
        });

        JobManagerHolder.getInstance().addJob(loadTask);
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        backImage = (ImageView) findViewById(R.id.title_back_image);
        titleText = (TextView) findViewById(R.id.title_title_text);
        nextText = (TextView) findViewById(R.id.title_next_text);

        titleText.setText(R.string.draft);
        nextText.setVisibility(View.GONE);

        backImage.setOnClickListener(this);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            finish();
        }
    }

    /**
     * Derives visibility from the adapter's current count alone: zero items shows the empty view,
     * one or more shows the list.
     */
    public void refreshEmptyState(){
        if (adapter.getItemCount() > 0) {
            showList();
        } else {
            showEmptyState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen returns to the foreground, the upload notification is cancelled.
        UploadNotifier.cancelUploadNotification(this);
    }

    public void onEventMainThread(DraftUpdate update) {
        if (update != null) {
            // Id 2 upserts a draft, id 1 removes it, and id 0 reloads everything; any other id is
            // ignored.
            switch (update.getId()) {

                case 2:

                    // A non-negative position is redrawn in place. A negative one triggers a full
                    // refresh, and because the item count may have changed, visibility is
                    // re-checked.
                    int insertPosition = adapter.upsertDraft(update.getDraft());
                    if (insertPosition >= 0) {
                        adapter.notifyItemChanged(insertPosition);
                    } else {
                        adapter.notifyDataSetChanged();
                        if (adapter.getItemCount() > 0) {
                            showList();
                        } else {
                            showEmptyState();
                        }
                    }
                    break;

                case 1:

                    // Only a draft that was found gets a removal animation. Visibility is
                    // re-checked either way, so removing the last draft shows the empty view.
                    int position = adapter.removeDraft(update.getDraft().getId());
                    if (position >= 0) {
                        adapter.notifyItemRemoved(position);
                    }
                    if (adapter.getItemCount() > 0) {
                        showList();
                    } else {
                        showEmptyState();
                    }
                    break;

                case 0:
                    loadDrafts();
                    break;

            }
        }
    }

    public void onEventMainThread(DraftItemEvent event) {
        long draftId = event.getDraftId();
        // element 0 is the draft, element 1 its adapter position
        Object[] pair = adapter.findDraftPosition(draftId);
        if (pair != null) {
            Draft draft = (Draft) pair[0];
            int position = (Integer) pair[1];

            // Type 1 removes the row, type 2 sets the draft's state to 2 and redraws it, and type
            // 0 stores the event value as progress; other types do nothing.
            switch (event.getType()) {
                case 1:
                    adapter.removeDraft(draftId);
                    // The position was captured before removeDraft, so it still points at the row
                    // that was just removed.
                    adapter.notifyItemRemoved(position);
                    if (adapter.getItemCount() > 0) {
                        showList();
                    } else {
                        showEmptyState();
                    }
                    break;

                case 2:
                    // The Draft object from findDraftPosition is changed directly, so only that
                    // row needs redrawing.
                    draft.setState(2);
                    adapter.notifyItemChanged(position);
                    break;

                case 0:
                    draft.setProgress((int) event.getValue());
                    adapter.notifyItemChanged(position);
                    break;
            }
        }
    }

    /**
     * A user event and a user change event both reload the full list through loadDrafts, which
     * also resets item states.
     */
    public void onEventMainThread(UserEvent event) {
        loadDrafts();
    }

    public void onEventMainThread(UserChangeEvent event) {
        loadDrafts();
    }
}
