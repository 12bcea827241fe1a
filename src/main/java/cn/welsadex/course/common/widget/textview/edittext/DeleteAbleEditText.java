/*
 * Wraps an edit text and a clear button, both found by ID among this frame's children, into one
 * field. The button shows only while there is text and empties the field when tapped. A one-time
 * setup wires the watcher and click handler. It runs on the first public call or on attachment to
 * a window, so the children with those IDs must already be present by then. The setters and
 * getters forward to the inner edit text.
 */
package cn.welsadex.course.common.widget.textview.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.utils.Logger;

/**
 * 带删除功能的输入框
 */
public class DeleteAbleEditText extends FrameLayout {

    private EditText editText;
    private View clearButton;
    /**
     * Lets the ID lookup and listener wiring run once; a repeated setup would register a second
     * watcher and replace the click handler.
     */
    private boolean initialized = false;

    public DeleteAbleEditText(Context context) {
        this(context, null, 0);
    }

    public DeleteAbleEditText(Context context,
                              AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteAbleEditText(Context context,
                              AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void ensureInitialized() {
        if (!this.initialized) {
            initViews();
            this.initialized = true;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space, so the field does not shift when
     * text is typed or cleared.
     */
    private void updateClearButton() {
        if (editText.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }


    private void initViews() {
        this.clearButton = findViewById(R.id.delete_editext_button);
        this.editText = ((EditText) findViewById(R.id.delete_edittext));
        this.editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }
        });
        // Sets the button state for text already present, since the watcher only reacts to later
        // edits.
        updateClearButton();
        this.clearButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Emptying the text fires the watcher, which then hides the button.
                editText.setText(null);
            }
        });
    }

    public void addWatcher(TextWatcher watcher) {
        ensureInitialized();
        this.editText.addTextChangedListener(watcher);
    }

    public EditText getEditText() {

        ensureInitialized();

        return this.editText;
    }

    public Editable getText() {

        ensureInitialized();

        return this.editText.getText();
    }

    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        ensureInitialized();
    }

    public void setError(CharSequence error) {

        ensureInitialized();

        // Only a different error is applied. The clear button is hidden until the next text
        // change, when the watcher shows it again.
        if (!TextUtils.equals(error, this.editText.getError())) {
            this.clearButton.setVisibility(INVISIBLE);
            Logger.debug("DeleteAllEditText", " set Error");
            this.editText.setError(error);
        }
    }

    public void setHint(int resid) {
        ensureInitialized();
        this.editText.setHint(resid);
    }

    public void setHint(String hint) {
        ensureInitialized();
        this.editText.setHint(hint);
    }

    public void setOnEditorActionListener(
            TextView.OnEditorActionListener listener) {
        ensureInitialized();
        this.editText.setOnEditorActionListener(listener);
    }

    public void setText(int resid) {
        ensureInitialized();
        this.editText.setText(resid);
    }

    public void setText(CharSequence text) {
        ensureInitialized();
        this.editText.setText(text);
    }
}
