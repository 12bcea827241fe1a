/*
 * Wraps one content view for a dialog: createView inflates the dialog layout, colours and
 * key-wires the content container, puts the content view into it and records the header and footer
 * containers. setBackgroundColor must come before createView, because the colour is resolved
 * there. addHeader and addFooter only work after createView, because that is where their
 * containers are found. The key listener is read only when a key arrives, so it may be set later,
 * but it must be set before the first key event reaches the container.
 */
package cn.welsadex.course.common.widget.dialog;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;

/**
 * Simple {@link DialogViewContract} implementation.
 */
public class DialogViewHolder implements DialogViewContract{
    private View view;
    private ViewGroup headerContainer;
    private ViewGroup footerContainer;
    /**
     * -1 means the view passed to the constructor is used as the content, rather than a layout
     * being inflated in attachView.
     */
    private int layoutId = -1;
    /**
     * Holds a colour resource id, not a colour value; createView resolves it through
     * getResources().getColor.
     */
    private int backgroundColor;
    private View.OnKeyListener keyListener;

    public DialogViewHolder(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.dialogplus_dialog_view, parent, false);
        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.view_container);
        viewGroup.setBackgroundColor(parent.getResources().getColor(backgroundColor));
        viewGroup.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key event that reaches the container before setOnKeyListener has been called
                // throws here, instead of being ignored.
                if(keyListener == null) {
                    throw new NullPointerException("keyListener should not be null");
                }
                return keyListener.onKey(v, keyCode, event);
            }
        });
        attachView(inflater, parent, viewGroup);
        // The containers are assigned only here, so a call to addHeader or addFooter before
        // createView would dereference null.
        headerContainer = (ViewGroup) rootView.findViewById(R.id.header_container);
        footerContainer = (ViewGroup) rootView.findViewById(R.id.footer_container);
        return rootView;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        this.keyListener = listener;
    }

    @Override
    public void addHeader(View headerView) {
        // A null header is ignored, as is a null footer in addFooter.
        if (headerView != null) {
            headerContainer.addView(headerView);
        }
    }

    @Override
    public void addFooter(View footerView) {
        if (footerView != null) {
            footerContainer.addView(footerView);
        }
    }

    private void attachView(LayoutInflater inflater, ViewGroup parent, ViewGroup viewGroup) {
        if (layoutId != -1) {
            view = inflater.inflate(layoutId, parent, false);
        } else {
            // Android lets a view have only one parent, and addView throws if the view is still
            // attached, so it is detached first. This lets createView run more than once with the
            // same view.
            ViewGroup currentParent = (ViewGroup) view.getParent();
            if (currentParent != null) {
                currentParent.removeView(view);
            }
        }
        viewGroup.addView(view);
    }

}
