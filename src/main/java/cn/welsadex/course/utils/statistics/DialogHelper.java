/*
 * Shows a borderless dialog at an absolute screen position, but only after isContextValid confirms
 * the context is an Activity that is neither finishing nor destroyed.
 */
package cn.welsadex.course.utils.statistics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.welsadex.course.R;

public class DialogHelper {
    
    /**
     * Returns null without creating anything when the context is not usable, and otherwise the
     * shown dialog. A touch outside dismisses it and then runs dismissListener.
     */
    public static Dialog showDialog(
            final Context context, View contentView, int width, int x, int y, 
            DialogInterface.OnDismissListener dismissListener) {
        
        Dialog dialog = null;
        
        if (!isContextValid(context)) {
            return dialog;
        }
        
        dialog = new Dialog(context, R.style.full_transparent_dialog);
        dialog.setCanceledOnTouchOutside(true);
        
        dialog.setContentView(contentView);
        
        dialog.setOnDismissListener(dismissListener);
        
        Window window = dialog.getWindow();
        // With left and top gravity, lp.x and lp.y are pixel offsets from the top-left corner, so
        // x = 0 and y = 100 place the dialog 100 pixels below the top.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        window.setWindowAnimations(R.style.animation_dialog_fade_style);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.x = x;
        lp.y = y;
        window.setAttributes(lp);
        
        dialog.show();
            
        return dialog;
    }
    
    @TargetApi(17)
    public static boolean isContextValid(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || 
                   (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
