/*
 * Search title bar built from view_title_search. It has back, search and clear buttons, a text box
 * and a progress bar. The clear button shows only while there is text, and showLoading and
 * hideLoading swap it with the spinner. The box starts non-focusable and becomes focusable on its
 * first touch. Back and search clicks are left empty for the host to set.
 */
package cn.welsadex.course.control.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.welsadex.course.R;

public class TitleSearchView extends LinearLayout {

	private ImageView backImage;
	private ImageView searchImage;
	private EditText searchEditText;
	private ImageView clearImage;
	private ProgressBar loadingBar;

	public TitleSearchView(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	public TitleSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	public TitleSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public TitleSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Every constructor ends here. Views must be found before listeners and initial states are set
	 * on them.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_title_search, this, true);
		findViews();
		setupListeners();
		setupViews();
	}

	private void findViews() {
		searchEditText = (EditText) findViewById(R.id.search_src_text);
		clearImage = (ImageView) findViewById(R.id.search_clear_image);
		searchImage = (ImageView) findViewById(R.id.search_image);
		backImage = (ImageView) findViewById(R.id.back_image);
		loadingBar = (ProgressBar) findViewById(R.id.search_loading_progressbar);
	}

	private void setupViews() {
		// With focus off, inflating does not give the box focus or bring up the keyboard until it
		// is touched or the host enables focus.
		searchEditText.setFocusable(false);
		loadingBar.setVisibility(View.GONE);
	}

	private void setupListeners() {

		// Left without a click listener; the host sets the real one, as SearchActivity does.
		searchImage.setOnClickListener(null);

		clearImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearImage.setVisibility(View.VISIBLE);
				} else {
					clearImage.setVisibility(View.GONE);
				}
			}
		});
		
		backImage.setOnClickListener(null);
		searchEditText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			@SuppressLint("ClickableViewAccessibility") 
			public boolean onTouch(View v, MotionEvent event) {
				// Runs once: it removes itself, enables focus, and returns false so the EditText
				// still handles this touch itself.
				searchEditText.setOnTouchListener(null);
				searchEditText.setFocusable(true);
				searchEditText.setFocusableInTouchMode(true);
				return false;
			}
		});
		
	}
	
	public void showLoading() {
		// The clear button is hidden so the spinner takes its place.
		clearImage.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The clear button comes back only if the box still holds text.
	 */
	public void hideLoading() {
		loadingBar.setVisibility(View.GONE);
		if(searchEditText.getText().length() > 0) {
			clearImage.setVisibility(View.VISIBLE);
		} else {
			clearImage.setVisibility(View.GONE);
		}
	}

	public ImageView getmBackImage() {
		return backImage;
	}

	public ImageView getmClearImage() {
		return clearImage;
	}

	public ProgressBar getmLoadingBar() {
		return loadingBar;
	}

	public EditText getmSearchEditText() {
		return searchEditText;
	}

	public ImageView getmSearchImage() {
		return searchImage;
	}

}
