/*
 * Shows a TextItem's text as one scrollable page of the media preview pager. newInstance stores
 * the item in the arguments, and onCreate reads it before onCreateView puts the text in the view.
 * A tap on the text or anywhere on the surrounding layout posts Events.ErrorEvent, which the
 * preview activity handles by toggling its bars or closing.
 */
package cn.welsadex.course.control.publish.preview;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.domain.entity.media.TextItem;
import de.greenrobot.event.EventBus;

public class TextPreviewFragment extends BaseFragment {

	private TextItem textItem;

	private TextView textView;

	/**
	 * Passing the item through arguments lets the framework restore it when it recreates the
	 * fragment.
	 */
	public static TextPreviewFragment newInstance(TextItem entity) {
		TextPreviewFragment fragment = new TextPreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("media_entity", entity);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public String getPageName() {
		return "TextFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		textItem = (TextItem) getArguments().getParcelable("media_entity");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_media_preview_text, null, false);

		textView = (TextView) layout.findViewById(R.id.preview_text);
		textView.setText(textItem.getText());
		// Lets long text scroll inside the TextView itself, rather than through a surrounding
		// ScrollView.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new Events.ErrorEvent());
			}
		});
		// A second listener on the root makes taps outside the text area post the same event.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new Events.ErrorEvent());
			}
		});

		return layout;
	}
}
