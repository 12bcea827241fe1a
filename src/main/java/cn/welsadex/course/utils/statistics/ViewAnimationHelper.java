/*
 * Plays fade and slide animations while switching a view between visible and gone. Each method
 * checks the current visibility first, so a view already in the target state gets no animation.
 */
package cn.welsadex.course.utils.statistics;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import cn.welsadex.course.R;

public class ViewAnimationHelper {

    public static void fadeIn(Context context, View view) {
        // INVISIBLE and GONE both count as hidden here, so either kind of hidden view animates in.
        if ( view.getVisibility() != View.VISIBLE ) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void fadeOut(Context context, View view) {
        if ( view.getVisibility() == View.VISIBLE ) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
            // GONE rather than INVISIBLE, so the view also gives up its layout space; the
            // in-methods bring it back from either hidden state.
            view.setVisibility(View.GONE);
        }
    }

    public static void slideInBottom(Context context, View view) {
        if ( view.getVisibility() != View.VISIBLE ) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_bottom));
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void slideOutBottom(Context context, View view) {
        if ( view.getVisibility() == View.VISIBLE ) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_slide_out_bottom));
            view.setVisibility(View.GONE);
        }
    }

    public static void slideInTop(Context context, View view) {
        if ( view.getVisibility() != View.VISIBLE ) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_top));
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void slideOutTop(Context context, View view) {
        if ( view.getVisibility() == View.VISIBLE ) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_slide_out_top));
            view.setVisibility(View.GONE);
        }
    }
}
