/*
 * Shows a course's evaluation pages in a ViewPager and decides whether to offer the submit button.
 * onCreate reads the Course from the intent, builds the pager, shows the loading view and asks
 * RequestManager whether the current user has already evaluated that course.
 * EvaluateBooleanCallback answers by switching to the data view and hiding or showing submit, or
 * by showing the failed view. onRetry repeats the same request. An EvaluateDoneEvent also hides
 * submit. The course must be read before initViews and fetchEvaluateData, since both use it.
 */
package cn.welsadex.course.control.evaluate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.comment.AddCommentActivity;
import cn.welsadex.course.control.event.CourseEvents;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.request.RequestManager;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.utils.NetworkUtil;

public class EvaluateActivity extends LoadBaseActivity {
    private ViewPager viewPager;
    private ScrollableIndicator indicator;
    
    EvaluateListeners.CourseListener courseListener = new CourseListenerImpl(this);
    private BaseApi.ApiCallback<Boolean> booleanCallback = new EvaluateBooleanCallback(this);
    
    EvaluatePagerAdapter pagerAdapter;
    Course course;
    Button submitButton;
    
    /**
     * The request is keyed by the current user id and the course id, and its answer arrives in
     * booleanCallback.
     */
    private void fetchEvaluateData() {
        RequestManager.getInstance().request(AccountManager.getInstance().getUserId(),
                course.getId(), booleanCallback, null);
    }
    
    private void initViews() {
        bindViews();
        // Hands the evaluate_data view to the base class, so that the loading, data and failed
        // states it switches between have this content view.
        setDataView(findViewById(R.id.evaluate_data));
        
        viewPager = (ViewPager) findViewById(R.id.evaluate_ViewPager);
        indicator = (ScrollableIndicator) findViewById(R.id.course_study_indicator);
        submitButton = (Button) findViewById(R.id.evaluate_button);
        
        // The adapter receives the course read in readCourseFromIntent; if the intent carried no
        // extra, this is null.
        pagerAdapter = new EvaluatePagerAdapter(EvaluateActivity.this, 
                this.getSupportFragmentManager(), course);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // The indicator is bound to the pager but stays hidden.
        indicator.setVisibility(View.GONE);

        submitButton.setOnClickListener(new EvaluateSubmitListener(this));
    }

    private void readCourseFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Despite the key's name, the extra holds a whole Course parcel, which is what
            // CourseStudyActivity puts under "COURSE_ID".
            course = intent.getParcelableExtra("COURSE_ID");
        }
    }
    
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.shaow_icon);
        actionBar.setIcon(drawable);
    }
    
    @Override
    protected boolean hasFragment() {
        return false;
    }
    
    @Override
    protected String getStatisticTag() {
        return "EvaluateActivity";
    }

    @Override
    protected void onRetry() {
        // Without a network nothing happens and the failed view stays up.
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadingView();
            fetchEvaluateData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_layout);
        
        readCourseFromIntent();
        setupActionBar();
        initViews();

        // The loading view goes up before the request, and the callback replaces it with the data
        // or failed view.
        showLoadingView();
        fetchEvaluateData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * After a submission completes, the button is hidden so the user cannot evaluate the same
     * course twice from this screen.
     */
    public void onEventMainThread(CourseEvents.EvaluateDoneEvent evaluateEvent) {
        submitButton.setVisibility(View.GONE);
    }

    static class CourseListenerImpl implements EvaluateListeners.CourseListener {
        private final EvaluateActivity activity;

        CourseListenerImpl(EvaluateActivity activity) {
            this.activity = activity;
        }
    }

    /** The answer to "has this user evaluated the course?": an evaluated course offers no submit. */
    static class EvaluateBooleanCallback implements BaseApi.ApiCallback<Boolean> {
        private final EvaluateActivity activity;

        EvaluateBooleanCallback(EvaluateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Boolean evaluated, Object tag) {
            activity.showDataView();
            // A null answer counts as not evaluated: null or false leaves submit visible, and true
            // hides it.
            activity.submitButton.setVisibility(evaluated != null && evaluated ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onError(Exception e, Object tag) {
            activity.showFailedView();
        }
    }

    /** Submit: a logged-out user logs in first; otherwise the evaluation is written for the course. */
    static class EvaluateSubmitListener implements View.OnClickListener {
        private final EvaluateActivity activity;

        EvaluateSubmitListener(EvaluateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(activity);
            } else {
                String userId = AccountManager.getInstance().getUserId();
                // The course id comes from the Course read at creation, so submit relies on the
                // intent having carried one.
                AddCommentActivity.startWithSource(activity, userId, activity.course.getId(), null, null,
                        userId, 0, -1);
            }
        }
    }
}
