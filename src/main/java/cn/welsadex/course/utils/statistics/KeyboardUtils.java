/*
 * Hides or shows the soft keyboard through InputMethodManager. Hiding needs a window token, taken
 * from the focused view or from the given view.
 */
package cn.welsadex.course.utils.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.welsadex.course.utils.Logger;

public class KeyboardUtils {

    public static final String TAG = KeyboardUtils.class.getSimpleName();
    
    /**
     * 隐藏整个键盘
     */
    public static void hideKeyboard(Activity activity) {
        // Does nothing when the activity is null, nothing has focus, or the focused view is not
        // attached to a window.
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if(activity.getCurrentFocus() != null){
                IBinder iBinder = activity.getCurrentFocus().getWindowToken();
                if (iBinder != null) {
                    imm.hideSoftInputFromWindow(iBinder, InputMethodManager.RESULT_UNCHANGED_SHOWN);
                }
            }
        }
    }

    /**
     * Returns false when the view is null or not attached to a window; otherwise returns whatever
     * InputMethodManager reports.
     */
    public static boolean hideSoftInput(Context context, View view){
        boolean isSuccess = false;
        if( view != null ){
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE );  
            if( view.getWindowToken() != null ){
                isSuccess = imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );  
            }
        }   
        return isSuccess;
    }  
    
    /**
     * Unlike hideSoftInput it skips the window-token check, so the result comes straight from
     * showSoftInput; a null view gives false.
     */
    public static boolean showSoftInput2(Context context, View view){  
        boolean isSuccess = false;
        Logger.debug(TAG, "show key board outer");
        if( view != null ){  
            Logger.debug(TAG, "show key board");
            InputMethodManager imm = (InputMethodManager)context.getSystemService( Context.INPUT_METHOD_SERVICE );  
            isSuccess = imm.showSoftInput( view, 0 );  
        }   
        return isSuccess;  
    }
}
