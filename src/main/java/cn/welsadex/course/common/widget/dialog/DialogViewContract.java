package cn.welsadex.course.common.widget.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the content of a BottomSheetDialog. The dialog sets the background colour and the key
 * listener first, then calls createView once; headers and footers can be added after that.
 */
public interface DialogViewContract {

    /**
     * Builds the sheet's whole view, with the content inside it.
     */
    View createView(LayoutInflater inflater, ViewGroup parent);

    /**
     * The content view.
     */
    View getView();

    void addHeader(View headerView);

    void addFooter(View footerView);

    /**
     * @param backgroundColor a colour resource id
     */
    void setBackgroundColor(int backgroundColor);

    void setOnKeyListener(View.OnKeyListener listener);
}
