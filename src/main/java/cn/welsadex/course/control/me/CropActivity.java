/*
 * Shows an image in a crop view and writes the cropped region as a PNG to a directory and file
 * name given by the caller, then returns the file's absolute path to the launching screen. The
 * static launchers pack the source path or URI, the destination and the options into intent extras
 * under the same keys that onCreate reads back, all with request code 2. Network sources are
 * preloaded through ImageLoader with loading, failed and retry states, while local sources are
 * decoded at once. The use button runs the save on an IO thread and reports a failure on the main
 * thread with a toast.
 */
package cn.welsadex.course.control.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadSwipeBackActivity;
import cn.welsadex.course.common.image.ImageLoadListener;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CropActivity extends LoadSwipeBackActivity
{
    
    /**
     * Local crop with default options: is_from_net and crop_type are absent, so onCreate reads
     * false and 0, decodes locally and fixes the crop box at 1:1. Callers match the result by
     * request code 2.
     */
    public static void startCrop(Activity target, String fromPath, Uri sourceUri, String saveDir,
                                 String saveName)
    {
        Intent intent = new Intent(target, CropActivity.class);
        intent.putExtra("from_path", fromPath);
        intent.putExtra("from_uri", sourceUri);
        intent.putExtra("save_dir", saveDir);
        intent.putExtra("save_name", saveName);
        target.startActivityForResult(intent, 2);
    }
    
    /**
     * The only launcher that passes a source flag and a crop type; isFromNet true makes onCreate
     * load fromPath through ImageLoader instead of decoding a local file.
     */
    public static void startCropFromNet(Activity target, boolean isFromNet, String fromPath, Uri sourceUri, String saveDir,
                                        String saveName, int cropType)
    {
        Intent intent = new Intent(target, CropActivity.class);
        intent.putExtra("is_from_net", isFromNet);
        intent.putExtra("from_path", fromPath);
        intent.putExtra("from_uri", sourceUri);
        intent.putExtra("save_dir", saveDir);
        intent.putExtra("save_name", saveName);
        intent.putExtra("crop_type", cropType);
        target.startActivityForResult(intent, 2);
    }
    
    private CropImageView cropImageView;
    
    private String fromPath;
    private Uri sourceUri;
    private String saveDir;
    private String saveName;
    
    private Button useButton;
    
    /**
     * These values are saved to and restored from the instance state; the crop box itself is set
     * from cropType in showBitmap.
     */
    private int aspectRatioX = 10;
    private int aspectRatioY = 10;
    private boolean isFromNet = false;
    /**
     * 0 fixes the box at 1:1, 1 fixes it at 16:9, and any other value leaves the ratio free.
     */
    private int cropType = 0;
    
    private LoadingDialog2 progressDialog;
    
    /**
     * Called once a bitmap is available, from either load path. It also creates the progress
     * dialog that showProgress and dismissProgress use, so saving assumes a bitmap has already
     * been shown.
     */
    private void showBitmap(Bitmap bitmap)
    {
        Logger.debug("CropActivity", " bitmap width " + bitmap.getWidth());
        Logger.debug("CropActivity", " bitmap height " + bitmap.getHeight());
        cropImageView.setImageBitmap(bitmap);
        // crop type 1: fixed 16:9, crop type 0: fixed 1:1, otherwise free ratio
        if (cropType == 1)
        {
            cropImageView.setAspectRatio(16, 9);
            cropImageView.setFixedAspectRatio(true);
        }
        else if (cropType == 0)
        {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(1, 1);
        }
        else
        {
            // The ratio is set to 1:1 but not enforced, because the fixed flag is turned off.
            cropImageView.setAspectRatio(1, 1);
            cropImageView.setFixedAspectRatio(false);
        }
        progressDialog = new LoadingDialog2(this, null, null, true, false, null);
    }
    
    /**
     * Takes the same extras as startCrop, but Fragment.startActivityForResult delivers the result
     * to the fragment's onActivityResult.
     */
    public static void startCropFromFragment(Fragment target, String fromPath, Uri sourceUri,
                                             String saveDir, String saveName)
    {
        Intent intent = new Intent(target.getActivity(), CropActivity.class);
        intent.putExtra("from_path", fromPath);
        intent.putExtra("from_uri", sourceUri);
        intent.putExtra("save_dir", saveDir);
        intent.putExtra("save_name", saveName);
        target.startActivityForResult(intent, 2);
    }
    
    private void loadFromNet()
    {
        // The bitmap passed in becomes the crop source; a failure switches to the failed view,
        // from which onRetry starts this load again.
        ImageLoader.with(this).preload(fromPath, new ImageLoadListener()
        {
            @Override
            public boolean onLoaded(Bitmap bitmap, String url)
            {
                showDataView();
                showBitmap(bitmap);
                return false;
            }
            
            @Override
            public boolean onFailed(Exception e, String url)
            {
                showFailedView();
                return false;
            }
        });
    }
    
    private void initButtons()
    {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        useButton = (Button) findViewById(R.id.button_use);
        useButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cropping, compressing and writing run on Schedulers.io(); the subscriber's
                // callbacks are delivered on the main thread, where the dialog and the toast are
                // touched.
                Observable.create(new Observable.OnSubscribe<Object>()
                {
                    @Override
                    public void call(Subscriber<? super Object> subscriber)
                    {
                        subscriber.onStart();
                        try
                        {
                            saveCroppedImage();
                            subscriber.onCompleted();
                        }
                        catch (Exception e)
                        {
                            // Any exception from saveCroppedImage, such as an IOException while
                            // writing, ends the stream with an error, which dismisses the dialog
                            // and shows the compressing-failed toast.
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>()
                    {
                        @Override
                        public void onCompleted()
                        {
                            dismissProgress();
                        }
                        
                        @Override
                        public void onError(Throwable throwable)
                        {
                            dismissProgress();
                            ToastUtil.showToast(CropActivity.this, R.string.conpressing_failed);
                        }
                        
                        @Override
                        public void onNext(Object object)
                        {
                            
                        }
                        
                        @Override
                        public void onStart()
                        {
                            super.onStart();
                            showProgress();
                        }
                    });
            }
        });
    }
    
    private void saveCroppedImage()
        throws IOException
    {
        // Crops the bitmap currently shown in the crop view, using the box the user adjusted.
        Bitmap finalImage = cropImageView.getCroppedImage();
        File dirFile = new File(saveDir);
        if (!dirFile.exists())
        {
            dirFile.mkdirs();
        }
        
        File saveFile = new File(saveDir, saveName);
        // Deleting first means an existing file with the same name is replaced by the new image.
        if (saveFile.exists())
        {
            saveFile.delete();
        }
        
        saveFile.createNewFile();
        FileOutputStream fOut = new FileOutputStream(saveFile);
        try
        {
            // PNG is lossless, so the quality value of 100 does not change the output.
            finalImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        }
        finally
        {
            // The stream is closed even when compress or flush throws, and the exception then
            // propagates to the subscriber.
            fOut.close();
        }
        
        Intent intent = new Intent();
        // Callers read the saved file from the return_path extra when the result is RESULT_OK.
        intent.putExtra("return_path", saveFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
    
    private void showProgress()
    {
        progressDialog.setMessage(getString(R.string.conpressing));
        progressDialog.show();
    }
    
    private void dismissProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Retry from the failed view returns to the loading state and repeats the network preload.
     */
    @Override
    protected void onRetry()
    {
        super.onRetry();
        showLoadingView();
        loadFromNet();
    }
    
    /**
     * The use button is visible only in the data state; the loading and failed states hide it, so
     * saving cannot start without an image.
     */
    @Override
    protected void showDataView()
    {
        super.showDataView();
        useButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void showFailedView()
    {
        super.showFailedView();
        useButton.setVisibility(View.GONE);
    }
    
    @Override
    protected void showLoadingView()
    {
        super.showLoadingView();
        useButton.setVisibility(View.GONE);
    }
    
    @Override
    protected String getStatisticTag()
    {
        return "CropActivity";
    }
    
    @Override
    protected boolean hasFragment()
    {
        return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        
        initButtons();
        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        // initButtons runs before any view-state method because the state overrides touch
        // useButton, which initButtons assigns.
        bindViews();
        setDataView(cropImageView);
        Intent intent = getIntent();
        
        isFromNet = intent.getBooleanExtra("is_from_net", false);
        fromPath = intent.getStringExtra("from_path");
        sourceUri = intent.getParcelableExtra("from_uri");
        saveDir = intent.getStringExtra("save_dir");
        saveName = intent.getStringExtra("save_name");
        cropType = intent.getIntExtra("crop_type", 0);
        
        // Network sources start in the loading state; local sources go straight to the data view
        // because they are decoded synchronously here.
        if (isFromNet)
        {
            showLoadingView();
            loadFromNet();
        }
        else
        {
            showDataView();
            Bitmap bitmap = null;
            // With no file path, the content URI is decoded instead. Both decoders get 1080 by
            // 1080 as the target size, and the file decoder also applies rotation.
            if (TextUtils.isEmpty(fromPath))
            {
                bitmap = ImageUtil.decodeUriScaled(this, sourceUri, 1080, 1080);
            }
            else
            {
                bitmap = ImageUtil.decodeFileWithRotation(fromPath, 1080, 1080);
            }
            // A failed decode shows the error toast and closes the screen without setting a
            // result.
            if (bitmap == null)
            {
                ToastUtil.showLongToast(this, R.string.decode_image_error);
                finish();
            }
            else
            {
                showBitmap(bitmap);
            }
        }
        
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("ASPECT_RATIO_X", aspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
    }
    
    /**
     * If the token expiry dialog is cancelled, the user goes to the main screen's first tab.
     */
    @Override
    protected void onTokenOutDateDialogCancel()
    {
        MainActivity.startMainWithTab(this, 0);
    }
    
    /**
     * Confirming the token expiry dialog opens the login screen.
     */
    @Override
    protected boolean onTokenOutDateDialogConfirm()
    {
        MainActivity.startLogin(this);
        return true;
    }
}
