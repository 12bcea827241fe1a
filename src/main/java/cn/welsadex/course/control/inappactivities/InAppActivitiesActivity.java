/*
 * Opens the shared web view screen for an in-app activity page. The static helpers pack an
 * optional title, an id and a URL into the launching intent as string extras. getStartUrl later
 * reads the URL back from the same "url" key. The screen runs without a fragment and reports a
 * fixed statistics tag.
 */
package cn.welsadex.course.control.inappactivities;

import android.content.Context;
import android.content.Intent;

import cn.welsadex.course.common.activity.ActivityIntentHelper;
import cn.welsadex.course.common.activity.BaseWebViewActivity;

public class InAppActivitiesActivity extends BaseWebViewActivity {

    public static void startWithUrl(Context context, String url) {
        // Title and id are passed as null, so those extras are still put but hold null values.
        start(context, null, null, url);
    }

    public static void start(Context context, String title, String id, String url) {
        final Intent intent = new Intent(context, InAppActivitiesActivity.class);
        ActivityIntentHelper.addNewTaskFlag(context, intent);

        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("url", url);

        context.startActivity(intent);
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected String getStatisticTag() {
        return "InAppActivitiesActivity";
    }

    @Override
    protected String getStartUrl() {
        // The key must match the one written in start; if the screen was started without it, this
        // returns null.
        return getIntent().getStringExtra("url");
    }

}
