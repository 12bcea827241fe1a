/*
 * Backs the post editor's list view with one flat list: the cover media at index 0, its caption
 * text at index 1, and body items after that, where media rows are kept apart by text rows.
 * fillItems, appendItems, setItems and rebuildItems each build that shape, and removeItemAt keeps
 * it when a media row is removed. getView binds each row through a view holder. The holder's
 * watchers write typed text back into the list, and its clicks open a small floating menu of
 * options. The chosen option starts preview, crop, sort, delete or replace. Crop records
 * selectedPosition so that replaceImage or replaceVideo can later apply the result to that row.
 */
package cn.welsadex.course.control.publish.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.me.CropActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.gallery.AlbumActivity;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.publish.video.VideoTrimActivity;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MultiMediaItem;
import cn.welsadex.course.domain.entity.media.TextItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.utils.ImageFormatUtils;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.DialogHelper;
import cn.welsadex.course.utils.statistics.EditTextUtils;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;

public class EditAdapter extends BaseAdapter {
	/**
	 * Indexed by getItemViewType: 0 is the cover head, 1 a media row, and 2 a text row, which
	 * includes the caption at position 1.
	 */
	private static final int[] layoutIds = { R.layout.item_issue_edit_head, R.layout.item_issue_edit,
		R.layout.item_issue_edit_text };
	private LayoutInflater inflater;
	/**
	 * Row list with the cover at index 0 and its caption TextItem at index 1. Several methods cast
	 * position 1 and the rows beside a media item to TextItem, so any edit must keep that
	 * alternation.
	 */
	private ArrayList<MediaItem> mediaItems;
	/**
	 * Row chosen for cropping. replaceImage and replaceVideo act on it, and do nothing while it is
	 * negative.
	 */
	private int selectedPosition = -1;

	private Context context;
	private int screenWidth;
	/**
	 * Screen width minus the item margin on both sides; body media rows are sized to it.
	 */
	private int contentWidth;
	/**
	 * optionWidth is the width of one menu entry. The constructor derives it so that four entries
	 * fit inside the content width.
	 */
	private int optionWidth, optionHeight, optionTopMargin;
	/**
	 * Last floating option menu shown. It is kept so a tap is ignored while the menu is up, and so
	 * option handlers can dismiss it.
	 */
	private Dialog optionDialog = null;

	private int titleMaxLength;
	/**
	 * Cover title text, held here rather than in an item. titleWatcher updates it, and setItems
	 * replaces it, turning null into an empty string.
	 */
	private String title;
	/**
	 * Row whose EditText should get focus on the next bind, or -1 for none. A touch-up in an
	 * EditText sets it; touches elsewhere and removeItemAt clear it.
	 */
	private int focusedPosition;
	/**
	 * Media row whose selection overlay shows while its option menu is open, or -1.
	 */
	private int activePosition;
	/**
	 * Passed to the draft path helpers and to the album picker.
	 */
	private long ownerId;

	public EditAdapter(Context context, ArrayList<MediaItem> items, long ownerId) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		screenWidth = ScreenUtils2.getScreenWidth(context);
		Resources res = context.getResources();
		contentWidth = screenWidth - 2 * res.getDimensionPixelSize(R.dimen.edit_item_left_right_margin);
		optionWidth = res.getDimensionPixelSize(R.dimen.edit_item_options_each_width);
		// Each entry gets a quarter of the smaller of the inner option area and four standard
		// widths, rounded up. For example, content 1020 px, side margins of 20 px and an entry
		// width of 270 px give min(980, 1080) = 980, so 245 per entry.
		optionWidth = Math.min(contentWidth - 2 * res.getDimensionPixelSize(R.dimen.edit_item_options_left_right_margin), 4 * optionWidth);
		optionWidth = (int) Math.ceil((double) (optionWidth) / 4);
		optionHeight = res.getDimensionPixelSize(R.dimen.edit_item_options_height);
		optionTopMargin = res.getDimensionPixelSize(R.dimen.edit_item_options_top_margin);

		titleMaxLength = res.getInteger(R.integer.edit_title_text_max_length);
		this.ownerId = ownerId;
		title = "";
		activePosition = -1;
		focusedPosition = -1;
		// The row list is built here, before the adapter is first asked for its count.
		fillItems(items);
	}

	/**
	 * Offers crop for a video with a local source longer than three seconds, or for an image whose
	 * source is not a GIF. Null and other types get false.
	 */
	public static boolean needsCropOption(MultiMediaItem item) {
		boolean ret = false;
		if (item != null) {
			if(item.getType() == MediaItem.TYPE_VIDEO) {
				VideoItem vi = (VideoItem)item;
				if (!vi.isSrcNet()) {
					// This is integer division: 3999 ms gives 3 and is refused, while 4000 ms
					// gives 4 and is accepted.
					if (vi.getSrcDuration() / 1000L > 3L) {
						ret = true;
					}
				}
			} else if(item.getType() == MediaItem.TYPE_IMAGE) {
				ret = !ImageFormatUtils.isGif(((ImageItem) item).getSrcPath());
			}
		}
		return ret;
	}

	// hides the keyboard when a touch lands outside the edit fields
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Set on every row view by getView. A down-press inside the row's body or title EditText
		// bounds passes through. Any other down-press clears the remembered focus row and hides
		// the keyboard. The event is never consumed, so clicks and the holder's own listeners
		// still run.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				EditText content = (EditText) v.findViewById(R.id.item_edit_edittext);
				EditText title = (EditText) v.findViewById(R.id.item_edit_title_edittext);
				float mx = event.getX();
				float my = event.getY();
				Logger.verbose("EditAdapter", "x:" + mx + "   y:" + my);
				if (content != null) {
					int l = content.getLeft();
					int r = content.getRight();
					int t = content.getTop();
					int b = content.getBottom();
					Logger.verbose("EditAdapter", "content left:" + l + "   right:" + r + "  top:" + t + "  bottom:" + b);
					if (l <= mx && mx <= r && t <= my && my <= b) {
						return false;
					}
				}
				if (title != null) {
					int l = title.getLeft();
					int r = title.getRight();
					int t = title.getTop();
					int b = title.getBottom();
					Logger.verbose("EditAdapter", "title left:" + l + "   right:" + r + "  top:" + t + "  bottom:" + b);
					if (l <= mx && mx <= r && t <= my && my <= b) {
						return false;
					}
				}
				focusedPosition = -1;
				KeyboardUtils.hideKeyboard((Activity) context);
			}
			return false;
		}
	};

	/**
	 * Removes the media row at position, then drops empty text rows around it to keep media and
	 * text alternating. At position 2 the caption sits before the row and is never removed; only
	 * the following text goes, and only if it is empty. Elsewhere both neighbours are read as
	 * TextItems before the removal.
	 */
	private void removeItemAt(int position) {
		focusedPosition = -1;
		if (2 == position) {
			mediaItems.remove(position);
			// After the removal, the following text row has moved into position.
			TextItem text = (TextItem) mediaItems.get(position);
			if (TextUtils.isEmpty(text.getText())) {
				mediaItems.remove(position);
			}
		}
		else {
			boolean preIsTextEmpty = TextUtils.isEmpty(((TextItem) mediaItems.get(position - 1)).getText());
			boolean nextIsTextEmpty = TextUtils.isEmpty(((TextItem) mediaItems.get(position + 1)).getText());
			mediaItems.remove(position);
			// Worked case: [cover, cap, m1, a, m2, b, m3] with a and b empty, removing m2 at 4.
			// The first removal gives [.., m1, a, b, m3], then b is dropped. a stays because m1
			// and m3 are both media and still need a text row between them.
			if (preIsTextEmpty && nextIsTextEmpty) {
				mediaItems.remove(position);
				// The earlier empty text is dropped as well when the row before it lies in the
				// head or is text, or when the row now after it is text.
				if (position - 2 < 2 || mediaItems.get(position - 2).getType() == MediaItem.TYPE_TEXT
						|| (position < mediaItems.size() && mediaItems.get(position).getType() == MediaItem.TYPE_TEXT)) {
					mediaItems.remove(position - 1);
				}
			} else if (preIsTextEmpty) {
				mediaItems.remove(position - 1);
			} else if (nextIsTextEmpty) {
				mediaItems.remove(position);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Pairs every incoming item with a fresh empty TextItem after it, so the first item becomes
	 * the cover and its text becomes the caption. A null list leaves the adapter with no rows.
	 */
	private void fillItems(ArrayList<MediaItem> items) {
		mediaItems = new ArrayList<>();
		if (items != null) {
			TextItem textItem;
			for (MediaItem item : items) {
				mediaItems.add(item);
				textItem = (TextItem) MediaItem.createItem(MediaItem.TYPE_TEXT);
				textItem.setText("");
				mediaItems.add(textItem);
			}
		}
	}

	private boolean isOptionDialogShowing() {
		if (optionDialog != null) {
			return optionDialog.isShowing();
		}
		return false;
	}

	private void dismissOptionDialog() {
		if (optionDialog != null) {
			optionDialog.dismiss();
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setActivePosition(int activePosition) {
		this.activePosition = activePosition;
	}

	/**
	 * Swaps only the cover at index 0; the caption at index 1 is kept.
	 */
	public void replaceCover(MultiMediaItem item) {
		mediaItems.set(0, item);
		this.notifyDataSetChanged();
	}

	/**
	 * Applies an edited image to the row in selectedPosition. A previous local used file is
	 * deleted first. The upload fields (id, host, bucket, key, size, result) are then cleared, so
	 * the item reads as a new local file not yet uploaded, with the given size. Non-image rows are
	 * left untouched.
	 */
	public void replaceImage(String imagePath, int width, int height) {
		if (selectedPosition >= 0) {
			MediaItem item = mediaItems.get(selectedPosition);
			if (item.getType() == MediaItem.TYPE_IMAGE) {
				ImageItem imageItem = (ImageItem) item;
				if (!imageItem.isUsedNet()) {
					try {
						File file = new File(imageItem.getUsedPath());
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				imageItem.setUsedPath(imagePath);
				imageItem.setIsUsedNet(false);
				imageItem.setUsedId(null);
				imageItem.setUsedWidth(width);
				imageItem.setUsedHeight(height);
				imageItem.setUsedHost(null);
				imageItem.setUsedBucket(null);
				imageItem.setUsedKey(null);
				imageItem.setUsedSize(0);
				imageItem.setUsedResult(false);
				notifyDataSetChanged();
			}
		}
	}

	public void replaceVideo(String videoPath, long duration) {
		if (selectedPosition >= 0) {
			MediaItem item = mediaItems.get(selectedPosition);
			if (item.getType() == MediaItem.TYPE_VIDEO) {
				VideoItem videoItem = (VideoItem) item;
				// Unlike replaceImage, this keeps a used file that is the source video itself.
				if (!videoItem.isUsedNet() && !videoItem.getUsedPath().equals(videoItem.getSrcPath())) {
					try {
						File file = new File(videoItem.getUsedPath());
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				videoItem.setUsedPath(videoPath);
				videoItem.setIsUsedNet(false);
				videoItem.setUsedId(null);
				videoItem.setUsedHost(null);
				videoItem.setUsedBucket(null);
				videoItem.setUsedKey(null);
				videoItem.setUsedSize(0);
				videoItem.setUsedResult(false);
				// The duration comes from the caller and replaces the source duration that was set
				// before trimming.
				videoItem.setDuration(duration);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adds pairs to the end in the same way as fillItems, then refreshes the list; null is
	 * ignored.
	 */
	public void appendItems(ArrayList<MediaItem> items) {
		if (items != null) {
			TextItem textItem;
			for (MediaItem item : items) {
				mediaItems.add(item);
				textItem = (TextItem) MediaItem.createItem(MediaItem.TYPE_TEXT);
				textItem.setText("");
				mediaItems.add(textItem);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds from a flat list that may already hold text rows. An empty TextItem is added only
	 * between two adjacent non-text items and after a final non-text item. For example, [cover,
	 * cap, img1, img2] becomes [cover, cap, img1, empty, img2, empty]. An empty list leaves no
	 * rows, and the adapter is not refreshed here.
	 */
	public void setItems(ArrayList<MediaItem> items, String title) {
		mediaItems = new ArrayList<>();

		int len = items.size();
		TextItem textItem;
		MediaItem item;
		MediaItem nextItem;
		for (int i = 0; i < len - 1; i++) {
			item = items.get(i);
			nextItem = items.get(i + 1);
			mediaItems.add(item);
			if (item.getType() != MediaItem.TYPE_TEXT && nextItem.getType() != MediaItem.TYPE_TEXT) {
				textItem = (TextItem) MediaItem.createItem(MediaItem.TYPE_TEXT);
				textItem.setText("");
				mediaItems.add(textItem);
			}
		}
		if (len - 1 >= 0) {
			item = items.get(len - 1);
			mediaItems.add(item);
			if (item.getType() != MediaItem.TYPE_TEXT) {
				textItem = (TextItem) MediaItem.createItem(MediaItem.TYPE_TEXT);
				textItem.setText("");
				mediaItems.add(textItem);
			}
		}
		this.title = title;
		if (this.title == null) {
			this.title = "";
		}
	}

	public String getTitle() {
		return title;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	/**
	 * Keeps the cover and caption and rebuilds the body from items using the same spacing rule as
	 * setItems. The end of the list counts as non-text, so a final media item gets a trailing
	 * empty text. Nothing happens when items is null or the list has fewer than two rows.
	 */
	public void rebuildItems(ArrayList<MediaItem> items) {
		if (items != null && mediaItems != null && mediaItems.size() >= 2) {
			int len = items.size();
			TextItem textItem;
			MediaItem item;
			MediaItem nextItem;
			ArrayList<MediaItem> newItems = new ArrayList<>();
			newItems.add(mediaItems.get(0));
			newItems.add(mediaItems.get(1));
			for (int i = 0; i < len; i++) {
				item = items.get(i);
				nextItem = (i == len - 1) ? null : items.get(i + 1);
				newItems.add(item);
				if (item.getType() != MediaItem.TYPE_TEXT && (nextItem == null || nextItem.getType() != MediaItem.TYPE_TEXT)) {
					textItem = (TextItem) MediaItem.createItem(MediaItem.TYPE_TEXT);
					textItem.setText("");
					newItems.add(textItem);
				}
			}
			// The old list is cleared before it is replaced, so a list obtained earlier from
			// getItems ends up empty.
			mediaItems.clear();
			mediaItems = newItems;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live list, not a copy; changes made through it bypass notifyDataSetChanged.
	 */
	public ArrayList<MediaItem> getItems() {
		return mediaItems;
	}

	/**
	 * Copies the list without text rows that are blank after trimming. The cover and caption are
	 * always kept, so at least two rows must exist.
	 */
	public ArrayList<MediaItem> getNonEmptyItems() {
		ArrayList<MediaItem> items = new ArrayList<>();
		int len = mediaItems.size();
		items.add(mediaItems.get(0));//head
		items.add(mediaItems.get(1));//head text
		MediaItem item;
		TextItem textItem;
		for (int i = 2; i < len; i++) {
			item = mediaItems.get(i);
			if (item.getType() == MediaItem.TYPE_TEXT) {
				textItem = (TextItem) item;
				if (TextUtils.isEmpty(textItem.getText().trim())) {
					continue;
				}
			}
			items.add(item);
		}
		return items;
	}

	public int getCount() {
		return mediaItems.size();
	}

	/**
	 * Returns the position itself rather than the MediaItem.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 uses the head layout; position 1 and every TextItem use the text layout;
		// everything else uses the media layout. The values index layoutIds and must stay below
		// getViewTypeCount.
		return position == 0 ? 0 : (1 == position) ? 2 : ((mediaItems.get(position).getType() == MediaItem.TYPE_TEXT ? 2 : 1));
	}

	public enum OptionType {
		PREVIEW, CROP, SORT, DELETE, REPLACE
	};

	/**
	 * Inflates one layout per view type and reuses the holder stored in the view's tag. Because
	 * rows are recycled, setPosition runs before bindData on every call, so the holder's listeners
	 * and watchers act on the row now shown.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		EditViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutIds[viewType], parent, false);
			viewHolder = new EditViewHolder();
			viewHolder.bindViews(convertView, position, viewType);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EditViewHolder) convertView.getTag();
		}
		viewHolder.setPosition(position);
		viewHolder.bindData(viewType);
		convertView.setOnTouchListener(touchListener);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Holds one row's views and is its click, long-click and touch listener. Which fields are set
	 * depends on the view type: head rows have no selectedView or editText, media rows have no
	 * EditText, and text rows have no container. Each handler therefore checks the view or
	 * position first.
	 */
	private class EditViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

		int position;
		View container;
		ImageView image;
		ImageView flagImage;
		EditText editText;
		View dashView;

		View selectedView;

		EditText titleEdit;
		TextView tipsText;

		void setPosition(int position) {
			this.position = position;
		}

		/**
		 * Looks up views and attaches listeners once per inflated view. The position argument is
		 * not used here; setPosition supplies it later.
		 */
		void bindViews(View view, int position, int viewType) {
			switch (viewType) {
			case 0:// head
				container = view.findViewById(R.id.item_edit_image_layout);
				image = (ImageView) view.findViewById(R.id.item_edit_image);
				flagImage = (ImageView) view.findViewById(R.id.item_edit_flag_image);
				titleEdit = (EditText) view.findViewById(R.id.item_edit_title_edittext);
				tipsText = (TextView) view.findViewById(R.id.item_edit_head_title_tips_text);

				container.setOnClickListener(this);
				container.setOnLongClickListener(this);
				titleEdit.setOnTouchListener(this);
				container.setOnTouchListener(this);
				titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Consumes an Enter key event so it goes no further. Editor actions
						// without a key event are not consumed.
						if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							return true;
						}
						return false;
					}
				});
				titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						v.dispatchWindowFocusChanged(hasFocus);
					}
				});
				break;

			case 1:// media
				container = view.findViewById(R.id.item_edit_image_layout);
				image = (ImageView) view.findViewById(R.id.item_edit_image);
				flagImage = (ImageView) view.findViewById(R.id.item_edit_flag_image);
				selectedView = view.findViewById(R.id.item_edit_selected_view);

				container.setOnClickListener(this);
				container.setOnLongClickListener(this);
				container.setOnTouchListener(this);
				break;

			case 2:// text
				editText = (EditText) view.findViewById(R.id.item_edit_edittext);
				dashView = view.findViewById(R.id.item_edit_dash_view);

				editText.setOnTouchListener(this);
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						v.dispatchWindowFocusChanged(hasFocus);
					}
				});
				break;

			default:
				break;
			}
		}

		void bindData(int viewType) {
			MediaItem item = mediaItems.get(position);
			if (viewType == 0) {
				int w = screenWidth;
				// The box is 16:9, so its height comes from the width: a 1080 px screen gives 607
				// px.
				int h = (int) (w / 1.7777778F);
				ViewGroup.LayoutParams params = container.getLayoutParams();
				params.height = h;
				container.setLayoutParams(params);

				if (item.getType() == MediaItem.TYPE_VIDEO) {
					VideoItem videoItem = (VideoItem) item;
					flagImage.setVisibility(View.VISIBLE);
					// Network videos show their cover image sized to the box; local ones load from
					// the used file path.
					if (videoItem.isUsedNet()) {
						ImageLoader.with(context).displaySized(videoItem.getCoverPath(), image, w, h, DisplayOptions.NETWORK);
					} else {
						ImageLoader.with(context).display(videoItem.getUsedPath(), image, DisplayOptions.LOCAL);
					}
				} else {
					ImageItem imageItem = (ImageItem) item;
					flagImage.setVisibility(View.GONE);
					if (imageItem.isUsedNet()) {
						ImageLoader.with(context).displaySized(imageItem.getUsedPath(), image, w, h, DisplayOptions.NETWORK);
					} else {
						ImageLoader.with(context).display(imageItem.getUsedPath(), image, DisplayOptions.LOCAL);
					}
				}
			} else if (1 == viewType) {
				if (item.getType() == MediaItem.TYPE_VIDEO) {
					VideoItem videoItem = (VideoItem) item;
					int w = contentWidth;
					int h = (int) (w / 1.7777778F);
					ViewGroup.LayoutParams params = container.getLayoutParams();
					params.height = h;
					container.setLayoutParams(params);

					flagImage.setImageResource(R.drawable.flag_edit_video);
					flagImage.setVisibility(View.VISIBLE);
					if (videoItem.isUsedNet()) {
						ImageLoader.with(context).displaySized(videoItem.getCoverPath(), image, w, h, DisplayOptions.NETWORK);
					} else {
						ImageLoader.with(context).display(videoItem.getUsedPath(), image, DisplayOptions.LOCAL);
					}
				} else {
					ImageItem imageItem = (ImageItem) item;
					float ratio;
					int w = contentWidth;
					int h;
					// Aspect ratios outside 1:3 to 16:3 fall back to a 16:9 box and show a tall or
					// wide flag. For example, 1000x4000 gives 0.25, so a 1020 px row gets height
					// 573 with the vertical flag. Missing sizes also use 16:9.
					if (imageItem.getUsedWidth() > 0 && imageItem.getUsedHeight() > 0) {
						ratio = 1.0f * imageItem.getUsedWidth() / imageItem.getUsedHeight();
						if (ratio < 0.33333334F || ratio > 5.3333335F) {
							h = (int) (w / 1.7777778F);
						} else {
							h = (int) (w / ratio);
						}
					} else {
						ratio = 1.7777778F;
						h = (int) (w / ratio);
					}
					ViewGroup.LayoutParams params = container.getLayoutParams();
					params.height = h;
					container.setLayoutParams(params);
					if (ratio < 0.33333334F) {
						flagImage.setImageResource(R.drawable.flag_edit_vertical);
						flagImage.setVisibility(View.VISIBLE);
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else if (ratio > 5.3333335F) {
						flagImage.setImageResource(R.drawable.flag_edit_horizonatl);
						flagImage.setVisibility(View.VISIBLE);
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						flagImage.setVisibility(View.GONE);
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					if (imageItem.isUsedNet()) {
						ImageLoader.with(context).displaySized(imageItem.getUsedPath(), image, w, h, DisplayOptions.NETWORK);
					} else {
						ImageLoader.with(context).display(imageItem.getUsedPath(), image, DisplayOptions.LOCAL);
					}
				}
			} else {
				final TextItem textItem = (TextItem) item;
				// The caption at position 1 allows 300 characters; body text allows 1000.
				if (1 == position) {
					editText.setHint(R.string.edit_head_content_hint);
					EditTextUtils.setMaxLength(editText, 300);
				} else {
					editText.setHint(R.string.edit_item_content_hint);
					EditTextUtils.setMaxLength(editText, 1000);
				}
				// The watcher is detached while the stored text is set, so filling the field does
				// not fire afterTextChanged and write the text back into the item.
				editText.removeTextChangedListener(bodyWatcher);
				editText.setText(textItem.getText() == null ? "" : textItem.getText());
				editText.addTextChangedListener(bodyWatcher);

				// Focus is cleared on every bind and restored only to the row in focusedPosition,
				// with the cursor placed at the end.
				editText.clearFocus();
				if (focusedPosition == position) {
					editText.requestFocus();
					editText.setSelection(editText.getText().toString().length());
					dashView.setVisibility(View.VISIBLE);
				} else {
					// An unfocused text row shows the dashed hint only while it is empty.
					dashView.setVisibility(TextUtils.isEmpty(textItem.getText()) ? View.VISIBLE : View.GONE);
				}
			}

			if (1 == viewType) {
				selectedView.setVisibility(activePosition == position ? View.VISIBLE : View.GONE);
			} else if (viewType == 0) {
				titleEdit.removeTextChangedListener(titleWatcher);
				titleEdit.setText(title);
				titleEdit.addTextChangedListener(titleWatcher);
				// The counter reads as current length over the limit, for example 12/30.
				tipsText.setText(title.length() + "/" + titleMaxLength);

				titleEdit.clearFocus();
				if (focusedPosition == position) {
					titleEdit.requestFocus();
					titleEdit.setSelection(titleEdit.getText().toString().length());
					tipsText.setVisibility(View.VISIBLE);
					titleEdit.setBackgroundResource(R.drawable.bg_edit_head_title);
				} else {
					tipsText.setVisibility(View.INVISIBLE);
					// An empty, unfocused title keeps the boxed background; a filled one has the
					// background removed.
					if (TextUtils.isEmpty(title)) {
						titleEdit.setBackgroundResource(R.drawable.bg_edit_head_title);
					} else {
						titleEdit.setBackgroundDrawable(null);
					}
				}
			}
		}

		/**
		 * Opens the floating option menu for a cover or media row. A tap is ignored while a menu
		 * is showing. The container stays disabled until dismissListener enables it again, so
		 * repeated taps cannot open a second menu from this row.
		 */
		public void onClick(View v) {
			if (v == container) {
				if (isOptionDialogShowing()) {
					Logger.debug("EditAdapter", "isOptionDialogShowing");
					return;
				}
				container.setEnabled(false);

				activePosition = position;
				// The head row has no selection overlay, so only body rows show one.
				if (activePosition > 0) {
					selectedView.setVisibility(View.VISIBLE);
				}

				MultiMediaItem item = (MultiMediaItem) mediaItems.get(position);
				OptionClickListener listener = new OptionClickListener(position);
				View optionsView;
				int optionsWidth;
				// The cover offers replace and preview; body items offer preview, sort and delete.
				// Crop is added when needsCropOption allows it, and the menu width is the entry
				// count times optionWidth.
				if (position == 0) {
					if (!needsCropOption(item)) {
						optionsView = inflater.inflate(R.layout.dialog_edit_two_options, null);
						final TextView option0 = (TextView) optionsView.findViewById(R.id.text0);
						final TextView option1 = (TextView) optionsView.findViewById(R.id.text1);
						option0.setText(R.string.edit_options_replace);
						option1.setText(R.string.edit_options_preview);
						option0.setTag(OptionType.REPLACE);
						option1.setTag(OptionType.PREVIEW);
						option0.setOnClickListener(listener);
						option1.setOnClickListener(listener);
						optionsWidth = 2 * optionWidth;
					} else {
						optionsView = inflater.inflate(R.layout.dialog_edit_three_options, null);
						final TextView option0 = (TextView) optionsView.findViewById(R.id.text0);
						final TextView option1 = (TextView) optionsView.findViewById(R.id.text1);
						final TextView option2 = (TextView) optionsView.findViewById(R.id.text2);
						option0.setText(R.string.edit_options_replace);
						option1.setText(R.string.edit_options_preview);
						option2.setText(R.string.edit_options_crop);
						option0.setTag(OptionType.REPLACE);
						option1.setTag(OptionType.PREVIEW);
						option2.setTag(OptionType.CROP);
						option0.setOnClickListener(listener);
						option1.setOnClickListener(listener);
						option2.setOnClickListener(listener);
						optionsWidth = 3 * optionWidth;
					}
				} else {
					if (!needsCropOption(item)) {
						optionsView = inflater.inflate(R.layout.dialog_edit_three_options, null);
						final TextView option0 = (TextView) optionsView.findViewById(R.id.text0);
						final TextView option1 = (TextView) optionsView.findViewById(R.id.text1);
						final TextView option2 = (TextView) optionsView.findViewById(R.id.text2);
						option0.setText(R.string.edit_options_preview);
						option1.setText(R.string.edit_options_sort);
						option2.setText(R.string.edit_options_delete);
						option0.setTag(OptionType.PREVIEW);
						option1.setTag(OptionType.SORT);
						option2.setTag(OptionType.DELETE);
						option0.setOnClickListener(listener);
						option1.setOnClickListener(listener);
						option2.setOnClickListener(listener);
						optionsWidth = 3 * optionWidth;
					} else {
						optionsView = inflater.inflate(R.layout.dialog_edit_four_options, null);
						final TextView option0 = (TextView) optionsView.findViewById(R.id.text0);
						final TextView option1 = (TextView) optionsView.findViewById(R.id.text1);
						final TextView option2 = (TextView) optionsView.findViewById(R.id.text2);
						final TextView option3 = (TextView) optionsView.findViewById(R.id.text3);
						option0.setText(R.string.edit_options_preview);
						option1.setText(R.string.edit_options_crop);
						option2.setText(R.string.edit_options_sort);
						option3.setText(R.string.edit_options_delete);
						option0.setTag(OptionType.PREVIEW);
						option1.setTag(OptionType.CROP);
						option2.setTag(OptionType.SORT);
						option3.setTag(OptionType.DELETE);
						option0.setOnClickListener(listener);
						option1.setOnClickListener(listener);
						option2.setOnClickListener(listener);
						option3.setOnClickListener(listener);
						optionsWidth = 4 * optionWidth;
					}
				}

				EditActivity activity = (EditActivity) context;
				int[] loc = activity.getTitleBarLocation();
				// Centres the menu on the touch point relative to the title bar and clamps it to
				// the screen. For example, touch x 500, title bar at x 0 and a 735 px menu on a
				// 1080 px screen give min(max(0, 133), 345) = 133. y places the menu above the
				// touch by its height plus the top margin.
				int x = Math.min(Math.max(0 , activity.getTouchX() - loc[0] - optionsWidth / 2), screenWidth - optionsWidth);
				int y = activity.getTouchY() - loc[1] - optionHeight - optionTopMargin;
				optionDialog = DialogHelper.showDialog(context, optionsView, optionsWidth, x, y, dismissListener);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (v == container) {
				// A long press opens the same menu and is always consumed, so the framework does
				// not follow it with a click.
				onClick(v);
			}
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press on media hides the keyboard and forgets the focus row. Lifting a finger in
			// an EditText records this row, so bindData restores its focus after the next refresh.
			// The event is never consumed.
			if (v == container && event.getAction() == MotionEvent.ACTION_DOWN) {
				focusedPosition = -1;
				KeyboardUtils.hideKeyboard((Activity) context);
			} else if (v instanceof EditText && event.getAction() == MotionEvent.ACTION_UP) {
				focusedPosition = position;
			}
			return false;
		}

		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears the highlight and re-enables the tap that onClick disabled.
				activePosition = -1;
				if (position > 0) {
					selectedView.setVisibility(View.GONE);
				}
				container.setEnabled(true);
			}
		};

		TextWatcher bodyWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// Writes each edit into the TextItem at the holder's current position, which
				// getView updates on every bind.
				final TextItem textItem = mediaItems.get(position).toTextItem();
				textItem.setText(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};

		TextWatcher titleWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the adapter's title in step with the field and refreshes the length
				// counter.
				title = s.toString();
				tipsText.setText((title.length() + "/" + titleMaxLength));
			}
		};

	}

	/**
	 * Handles a tap on one menu entry. The row position is fixed when the menu is built, and the
	 * action comes from the OptionType tag set on each entry.
	 */
	private class OptionClickListener implements View.OnClickListener {
		private int position;

		public OptionClickListener(int position) {
			this.position = position;
		}

		public void onClick(View view) {
			OptionType type = (OptionType) view.getTag();
			if (type == OptionType.PREVIEW) {
				dismissOptionDialog();
				int len = mediaItems.size();
				MediaItem item;
				ArrayList<MediaItem> items = new ArrayList<>();
				int index = 0;
				// Preview receives only media items, and index is the clicked row's place among
				// them. For example, position 4 in [cover, cap, m1, t, m2, t] is m2, which is
				// index 2 of [cover, m1, m2].
				for (int i = 0; i < len; i++) {
					item = mediaItems.get(i);
					if (!item.isText()) {//ignore text items
						items.add(item);
						if (i == position) {
							index = items.size() - 1;
						}
					}
				}

				MediaPreviewActivity.startPreview(context, items, null, index, false, 2);
			} else if (type == OptionType.CROP) {
				dismissOptionDialog();
				// Recorded so that replaceImage or replaceVideo can apply the crop or trim result
				// to this row.
				selectedPosition = position;
				MediaItem item = mediaItems.get(position);
				String usedPath, savingPath, savingFilename, savingExtension, originPath;
				File file;
				if (item.getType() == MediaItem.TYPE_VIDEO) {
					VideoItem videoItem = item.toVideoItem();
					usedPath = videoItem.getUsedPath();
					file = new File(usedPath);
					// The output name is an MD5 of the used file's name plus its extension, and
					// the file is saved in the used file's folder.
					savingFilename = FileNameUtils.md5(file.getName());
					savingExtension = FileUtils.getExtension(file.getName());
					savingFilename += ("." + savingExtension);

					originPath = videoItem.getSrcPath();
					// Trimming starts from the source file, so the source must still exist;
					// otherwise a toast is shown.
					if (new File(originPath).exists()) {
						AnalyticsHelper.onEvent(context, "eventID_click_cutbutton");
						File savingFile = new File(file.getParentFile().getAbsolutePath(), savingFilename);
						savingPath = savingFile.getAbsolutePath();
						// The duration is reset to the source length before the trim screen opens.
						videoItem.setDuration(videoItem.getSrcDuration());
						VideoTrimActivity.startWithSavePath(context, 1, savingPath, videoItem);
					} else {
						ToastUtil.showLongToast(context, R.string.file_not_exist);
					}
				} else {
					ImageItem imageItem = item.toImageItem();
					if (imageItem.isSrcNet()) {
						String workspace;
						// Crops of network images go to the draft folder, which is per user when
						// logged in. The file name is hashed from the source path and the current
						// time, with a .png extension.
						if(AccountManager.getInstance().isLoggedIn()) {
							workspace = StoragePathUtil.getNamedDraftPath(context, AccountManager.getInstance().getUserId(), ownerId);
						} else {
							workspace = StoragePathUtil.getDraftPath(context, ownerId);
						}
						savingFilename = FileNameUtils.md5(imageItem.getSrcPath() + System.currentTimeMillis()) + ".png";
						AnalyticsHelper.onEvent(context, "eventID_click_cutbutton");
						CropActivity.startCropFromNet((Activity) context, true, imageItem.getSrcPath(), null, workspace, savingFilename, position == 0 ? 1 : 3);
					} else {
						usedPath = imageItem.getUsedPath();
						file = new File(usedPath);
						savingFilename = FileNameUtils.md5(file.getName());
						savingExtension = FileUtils.getExtension(file.getName());
						savingFilename += ("." + savingExtension);

						originPath = imageItem.getSrcPath();
						// Cropping a local image also needs the source file to exist; the result
						// goes beside the used file.
						if (new File(originPath).exists()) {
							AnalyticsHelper.onEvent(context, "eventID_click_cutbutton");
							CropActivity.startCropFromNet((Activity) context, false, originPath, null, file.getParentFile().getAbsolutePath(), savingFilename, position == 0 ? 1 : 3);
						} else {
							ToastUtil.showLongToast(context, R.string.file_not_exist);
						}
					}

				}
			} else if (type == OptionType.SORT) {
				dismissOptionDialog();

				ArrayList<MediaItem> sortItems = new ArrayList<>();
				int len = mediaItems.size();
				MediaItem item;
				// Sort receives the body from index 2 and skips empty text rows. Unlike
				// getNonEmptyItems, it keeps text that is only whitespace. The list is sent under
				// request code 1429.
				for (int i = 2; i < len; i++) {
					item = mediaItems.get(i);
					if (!(item.getType() == MediaItem.TYPE_TEXT && TextUtils.isEmpty(item.toTextItem().getText()))) {
						sortItems.add(item);
					}
				}
				SortActivity.start((Activity) context, sortItems, 1429);
			} else if (type == OptionType.DELETE) {
				dismissOptionDialog();
				final MultiMediaItem item = (MultiMediaItem) mediaItems.get(position);
				// A local copy is deleted before the row is removed, while the item is still
				// reachable at position; the source file itself stays, as in replaceVideo.
				if (!item.isUsedNet() && !item.getUsedPath().equals(item.getSrcPath())) {
					File file = new File(item.getUsedPath());
					if (file.exists()) {
						file.delete();
					}
				}
				// removeItemAt reshapes the list and refreshes it; the draft is then saved.
				removeItemAt(position);
				((EditActivity) context).saveDraft();
			} else if (type == OptionType.REPLACE) {
				dismissOptionDialog();
				// Replace is only on the cover's menu. It opens the album under request code 1428.
				AlbumActivity.start((Activity) context, 1, 1428, ownerId, true, 0, null, null);
				AnalyticsHelper.onEvent(context, "eventID_click_repickFromCover");
			}
		}

	}
}
