/*
 * Combines an edit text and a toggle button, found by ID among this frame's children, into a
 * password-style field. The toggle switches between plain and masked text and is visible only
 * while the field holds text. A one-time setup registers the watcher and toggle listener. It runs
 * on the first public call or when the view is attached to a window, so the children must exist by
 * then. The later setters, getters and watcher registration forward to the inner edit text.
 */
package cn.welsadex.course.common.widget.textview.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.welsadex.course.R;
import cn.welsadex.course.utils.Logger;

/**
 * 带可显示EditText
 */
public class EyeEditText extends FrameLayout {

    private EditText editText;
    private ToggleButton toggleButton;
    /**
     * Set after the first setup, so the watcher and toggle listener are registered only once.
     */
    private boolean initialized = false;

    public EyeEditText(Context context) {
        this(context, null, 0);
    }

    public EyeEditText(Context context,
                       AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyeEditText(Context context,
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
     * INVISIBLE keeps the toggle's layout space, so the text does not move when the first
     * character is typed or the last one removed.
     */
    private void updateToggleVisibility() {
        if (editText.getText().length() > 0) {
            toggleButton.setVisibility(View.VISIBLE);
        } else {
            toggleButton.setVisibility(View.INVISIBLE);
        }
    }


    private void initViews() {
        this.toggleButton = (ToggleButton) findViewById(R.id.eye_editext_Toggle);
        this.editText = ((EditText) findViewById(R.id.eye_edittext));
        this.editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateToggleVisibility();
            }
        });
        // Applies the visibility for text already present, since the watcher only fires on later
        // changes.
        updateToggleVisibility();
        // This fires only when the checked state changes, so masking before the first toggle
        // depends on how the layout configures the edit text.
        this.toggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked removes the transformation, so the characters show as typed. Unchecked
                // masks them again with a fresh password transformation.
                if (isChecked) {
                    editText.setTransformationMethod(null);
                } else {
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                }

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

        // Only a different error is applied. The toggle stays hidden until the next text change
        // makes the watcher show it again.
        if (!TextUtils.equals(error, this.editText.getError())) {
            this.toggleButton.setVisibility(INVISIBLE);
            Logger.debug("EyeEditText", " set Error");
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
