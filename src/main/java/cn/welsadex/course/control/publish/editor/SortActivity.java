/*
 * Screen that shows the MediaItem list passed under "entitys" as a grid the user reorders by
 * dragging. The right title text returns the reordered list under the same key with RESULT_OK.
 * Back finishes without setting a result, so the caller gets RESULT_CANCELED. onCreate derives one
 * cell size from the screen width and hands it to both the spacing decoration and the adapter. On
 * the first opening only, a tip is shown for five seconds.
 */
package cn.welsadex.course.control.publish.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.recycler.decoration.GridSpacingDecoration;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.ArrayList;

public class SortActivity extends BaseActivity implements View.OnClickListener {

    private LImageRTextTitle    titleBar;
    private RecyclerView        recyclerView;
    private SortAdapter         adapter;
    private TextView            tipsText;

    @Override
    protected String getStatisticTag() {
        return "SortActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onTokenOutDateDialogCancel() {
        // Cancelling the token dialog goes to the main screen at tab 0, and confirming opens
        // login.
        MainActivity.startMainWithTab(this, 0);
    }

    @Override
    protected boolean onTokenOutDateDialogConfirm() {
        MainActivity.startLogin(this);

        return true;
    }

    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getRightText().setTextColor(getResources().getColorStateList(R.color.selector_title_next_color));
        titleBar.getBackView().setOnClickListener(this);
        titleBar.getRightText().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.getBackView()) {
            // No setResult here, so the caller sees the Android default RESULT_CANCELED.
            finish();
        } else if (view == titleBar.getRightText()) {
            Intent intent = new Intent();
            // getSortedItems builds a new list in the current drag order. The input list itself
            // was never reordered.
            intent.putExtra("entitys", adapter.getSortedItems());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        initTitleBar();

        ArrayList<MediaItem> items = getIntent().getParcelableArrayListExtra("entitys");
        int columnCount = getResources().getInteger(R.integer.sort_grid_column_count);

        int recycle_horizontal_spacing = getResources().getDimensionPixelSize(R.dimen.sort_recycle_horizontal_spacing);
        int recycle_vertical_spacing = getResources().getDimensionPixelSize(R.dimen.sort_recycle_vertical_spacing);
        int recycle_padding_top_bottom = getResources().getDimensionPixelSize(R.dimen.sort_recycle_padding_top_bottom);
        int screenWidth = ScreenUtils2.getScreenWidth(this);
        // Splits the width left after columnCount + 1 horizontal gaps. For example, a 1080 px
        // screen with 3 columns and 20 px spacing gives (1080 - 80) / 3 = 333 after integer
        // division.
        int itemWidth = (screenWidth - (columnCount + 1) * recycle_horizontal_spacing) / columnCount;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
        recyclerView.addItemDecoration(new GridSpacingDecoration(recycle_horizontal_spacing, recycle_horizontal_spacing,
                recycle_padding_top_bottom, recycle_padding_top_bottom, recycle_vertical_spacing, recycle_horizontal_spacing, columnCount, itemWidth, screenWidth));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        tipsText = (TextView) findViewById(R.id.tips_title);
        // The flag is cleared at once, so the tip shows on the first opening only, even if the
        // screen closes before it hides.
        if (EditorPrefs.isFirstSort(this)) {
            tipsText.setVisibility(View.VISIBLE);
            EditorPrefs.setFirstSortDone(this);

            // Hides the tip again after 5000 ms.
            tipsText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    tipsText.setVisibility(View.GONE);
                }
            }, 5000);
        } else {
            tipsText.setVisibility(View.GONE);
        }

        // itemWidth is passed as the adapter's itemHeight, so cells are as tall as they are wide
        // before row offsets. The top/bottom padding serves as both first-row offset and last-row
        // extra, and vertical spacing is the offset for other rows.
        adapter = new SortAdapter(recyclerView, this, items, itemWidth, recycle_padding_top_bottom,
                recycle_padding_top_bottom, recycle_vertical_spacing, columnCount);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The caller receives the sorted list in onActivityResult under "entitys" with the given
     * request code.
     */
    public static void start(Activity activity, ArrayList<MediaItem> items, int requestCode) {
        Intent intent = new Intent(activity, SortActivity.class);
        intent.putExtra("entitys", items);
        activity.startActivityForResult(intent, requestCode);
    }
}
