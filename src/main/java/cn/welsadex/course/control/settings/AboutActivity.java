/*
 * Shows the app's version name and three entries: feedback, user agreement and a manual update
 * check. onCreate fills the version text from the package manager, then finds the entry views and
 * attaches their listeners, so initViews must run before setListeners. A red dot on the update
 * entry follows UpdatePreferences. onResume shows the dot while a new version is still unclicked.
 * Tapping the entry hides the dot and records the click before UpdateManager runs its check.
 */
package cn.welsadex.course.control.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.update.UpdateManager;
import cn.welsadex.course.control.update.UpdatePreferences;

public class AboutActivity extends SwipeBackBaseActivity {

	private View checkUpdateItem;
	private View feedbackItem;
	private View userAgreementItem;
	private View updateRedPointView;
	
	private LImageRTextTitle titleBar;

	private void initViews(){
		checkUpdateItem = findViewById(R.id.settings_check_update);
        updateRedPointView = findViewById(R.id.settings_check_update_red_point_view);
		feedbackItem = findViewById(R.id.settings_feed_back);
		userAgreementItem = findViewById(R.id.settings_user_agreement);
	}
	private void setListeners(){
		feedbackItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AboutActivity.this,
						SendFeedbackActivity.class);
				startActivity(intent);
			}
		});
		
		checkUpdateItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only a tap made while the dot is visible saves the click code. Later taps skip
				// the save and go straight to the update check.
				if(updateRedPointView.getVisibility() == View.VISIBLE){
                    updateRedPointView.setVisibility(View.GONE);
                    UpdatePreferences.getInstance().saveClickCode(AboutActivity.this);
                }
				UpdateManager.getInstance().checkUpdateManually(AboutActivity.this);
			}
		});

		userAgreementItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AboutActivity.this,
						UserAgreementActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initTitleBar(){
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

	@Override
	protected String getStatisticTag() {
		return "AboutActivity";
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_about);

		this.initTitleBar();

		setFullPageSwipeEnable(true);

		TextView mTextView=(TextView) findViewById(R.id.about_version_code_textview);
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		// If the package lookup fails, the exception is only printed and the version text keeps
		// its layout default. The rest of onCreate still runs, so the entries are wired either
		// way.
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),
			        0);
			String currentVersion=packInfo.versionName;
			mTextView.setText(String.format(getString(R.string.about_version), currentVersion));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		initViews();
		setListeners();
	}
	
	@Override
    protected void onResume() {
        // onResume always follows onCreate, so updateRedPointView has already been found here. The
        // dot is recomputed on every return, so any change to the stored click state since the
        // last visit shows up.
        if (UpdatePreferences.getInstance().hasUnclickedNewVersion(this)) {
            updateRedPointView.setVisibility(View.VISIBLE);
        }else{
            updateRedPointView.setVisibility(View.GONE);
        }
        super.onResume();
    }
}
