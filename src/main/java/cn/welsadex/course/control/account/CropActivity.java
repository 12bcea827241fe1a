/*
 * Activity that loads an image and lets the user crop a square region of it, then returns the crop
 * as a PNG file path. onCreate takes the file_path extra, or otherwise the uri extra, decodes a
 * power-of-two sampled bitmap that fits within 600 by 600, and shows it in a CropImageView locked
 * to a 10:10 ratio; a failed decode shows a toast and finishes. The action bar's use button
 * enqueues a CompressTask on the shared job manager. Its doInBackground writes the cropped bitmap
 * to the cache directory, sets result code 2 with the path and finishes the activity. The progress
 * dialog used by that task is created only after a successful decode.
 */
package cn.welsadex.course.control.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.welsadex.course.R;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.task.BackgroundTask;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropActivity extends ActionBarActivity {

	private CropImageView cropImageView;
	private String imagePath;
	private LoadingDialog2 progressDialog;
	private Button useButton;
	private Uri sourceUri;
	private int aspectRatioX = 10;
	private int aspectRatioY = 10;

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setIcon(getResources().getDrawable(R.drawable.shaow_icon));
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowCustomEnabled(false);
		}
	}

	/**
	 * Runs from CompressTask.doInBackground; IOException from directory, file or stream work
	 * propagates out of it.
	 */
	private void saveCroppedImage() throws IOException {
		Bitmap cropBitmap = cropImageView.getCroppedImage();
		String parentPath = StoragePathUtil.getCacheDataPath(this);
		File file = new File(parentPath);
		// The result of mkdirs is not checked; if the directory is still missing, createNewFile
		// throws IOException.
		if (file.exists() == false) {
			file.mkdirs();
		}
		String fileName = FileUtils.getFileName(imagePath);
		// Falls back to a fixed name whenever FileUtils yields null for the source path.
		if (fileName == null) {
			fileName = "cacheAvatar.png";
		}
		String cropFilePath = parentPath + fileName;
		File cropFile = new File(cropFilePath);
		// An earlier crop with the same name is deleted so the new PNG replaces it.
		if (cropFile.exists() == true) {
			cropFile.delete();
		}
		cropFile.createNewFile();
		FileOutputStream outStream = new FileOutputStream(cropFile);
		try {
			// PNG is lossless, so the quality argument 100 does not change the output.
			cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
		} finally {
			outStream.close();
		}

		Intent intent = new Intent();
		intent.putExtra("file_path", cropFilePath);
		// The caller receives result code 2 with the saved path under file_path, and the activity
		// then finishes.
		setResult(2, intent);
		finish();

	}

	private void showProgress() {
		// Depends on progressDialog, which onCreate creates only after the bitmap decodes.
		progressDialog.setMessage(getString(R.string.conpressing));
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 计算压缩大小
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Doubles while either side is still too large. Example: an image of 2400x1800 with a
		// 600x600 request goes 1→2→4, at which point 600x450 fits, so it returns 4; an image
		// already within bounds returns 1.
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		Logger.debug("CropActivity", " image height " + height);
		Logger.debug("CropActivity", " image widht " + width);
		Logger.debug("CropActivity", " reW " + reqWidth);
		Logger.debug("CropActivity", " rH " + reqHeight);
		if (height > reqHeight || width > reqWidth) {
			while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		Logger.debug("CropActivity", " insample size " + inSampleSize);
		return inSampleSize;
	}

	/**
	 * 对图片进行读取操作
	 */
	public Bitmap decodeSampledUri(Uri path, int imageWidth, int imageHeight) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes bounds only, filling outWidth and outHeight without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		try {
			InputStream boundsStream = getContentResolver().openInputStream(path);
			try {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} finally {
				if (boundsStream != null) {
					boundsStream.close();
				}
			}
			options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
			options.inJustDecodeBounds = false;
			// A second stream is opened because the bounds pass consumed the first.
			InputStream imageStream = getContentResolver().openInputStream(path);
			try {
				bitmap = BitmapFactory.decodeStream(imageStream, null, options);
			} finally {
				if (imageStream != null) {
					imageStream.close();
				}
			}
		} catch (Exception e) {
			// Any failure, including a null Uri, is printed and leaves bitmap null, which onCreate
			// turns into an error toast and finish.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 按采样率从文件读取图片
	 */
	public Bitmap decodeSampledFile(String path, int imageWidth, int imageHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Same two-pass scheme as decodeSampledUri; decodeFile returns null on unreadable files,
		// which onCreate handles in the same way.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		setupActionBar();
		imagePath = getIntent().getStringExtra("file_path");
		sourceUri = (Uri) getIntent().getParcelableExtra("uri");
		cropImageView = (CropImageView) findViewById(R.id.cropimageview);
		// Sampling bounds the decoded bitmap to roughly 600 by 600 before it is handed to the crop
		// view.
		int screenWidth = 600;
		int screenHeight = 600;
		Bitmap bitmap = null;
		// A file path takes precedence; the Uri extra is used only when file_path is absent.
		if (imagePath != null) {
			bitmap = decodeSampledFile(imagePath, screenWidth, screenHeight);
		} else {
			bitmap = decodeSampledUri(sourceUri, screenWidth, screenHeight);
		}
		if (bitmap == null) {
			ToastUtil.showToast(this, R.string.decode_image_error);
			finish();
		} else {
			Logger.debug("CropActivity", " bitmap width " + bitmap.getWidth());
			Logger.debug("CropActivity", " bitmap height " + bitmap.getHeight());
			cropImageView.setImageBitmap(bitmap);
			cropImageView.setAspectRatio(10, 10);
			cropImageView.setFixedAspectRatio(true);
			// Created only on this success path; showProgress and the save flow rely on it.
			progressDialog = new LoadingDialog2(this, null, null, true, false, null);
		}
	}

	/**
	 * Inner class so it can reach the activity's dialog and saveCroppedImage. Progress is shown in
	 * onPreExecute and hidden in both onPostExecute and onError.
	 */
	class CompressTask extends BackgroundTask {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public void onError(Exception e) {
			hideProgress();
			Toast.makeText(CropActivity.this, getString(R.string.conpressing_failed), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void doInBackground() throws Throwable {
			saveCroppedImage();
		}

		@Override
		public void onPostExecute() {
			hideProgress();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.crop_activity, menu);
		MenuItem btn_use = menu.findItem(R.id.use);

		// The item gets a custom action view, and a click on its button, rather than on the item,
		// starts the save.
		MenuItemCompat.setActionView(btn_use, R.layout.actionbar_action_view);
		useButton = (Button) MenuItemCompat.getActionView(btn_use).findViewById(R.id.button_use);
		useButton.setOnClickListener(new UseButtonClickListener(this));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation finishes without setting a result.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Restore the cropping ratio
		aspectRatioX = state.getInt("ASPECT_RATIO_X");
		aspectRatioY = state.getInt("ASPECT_RATIO_Y");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the cropping ratio
		outState.putInt("ASPECT_RATIO_X", aspectRatioX);
		outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
	}

	/**
	 * Saves the crop in the background; the result goes back to the caller from there.
	 */
	static class UseButtonClickListener implements View.OnClickListener {

		private final CropActivity activity;

		UseButtonClickListener(CropActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The activity.new expression creates a CompressTask bound to this activity; every
			// click enqueues another job.
			JobManagerHolder.getInstance().addJob(activity.new CompressTask());
		}
	}
}
