/*
 * Shows one ImageItem as a zoomable page inside the media preview pager. newInstance stores the
 * item under "media_entity", and onCreate reads it back there, together with the display options
 * and load listener. onCreateView finds the views and then calls readFindTag, so the listener and
 * options must already exist. readFindTag shows the loading view and asks ImageLoader for the used
 * path; the listener switches to the image or to the failed view, and a tap on the failed view
 * retries. A tap on the image posts Events.ErrorEvent for the hosting activity.
 */
package cn.welsadex.course.control.publish.preview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.image.ImageLoadListener;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.image.ImageOptions;
import cn.welsadex.course.common.widget.imageview.TouchImageView;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.utils.Logger;
import de.greenrobot.event.EventBus;

public class ImagePreviewFragment extends BaseFragment {

	private ImageItem image;

	private TouchImageView imageView;
	private View loadingView;
	private View loadFailedView;

	private ImageOptions displayOptions;

	private ImageLoadListener loadListener;

	/**
	 * Passing the item through arguments lets the framework restore it when it recreates the
	 * fragment.
	 */
	public static ImagePreviewFragment newInstance(ImageItem entity) {
		ImagePreviewFragment fragment = new ImagePreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("media_entity", entity);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Hides the failed view before each attempt, so a retry starts from the loading state again.
	 */
	private void readFindTag() {
		loadFailedView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		Logger.debug("PictureFragment", "preview image url " + image.getUsedPath());
		ImageLoader.with(this).display(image.getUsedPath(), imageView, displayOptions, loadListener);
	}

	@Override
	public void onHide() {
		imageView.resetZoom();
	}

	@Override
	public String getPageName() {
		return "PictureFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		image = (ImageItem) getArguments().getParcelable("media_entity");

		// Placeholder, error and empty states all use one drawable, so the fragment's own loading
		// and failed views give the user the feedback.
		displayOptions = new ImageOptions().setPlaceholderResId(R.drawable.transprent).setErrorResId(R.drawable.transprent).setEmptyResId(R.drawable.transprent).setThumbnailEnabled(false)
				.setCacheMode(ImageOptions.CacheMode.RESULT);

		// Both callbacks hide the loading view; only onFailed reveals the retry view.
		loadListener = new ImageLoadListener() {

			@Override
			public boolean onLoaded(Bitmap resource, String imageUrl) {
				loadingView.setVisibility(View.GONE);
				loadFailedView.setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onFailed(Exception e, String imageUrl) {
				loadFailedView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				return false;
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_media_preview_picture, null, false);

		imageView = (TouchImageView) layout.findViewById(R.id.imageview);
		loadingView = layout.findViewById(R.id.loading_view);
		loadFailedView = layout.findViewById(R.id.load_failed_view);

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// MediaPreviewActivity handles this event by toggling its bars, or by closing when
				// selection is off.
				EventBus.getDefault().post(new Events.ErrorEvent());
			}
		});

		loadFailedView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				readFindTag();
			}
		});

		readFindTag();

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Pager fragments can outlive their views, so the view references are released here.
		imageView = null;
		loadingView = null;
		loadFailedView = null;
	}
}
