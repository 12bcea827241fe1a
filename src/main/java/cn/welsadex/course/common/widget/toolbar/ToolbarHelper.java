package cn.welsadex.course.common.widget.toolbar;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

public class ToolbarHelper {

    /**
     * Makes the first Toolbar in the activity's content its action bar, unless the activity
     * already has one.
     */
    public static void setupToolbar(Activity activity) {
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        AppCompatActivity compatActivity = (AppCompatActivity) activity;
        if (compatActivity.getSupportActionBar() != null) {
            return;
        }
        Toolbar toolbar = findToolbar(activity.findViewById(android.R.id.content));
        if (toolbar != null) {
            compatActivity.setSupportActionBar(toolbar);
        }
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
