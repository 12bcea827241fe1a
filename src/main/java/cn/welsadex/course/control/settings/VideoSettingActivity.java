/*
 * Lets the user change three video settings: playing over mobile data, auto-playing the next
 * lecture and the online video definition. onCreate sets up the action bar, finds the views, then
 * binds listeners and shows the stored values, in that order because binding uses the views just
 * found. Clicking a row flips the value held by SettingsStore and mirrors it in its toggle; the
 * quality row opens a single-choice dialog whose pick is stored as a quality index and shown by
 * name. The flip listeners read the current value from the store, not from the toggle.
 */
package cn.welsadex.course.control.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.utils.Logger;

public class VideoSettingActivity extends BaseActivity {

    /**
     * Clicks are handled on these rows; the toggles are only set from stored values here.
     */
    private View mobileDataBar,autoPlayBar,qualityBar;

    ToggleButton mobileDataToggle,autoPlayToggle;

    TextView definitionText;

    private void initViews(){
        mobileDataBar = findViewById(R.id.settings_use_mobile_data);
        mobileDataToggle = (ToggleButton) findViewById(R.id.settings_Toggle_Mobile_Data);
        autoPlayBar = findViewById(R.id.settings_auto_play_next_lecture);
        autoPlayToggle = (ToggleButton) findViewById(R.id.settings_Toggle_auto_play);
        qualityBar = findViewById(R.id.settings_online_video_quality);
        definitionText = (TextView) findViewById(R.id.settings_online_definition);
    }

    private void bindListeners(){
        mobileDataBar.setOnClickListener(new MobileDataClickListener(this));
        // Initial toggle states come straight from the store.
        mobileDataToggle.setChecked(SettingsStore.isUserMobileData(this));

        qualityBar.setOnClickListener(new QualityClickListener(this));

        autoPlayToggle.setChecked(SettingsStore.isAutoPlayNextEnabled(this));

        autoPlayBar.setOnClickListener(new AutoPlayClickListener(this));

        // The label is derived from the stored definition index, the same value
        // DefinitionPickListener writes.
        definitionText.setText(VideoQualityHelper.getQualityName(this, SettingsStore.getOnlineDefinition(this)));

    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.shaow_icon);
            actionBar.setIcon(drawable);
        }else{
            Logger.warn("VideoSettingActivity","actionbar is null");
        }

    }

    /**
     * The dialog labels come from a resource array, and VideoQualityHelper finds the preselected
     * row by matching the stored definition against those labels.
     */
    final void showDefinitionDialog() {
        String[] definitions = getResources().getStringArray(R.array.online_video_definition_array);
        new MaterialDialog.Builder(this).title(R.string.video_online_definition_pick_title).items(definitions)
                .itemsCallbackSingleChoice(VideoQualityHelper.getOnlineQualityIndex(this, definitions),
                        new DefinitionPickListener(this, definitions)).show();
    }

    @Override
    protected String getStatisticTag() {
        return "VideoSettingActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, since initViews looks up views in this layout and
        // bindListeners uses them.
        setContentView(R.layout.activity_video_setting);
        initActionBar();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                done = super.onOptionsItemSelected(item);
        }

        return done;
    }

    /**
     * Flips the stored mobile-data playback setting and mirrors it in the toggle.
     */
    static class MobileDataClickListener implements View.OnClickListener {
        private final VideoSettingActivity activity;

        MobileDataClickListener(VideoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Reading the store rather than the toggle keeps the store as the source of truth.
            // Example: a stored true is saved as false and the toggle is unchecked.
            boolean check = SettingsStore.isUserMobileData(activity);
            SettingsStore.setUserMobileData(activity, !check);
            activity.mobileDataToggle.setChecked(!check);
        }
    }

    static class QualityClickListener implements View.OnClickListener {
        private final VideoSettingActivity activity;

        QualityClickListener(VideoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens the dialog on every click; the choice is handled later by
            // DefinitionPickListener.
            activity.showDefinitionDialog();
        }
    }

    /**
     * Flips the stored auto-play-next setting and mirrors it in the toggle.
     */
    static class AutoPlayClickListener implements View.OnClickListener {
        private final VideoSettingActivity activity;

        AutoPlayClickListener(VideoSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Same flip as the mobile data row: a stored false is saved as true and the toggle
            // becomes checked.
            boolean check = SettingsStore.isAutoPlayNextEnabled(activity);
            SettingsStore.setAutoPlayNextEnabled(activity, !check);
            activity.autoPlayToggle.setChecked(!check);
        }
    }

    /**
     * Stores the picked label as the online definition and shows its name.
     */
    static class DefinitionPickListener implements MaterialDialog.ListCallbackSingleChoice {
        private final VideoSettingActivity activity;
        private final String[] definitions;

        DefinitionPickListener(VideoSettingActivity activity, String[] definitions) {
            this.activity = activity;
            this.definitions = definitions;
        }

        @Override
        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
            // which indexes the same array the dialog was built from, so the picked label is
            // mapped back to a quality index before it is saved.
            SettingsStore.setOnlineDefinition(activity, VideoQualityHelper.getQualityIndex(activity, definitions[which]));
            // The name is read back from the store rather than taken from the picked text, so the
            // label shows the value that was saved.
            activity.definitionText.setText(VideoQualityHelper.getOnlineQualityName(activity));
            // Returning true lets the dialog accept the selection.
            return true;
        }
    }

}
