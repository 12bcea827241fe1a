/*
 * Lets the user turn cellular use on or off for playback, upload and download, choose external SD
 * downloads, pick online and download video quality, and clear the image disk cache. Each toggle
 * reads its flag from SettingsStore, writes the inverse and copies that onto the ToggleButton, so
 * the stored value, not the button, decides the state. onCreate finds the views, wires the
 * listeners, fills the controls through refreshSettings, and then measures the cache size off the
 * main thread with RxJava. Clearing the cache runs on the io scheduler behind a loading dialog and
 * resets the size label to zero when it completes.
 */
package cn.welsadex.course.control.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.StorageUtils;

import java.io.File;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GeneralSettingActivity extends SwipeBackBaseActivity {

    private View mobileDataItem;
    private ToggleButton mobileDataToggle;
    private View mobileDataUploadItem;
    private ToggleButton mobileDataUploadToggle;
    private View mobileDataDownloadItem;
    private ToggleButton mobileDataDownloadToggle;

	private View downloadToSdItem;
	private View sdDivider;
	private ToggleButton downloadToSdToggle;
	
	private View onlineVideoQualityItem;
    private TextView onlineDefinitionText;
    private View downloadVideoQualityItem;
    private TextView downloadDefinitionText;
    
    private View clearImageCacheItem;
    private TextView imageCacheSizeText;

	/**
	 * Created on the first cache clear and reused afterwards, so repeated clears show the same
	 * dialog instance.
	 */
	private LoadingDialog2 progressDialog;
    private LImageRTextTitle titleBar;
	
	private void initTitleBar(){
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Measures the image cache folder on an io thread and posts the formatted size to
     * imageCacheSizeText on the main thread. The raw OnSubscribe receives the subscriber as an
     * Object in call, which casts it and passes it to emitCacheSize.
     */
    private void calculateCacheSize() {
        Observable.create(new Observable.OnSubscribe(){
            public void emitCacheSize(Subscriber<? super Long> subscriber){
                File cacheDir = new File(StoragePathUtil.getImageCachePath(GeneralSettingActivity.this));
                long cacheSize = FileUtils.getFolderSize(cacheDir);
                // Journal files are subtracted so they do not count toward the shown size.
                // Example: a 10,000 byte folder holding a 300 byte journal shows 9,700 bytes.
                String[] journals = {"journal", "journal.tmp", "journal.bkp"};
                // subtract journal file length
                for(int i = 0; i < journals.length; i++){
                    if(!TextUtils.isEmpty(journals[i])){
                        File file = new File(cacheDir, journals[i]);
                        // Missing journal files are skipped, so a cache folder with no journal
                        // subtracts nothing.
                        if(file.exists()){
                            cacheSize -= file.length();
                        }
                    }
                }
                subscriber.onNext(Long.valueOf(cacheSize));
                subscriber.onCompleted();
            };

            @Override
            public void call(Object l) {
                this.emitCacheSize((Subscriber<? super Long>) l);
            }

        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Long>() {

            @Override
            public void onCompleted() {
            }

            // Errors are dropped, so a failed measurement leaves the size label at its layout
            // value.
            @Override
            public void onError(Throwable arg0) {
            }

            @Override
            public void onNext(Long size) {
                imageCacheSizeText.setText(FileSizeUtil.formatFileSize(GeneralSettingActivity.this, size.longValue()));
            }
        });
    }

    private void findViews() {
        mobileDataItem = findViewById(R.id.settings_use_mobile_data);
        mobileDataToggle = (ToggleButton) findViewById(R.id.settings_Toggle_Mobile_Data);
        mobileDataUploadItem = findViewById(R.id.settings_use_mobile_data_upload);
        mobileDataUploadToggle = (ToggleButton) findViewById(R.id.settings_toggle_mobile_data_upload);
        mobileDataDownloadItem = findViewById(R.id.settings_use_mobile_data_download);
        mobileDataDownloadToggle = (ToggleButton) findViewById(R.id.settings_toggle_mobile_data_download);

		downloadToSdItem = findViewById(R.id.settings_download_to_extrasd);
		downloadToSdToggle = (ToggleButton) findViewById(R.id.settings_toggle_download_to_extrasd);
		sdDivider = findViewById(R.id.setting_extra_sd_divider);
		
		onlineVideoQualityItem = findViewById(R.id.settings_online_video_quality);
		onlineDefinitionText = (TextView) findViewById(R.id.settings_online_definition);
		downloadVideoQualityItem = findViewById(R.id.settings_download_video_quality);
		downloadDefinitionText = (TextView) findViewById(R.id.settings_download_definition);
        
        clearImageCacheItem = findViewById(R.id.settings_clear_image_cache);
        imageCacheSizeText = (TextView) findViewById(R.id.settings_image_cache_size);
    }

    private void setListeners() {
		mobileDataItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored flag is read rather than the button state, so a button that is out of
				// step with SettingsStore is corrected by the click. The analytics event fires
				// only when the flag turns on.
				boolean check = SettingsStore.isUserMobileData(GeneralSettingActivity.this);
				SettingsStore.setUserMobileData(GeneralSettingActivity.this, !check);
				mobileDataToggle.setChecked(!check);
				if (mobileDataToggle.isChecked()) {
					AnalyticsHelper.onEvent(GeneralSettingActivity.this, "eventID_click_usingCellularForVideo");
				}
			}
		});
		
		mobileDataUploadItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean check = SettingsStore.isUploadUseMobileData(GeneralSettingActivity.this);
				SettingsStore.setUploadUseMobileData(GeneralSettingActivity.this, !check);
				mobileDataUploadToggle.setChecked(!check);
				if (mobileDataUploadToggle.isChecked()) {
					AnalyticsHelper.onEvent(GeneralSettingActivity.this, "eventID_click_usingCellularForUpload");
				}
			}
		});
		
		mobileDataDownloadItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the playback and upload toggles, this one sends no analytics event.
				boolean check = SettingsStore.isDownloadUseMobileData(GeneralSettingActivity.this);
				SettingsStore.setDownloadUseMobileData(GeneralSettingActivity.this, !check);
				mobileDataDownloadToggle.setChecked(!check);
			}
		});

		// This row can only be tapped when refreshSettings made it visible, which happens only
		// when a writable SD card path exists.
		downloadToSdItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				boolean check = SettingsStore.isDownloadExtraSd(GeneralSettingActivity.this);
				SettingsStore.setDownloadExtraSd(GeneralSettingActivity.this, !check);
				downloadToSdToggle.setChecked(!check);
			}
		});
		
		onlineVideoQualityItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOnlineDefinitionPicker();
			}
		});
		
		downloadVideoQualityItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDownloadDefinitionPicker();
			}
		});
		
		clearImageCacheItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Nothing is deleted unless the listener's onPositive runs. Building the dialog
			    // alone has no effect on the cache.
			    ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(GeneralSettingActivity.this);
			    builder.setMessage(R.string.sure_to_clear_image_cache)
			    .setPositiveButton(R.string.dialog_confirm)
			    .setNegativeButton(R.string.dialog_cancel);
			    
			    builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                    
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // The dialog is shown before subscribing, so it is already up when the io
                        // work starts. onCompleted and onError both dismiss it.
                        showProgressDialog();
                        Observable.create(new Observable.OnSubscribe(){
                            public void clearCache(Subscriber<? super Object> subscriber){
                                // clearCache emits no item and only completes, which is why onNext
                                // is empty and the label is set in onCompleted. If clearDiskCache2
                                // throws, RxJava sends the exception to onError, which dismisses
                                // the dialog and leaves the old size on screen.
                                ImageLoader.getInstance().clearDiskCache2();
                                subscriber.onCompleted();
                            };

                            @Override
                            public void call(Object l) {
                                this.clearCache((Subscriber<? super Object>) l);
                            }

                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {

                            @Override
                            public void onCompleted() {
                                progressDialog.dismiss();
                                // The label is set to zero bytes directly rather than by measuring
                                // the folder again.
                                imageCacheSizeText.setText(FileSizeUtil.formatFileSize(GeneralSettingActivity.this, 0L));
                            }

                            @Override
                            public void onNext(Object arg0) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        });
                        
                    }
                });
			    builder.show();
			}
		});
	}
	
	private void refreshSettings(){
	    mobileDataToggle.setChecked(SettingsStore.isUserMobileData(this));
        mobileDataUploadToggle.setChecked(SettingsStore.isUploadUseMobileData(this));
        mobileDataDownloadToggle.setChecked(SettingsStore.isDownloadUseMobileData(this));

		// The SD row and its divider appear only when StorageUtils reports a writable SD card
		// path. Otherwise they are hidden, and the stored flag is neither shown nor changed.
		if(!TextUtils.isEmpty(StorageUtils.getWritableSdCardPath())){
			downloadToSdItem.setVisibility(View.VISIBLE);
			sdDivider.setVisibility(View.VISIBLE);
			downloadToSdToggle.setChecked(SettingsStore.isDownloadExtraSd(this));
		}else{
			downloadToSdItem.setVisibility(View.GONE);
			sdDivider.setVisibility(View.GONE);
		}
		
		// Both quality labels show the stored setting, turned into a display name by
		// VideoQualityHelper.getQualityName.
		onlineDefinitionText.setText(VideoQualityHelper.getQualityName(this, SettingsStore.getOnlineDefinition(this)));
		downloadDefinitionText.setText(VideoQualityHelper.getQualityName(this, SettingsStore.getDownloadDefinition(this)));
	}

	private void showProgressDialog(){
	    if(progressDialog == null){
            progressDialog = LoadingDialog2.show(this, null,
                    getString(R.string.clearing_data), true, false, null);
        }else{
            progressDialog.show();
        }
	}
	
	/**
	 * Lists the definition array with the stored online quality preselected. The chosen label is
	 * mapped back through getQualityIndex and saved. The text is then read back from storage, so
	 * it shows what was actually saved.
	 */
	private void showOnlineDefinitionPicker(){
	    final String[] definitions = getResources().getStringArray(R.array.video_definition_array);
	    new com.afollestad.materialdialogs.MaterialDialog.Builder(this).title(R.string.video_online_definition_pick_title)
        .items(definitions)
        .itemsCallbackSingleChoice(VideoQualityHelper.getOnlineQualityIndex(this, definitions), new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {

            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
                // which indexes the same definitions array that was passed to items, so the lookup
                // stays in range.
                String definition = definitions[which];
                SettingsStore.setOnlineDefinition(GeneralSettingActivity.this, VideoQualityHelper.getQualityIndex(GeneralSettingActivity.this, definition));
                onlineDefinitionText.setText(VideoQualityHelper.getOnlineQualityName(GeneralSettingActivity.this));
                // Returning true lets the dialog mark the tapped item as selected.
                return true;
            }
        })
        .show();
	}
	
	/**
	 * Same flow as the online picker, but it reads and writes the download quality and updates
	 * downloadDefinitionText.
	 */
	private void showDownloadDefinitionPicker(){
	    final String[] definitions = getResources().getStringArray(R.array.video_definition_array);
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this).title(R.string.video_download_definition_pick_title)
        .items(definitions)
        .itemsCallbackSingleChoice(VideoQualityHelper.getDownloadQualityIndex(this, definitions), new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {

            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
                String definition = definitions[which];
                SettingsStore.setDownloadDefinition(GeneralSettingActivity.this, VideoQualityHelper.getQualityIndex(GeneralSettingActivity.this, definition));
                downloadDefinitionText.setText(VideoQualityHelper.getDownloadQualityName(GeneralSettingActivity.this));
                return true;
            }
        })
        .show();
	}
	
	@Override
	protected String getStatisticTag() {
		return "GeneralSettingActivity";
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_general_setting);
		
		this.initTitleBar();

		setFullPageSwipeEnable(true);
		// findViews must come before setListeners and refreshSettings, because both write into the
		// found views. calculateCacheSize runs last and fills the size label asynchronously.
		findViews();
		setListeners();
		this.refreshSettings();
		this.calculateCacheSize();
		
		AnalyticsHelper.onEvent(this,"eventID_click_commonSettingPage");
	}
}
