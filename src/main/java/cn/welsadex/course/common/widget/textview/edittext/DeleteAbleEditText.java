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

    /**
     * Wraps a child EditText with id delete_edittext and a clear button with id
     * delete_editext_button. Both must be present as children, or initialization fails on a null
     * view.
     */
    private EditText editText;
    private View clearButton;
    private boolean initialized = false;

    public DeleteAbleEditText(Context paramContext) {
        this(paramContext, null, 0);
    }

    public DeleteAbleEditText(Context paramContext,
                              AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public DeleteAbleEditText(Context paramContext,
                              AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    /**
     * Children are looked up lazily because they do not exist yet while the constructor runs.
     * Every public accessor calls this first.
     */
    private void ensureInitialized() {
        if (!this.initialized) {
            initViews();
            this.initialized = true;
        }
    }

    private void updateClearButton() {
        if (editText.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the text area does not
            // resize as text appears.
            clearButton.setVisibility(View.INVISIBLE);
        }
    }


    private void initViews() {
        this.clearButton = findViewById(R.id.delete_editext_button);
        this.editText = ((EditText) findViewById(R.id.delete_edittext));
        this.editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable paramAnonymousEditable) {

            }

            public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {

            }

            public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
                updateClearButton();
            }
        });
        // Matches the button to any text already present before the watcher first fires.
        updateClearButton();
        this.clearButton.setOnClickListener(new OnClickListener() {

            public void onClick(View paramAnonymousView) {
                // Clearing triggers onTextChanged, which hides the button again.
                editText.setText(null);
            }
        });
    }

    public void addWatcher(TextWatcher paramTextWatcher) {
        ensureInitialized();
        // Added after the internal watcher, so callers see changes after the button visibility has
        // been updated.
        this.editText.addTextChangedListener(paramTextWatcher);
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

        // Binds the children on attach even if no accessor was called.
        ensureInitialized();
    }

    public void setError(CharSequence paramCharSequence) {

        ensureInitialized();

        // Acts only when the error actually changes. The clear button stays hidden until the next
        // text change shows it again.
        if (!TextUtils.equals(paramCharSequence, this.editText.getError())) {
            this.clearButton.setVisibility(INVISIBLE);
            Logger.debug("DeleteAllEditText", " set Error");
            this.editText.setError(paramCharSequence);
        }
    }

    public void setHint(int paramInt) {
        ensureInitialized();
        this.editText.setHint(paramInt);
    }

    public void setHint(String paramString) {
        ensureInitialized();
        this.editText.setHint(paramString);
    }

    public void setOnEditorActionListener(
            TextView.OnEditorActionListener paramOnEditorActionListener) {
        ensureInitialized();
        this.editText.setOnEditorActionListener(paramOnEditorActionListener);
    }

    public void setText(int paramInt) {
        ensureInitialized();
        this.editText.setText(paramInt);
    }

    public void setText(CharSequence paramCharSequence) {
        ensureInitialized();
        this.editText.setText(paramCharSequence);
    }
}
