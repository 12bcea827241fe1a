/*
 * Lets the user attach up to three categories and up to twenty topics to a draft, then save it or
 * hand it to the upload service. start() passes the titles and the draft. onCreate rebuilds the
 * lists from the saved bundle or from the intent, then draws one removable chip per item. Dialog
 * callbacks and chip deletions edit the shared categories and topics lists, the chips and the
 * button states. Saving serializes the titles into the draft, and publishing marks the draft in
 * the database and starts or nudges UploadService. Every exit sets RESULT_OK with a "return_type"
 * extra that tells the caller which path ended the screen.
 */
package cn.welsadex.course.control.publish.topiccategory;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.c.drafts.DraftUpdate;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.me.draft.DraftMigrateTask;
import cn.welsadex.course.control.publish.topiccategory.addcategory.AddCategoryDialog;
import cn.welsadex.course.control.publish.topiccategory.topicpicker.TopicPickerDialog;
import cn.welsadex.course.control.upload.UploadController;
import cn.welsadex.course.control.upload.UploadService;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddTopicCategoryActivity extends BaseActivity implements
        AddCategoryDialog.OnCategoriesSelectedListener, View.OnClickListener,
		TopicPickerDialog.OnTopicSelectedListener {
	private View titleBar;
	private ImageView titleBackImage;
	private TextView titleText;
	private TextView titleNextText;

	/**
	 * Starts as an empty list so size checks work before any selection; restoreState or
	 * onCategoriesSelected may replace it with a new list.
	 */
	private List<Category> categories = new ArrayList<Category>();
	/**
	 * Stays null until the intent supplies titles or the first topic is picked, so most readers
	 * null-check it first.
	 */
	private List<Topic> topics;
	/**
	 * Created on the first add-category click and reused afterwards; it is kept in step with the
	 * list when a chip is deleted.
	 */
	private AddCategoryDialog categoryDialog;
	/**
	 * A fresh picker is built on every add-topic click, so it carries no state between opens.
	 */
	private TopicPickerDialog topicDialog;

	private LinearLayout categoryLayout;
	private LinearLayout topicLayout;

	private View addCategoryButton;
	private View addCategoryButtonMin;
	private View addTopicButton;
	private View addTopicButtonMin;

    private View publishButton;

	/**
	 * Edited in place by saving and publishing, and replaced with the reloaded record after a
	 * successful draft migration.
	 */
	private Draft draft;

	private static final String TAG = "AddCategoryActivity";

	/**
	 * Categories and topics travel as plain title arrays; callers match the result on request code
	 * 1430.
	 */
	public static void start(Activity activity, String[] categorys, String[] topics, Draft draft) {
		Intent intent = new Intent(activity, AddTopicCategoryActivity.class);
		intent.putExtra("categorys", categorys);
		intent.putExtra("topics", topics);
        intent.putExtra("draft", draft);
		activity.startActivityForResult(intent, 1430);
	}

    @Override
	protected String getStatisticTag() {
		return TAG;
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_topic_category);
		restoreState(savedInstanceState);
		initViews();

        // Reading the intent only on a fresh launch keeps lists restored from the bundle from
        // being overwritten by the original arrays.
        if (savedInstanceState == null)
            initFromIntent();

		addCategoryButton = findViewById(R.id.add_category_btn);
		addCategoryButtonMin = findViewById(R.id.add_category_btn_min);
		addTopicButton = findViewById(R.id.add_topic_btn);
		addTopicButtonMin = findViewById(R.id.add_topic_btn_min);

		addCategoryButton.setOnClickListener(this);
		addTopicButton.setOnClickListener(this);

		TextView tipText = (TextView) findViewById(R.id.add_category_tip_text);
		tipText.setText(Html.fromHtml(getString(R.string.add_category_tip)));

		categoryLayout = (LinearLayout) findViewById(R.id.add_category_layout);
		topicLayout = (LinearLayout) findViewById(R.id.add_topic_layout);

        publishButton = findViewById(R.id.add_category_publish_btn);
        publishButton.setOnClickListener(this);

		// Chips are rebuilt from whichever lists restoreState or initFromIntent produced, and the
		// publish button starts disabled when there is no category.
		restoreCategoryViews();
		restoreTopicViews();
		updateCategoryPublishState();

        // Logged only on first creation, so re-creation after a configuration change is not
        // counted again.
        if (savedInstanceState == null)
            AnalyticsHelper.onEvent(this, "eventID_click_postPage");
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("draft", draft);
        // The casts hold because every assignment to these fields is either a new ArrayList or the
        // result of getParcelableArrayList.
        outState.putParcelableArrayList("categorys", (ArrayList<Category>) categories);
        outState.putParcelableArrayList("topics", (ArrayList<Topic>) topics);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult " + requestCode + "  " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 1431 result with RESULT_OK runs DraftMigrateTask on the job manager for the current
        // draft id, with a progress dialog shown until its listener fires.
        if (requestCode == 1431 && resultCode == RESULT_OK) {
            showProgress(getString(R.string.please_wait));
            DraftMigrateTask task = new DraftMigrateTask(getApplicationContext(), draft.getId());
            task.setListener(new DraftMigrateTask.OnDraftMigratedListener() {
                @Override
                public void onDraftMigrated(long draftId) {
                    dismissProgress();
                    // A negative id means the migration failed, so the screen closes with
                    // return_type 2. Otherwise the draft is reloaded under its new id from the
                    // CourseDatabase draft table, which saveDraft writes to while logged in.
                    if (draftId < 0) {
                        ToastUtil.showLongToast(AddTopicCategoryActivity.this, R.string.draft_move_error);
                        Intent data = new Intent();
                        data.putExtra("return_type", 2);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        draft = (Draft) CourseDatabase.getInstance(getApplicationContext()).getDaoSession().getDraftDao().load(draftId);
                    }
                }
            });
            JobManagerHolder.getInstance().addJob(task);
        }
    }

    /**
     * Runs only on re-creation; the bundle values replace the field defaults, including the empty
     * categories list.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            draft = savedInstanceState.getParcelable("draft");
            categories = savedInstanceState.getParcelableArrayList("categorys");
            topics = savedInstanceState.getParcelableArrayList("topics");
        }
    }

    /**
     * Each title becomes an object with only its title set; for example {"a","b"} gives two
     * categories titled a and b. A missing array leaves categories empty and topics null.
     */
    private void initFromIntent() {
        draft = getIntent().getParcelableExtra("draft");
        String[] categoryArray = getIntent().getStringArrayExtra("categorys");
        String[] topicArray = getIntent().getStringArrayExtra("topics");
        if (categoryArray != null) {
            categories = new ArrayList<Category>();
            for (int i = 0; i < categoryArray.length; i++) {
                Category category = new Category();
                category.setTitle(categoryArray[i]);
                categories.add(category);
            }
        }
        if (topicArray != null) {
            topics = new ArrayList<Topic>();
            for (int i = 0; i < topicArray.length; i++) {
                Topic topic = new Topic();
                topic.setTitle(topicArray[i]);
                topics.add(topic);
            }
        }
    }

    /**
     * The back image leaves through finishWithResult and the right-hand text saves the draft, both
     * routed through onClick.
     */
    private void initViews() {
		titleBar = findViewById(R.id.title_bar);
		titleBackImage = (ImageView) findViewById(R.id.title_back_image);
		titleText = (TextView) findViewById(R.id.title_title_text);
		titleNextText = (TextView) findViewById(R.id.title_next_text);

		titleBackImage.setImageResource(R.drawable.title_back_image_normal);
		titleText.setText(R.string.publish);
		titleNextText.setText(R.string.save_draft);
		titleNextText.setTextColor(getResources().getColor(
				R.color.deal_media_text_light_color));

		titleBackImage.setOnClickListener(this);
		titleNextText.setOnClickListener(this);
    }

	@Override
	public void onCategoriesSelected(List<Category> categories) {
		this.categories = new ArrayList<Category>();
		try {
			for (int i = 0; i < categories.size(); i++) {
				this.categories.add((Category) categories.get(i).clone());
			}
            updateCategoryAddState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateCategoryPublishState();
		restoreCategoryViews();
        saveDraft(false);
	}

	@Override
	public void onTopicSelected(Topic topic) {
		if (topics == null) {
			topics = new ArrayList<Topic>();
		}
		if (!containsTopic(topic.getTitle())) {
			topics.add(topic);
			addTopicView(topic);
			updateTopicAddState();
            saveDraft(false);
		}
	}

	@Override
	public void onBackPressed() {
        // The hardware back key takes the same exit as the title back image.
        finishWithResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_image:
            finishWithResult();
			break;
            case R.id.title_next_text:
            // To save draft
            AnalyticsHelper.onEvent(this, "eventID_click_saveDraftsButton");
            saveDraft(false);
            ToastUtil.showLongToast(this, R.string.save_draft_finish);
            break;
		case R.id.add_category_btn:
			// The limit of three matches updateCategoryAddState; with three chips present the
			// toast shows the formatted limit and no dialog opens.
			if (categories.size() >= 3) {
				ToastUtil.showToast(
						this,
						String.format(getString(R.string.exceed_max_category),
								3));
				break;
			}
			// The first open creates the dialog with the current list; later opens push the
			// current list in through setCategories.
			if (categoryDialog == null) {
				if (categories == null) {
                    categoryDialog = new AddCategoryDialog(this);
				} else {
                    categoryDialog = new AddCategoryDialog(this, categories);
				}

                categoryDialog.setListener(this);
			} else {
                categoryDialog.setCategories(categories);
			}
			AnalyticsHelper.onEvent(this, "eventID_click_addCategoryPage");
            categoryDialog.show();
			break;
		case R.id.add_topic_btn:
			// The limit of twenty matches updateTopicAddState; a null list means no topics yet, so
			// the picker opens.
			if (topics != null && topics.size() >= 20) {
				ToastUtil.showToast(
						this,
						String.format(getString(R.string.exceed_max_topic), 20));
				break;
			}
			topicDialog = new TopicPickerDialog(this);
			topicDialog.setListener(this);
			AnalyticsHelper.onEvent(this, "eventID_click_addTopicPage");
			topicDialog.show();
			break;
            case R.id.add_category_publish_btn:
                // To publish
                AnalyticsHelper.onEvent(this, "eventID_click_postbutton");
                // The draft is written before the login check, so it is persisted whether submit
                // runs or the login screen starts.
                saveDraft(true);
                if (AccountManager.getInstance().isLoggedIn()) {
                    submit();
                } else {
                    LoginActivity.startPublishForResult(this);
                }
                break;
		default:
			break;
		}
	}

    /**
     * Titles are stored as JSON array strings; for example titles a and b give ["a","b"], and a
     * null list gives []. Time becomes now, and isPrior and state are reset to 0. A logged-in
     * user's draft goes to CourseDatabase, otherwise to CourseDatabaseManager's local draft table,
     * and a DraftUpdate event then tells subscribers.
     */
    private void saveDraft(boolean withState) {
        JSONArray categoryArray = new JSONArray();
        if (categories != null) {
            for (Category category : categories) {
                categoryArray.put(category.getTitle());
            }
        }
        JSONArray topicArray = new JSONArray();
        if (topics != null) {
            for (Topic topic : topics) {
                topicArray.put(topic.getTitle());
            }
        }
        draft.setCategorys(categoryArray.toString());
        draft.setTopics(topicArray.toString());
        draft.setTime(System.currentTimeMillis());
        draft.setIsPrior(0);
        draft.setState(0);
        if (AccountManager.getInstance().isLoggedIn()) {
            CourseDatabase.getInstance(this).getDaoSession().getDraftDao().insertOrReplace(draft);
        } else {
            CourseDatabaseManager.getInstance(this).getDaoSession().getLocalDraftDao().insertOrReplace(draft);
        }
        EventBus.getDefault().post(new DraftUpdate(2, draft));
    }

    private void submit() {
        // To upload
        if (!NetworkUtil.isNetworkAvailable(this)) {
            draft.setState(2);
            CourseDatabase.getInstance(AddTopicCategoryActivity.this).getDaoSession().getDraftDao().updateStateAndIsPrior(draft.getId(), 2, 0);
            EventBus.getDefault().post(new DraftUpdate(2, draft));
            Intent data = new Intent();
            data.putExtra("return_type", 3);
            setResult(RESULT_OK, data);
            finish();
        } else {
            final int networkType = NetworkUtil.getNetworkType(this);
            boolean mobilePermission = UploadController.isMobileUploadAllowed(this);
            // When getNetworkType returns 0 and mobile upload is not allowed, the user is asked
            // first; "yes" publishes with flag 1, and "no" only shows the saved-draft toast and
            // stays on this screen.
            if (networkType == 0 && mobilePermission == false) {
                ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(this);
                builder.setTitle(R.string.tip)
                        .setMessage(R.string.upload_ask_in_mobile)
                        .setPositiveButton(R.string.yes)
                        .setNegativeButton(R.string.no);
                builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialogInterface) {
                        publish(1);
                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {
                        ToastUtil.showLongToast(AddTopicCategoryActivity.this, R.string.save_draft_finish);
                    }
                });
                builder.build().show();
            } else {
                publish(0);
            }
        }
    }

    /**
     * mobileNet is 1 only when the user accepted in the confirm dialog and 0 otherwise. It is
     * stored on the draft and in the database with state 3 before the upload service is started,
     * or told to resume if already running, so it reads the updated record.
     */
    private void publish(int mobileNet) {
        draft.setState(3);
        draft.setMobileNet(mobileNet);
        CourseDatabase.getInstance(this).getDaoSession().getDraftDao().updateStateFlags(draft.getId(), 3, 0, mobileNet);
        if (UploadService.getRunningInstance() != null) {
            UploadService.getRunningInstance().ensureUploading();
        } else {
            UploadService.start(getApplicationContext());
        }
        ToastUtil.showLongToast(AddTopicCategoryActivity.this, R.string.upload_need_times_tips);
        EventBus.getDefault().post(new DraftUpdate(2, draft));
        Intent data = new Intent();
        data.putExtra("return_type", 1);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Builds the same title JSON as saveDraft but does not write the database or touch time and
     * state. The edited draft goes back to the caller with return_type 0.
     */
    private void finishWithResult(){
        JSONArray categoryArray = new JSONArray();
        if (categories != null) {
            for (Category category : categories) {
                categoryArray.put(category.getTitle());
            }
        }
        JSONArray topicArray = new JSONArray();
        if (topics != null) {
            for (Topic topic : topics) {
                topicArray.put(topic.getTitle());
            }
        }
        draft.setCategorys(categoryArray.toString());
        draft.setTopics(topicArray.toString());
        Intent data = new Intent();
        data.putExtra("return_type", 0);
        data.putExtra("draft", draft);
        setResult(RESULT_OK, data);
        finish();
    }

	/**
	 * Clearing the layout first prevents duplicate chips when called again after a new selection;
	 * a null list leaves the layout untouched.
	 */
	private void restoreCategoryViews() {
		if (categories != null) {
			categoryLayout.removeAllViews();
			for (int i = 0; i < categories.size(); i++) {
				addCategoryView(categories.get(i));
			}
		}
	}

	private void restoreTopicViews() {
		if (topics != null) {
			topicLayout.removeAllViews();
			for (int i = 0; i < topics.size(); i++) {
				addTopicView(topics.get(i));
			}
		}
	}

	/**
	 * Each chip shows the title wrapped in # signs. Its delete button removes this same object
	 * from the list and from the reused dialog, then refreshes both the add and the publish state.
	 */
	private void addCategoryView(final Category category) {
        final View view = LayoutInflater.from(this).inflate(R.layout.selected_category_item, categoryLayout, false);
        ((TextView) view.findViewById(R.id.category_name)).setText("#" + category.getTitle() + "#");
        view.findViewById(R.id.category_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categories.remove(category);
				categoryLayout.removeView(view);
				if (categoryDialog != null) {
					categoryDialog.removeCategory(category);
				}
				updateCategoryAddState();
				updateCategoryPublishState();
				AnalyticsHelper.onEvent(AddTopicCategoryActivity.this, "eventID_click_deleteCategory");
			}
		});
		categoryLayout.addView(view);
	}
	
	/**
	 * Reuses the category chip layout. Deleting a topic refreshes only the add state, since
	 * publishing depends on categories alone.
	 */
	private void addTopicView(final Topic topic){
        final View view = LayoutInflater.from(this).inflate(R.layout.selected_category_item, topicLayout, false);
        ((TextView) view.findViewById(R.id.category_name)).setText("#"+topic.getTitle()+"#");
        view.findViewById(R.id.category_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topics.remove(topic);
                topicLayout.removeView(view);
                updateTopicAddState();
                AnalyticsHelper.onEvent(AddTopicCategoryActivity.this, "eventID_click_deleteTopic");
            }
        });
		topicLayout.addView(view);
	}
	
	/**
	 * Matching is case-sensitive String.equals on the stored titles, so "Java" and "java" count as
	 * different topics.
	 */
	private boolean containsTopic(String title){
		if(topics != null){
			for (int i = 0; i < topics.size(); i++) {
				if(topics.get(i).getTitle().equals(title)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Only the backgrounds change; clicks past the limit are still received and rejected in
	 * onClick.
	 */
	private void updateCategoryAddState(){
		if(categories.size()>=3){
			addCategoryButton.setBackgroundResource(R.drawable.public_add_topic_category_btn_disabled);
			addCategoryButtonMin.setBackgroundResource(R.drawable.publish_add_topic_cate_add_btn_min_disabled);			
		}else{
			addCategoryButton.setBackgroundResource(R.drawable.public_add_topic_category_btn_normal);
			addCategoryButtonMin.setBackgroundResource(R.drawable.publish_add_topic_cate_add_btn_min_normal);		
		}
	}
	
	/**
	 * Called only after a topic is added or removed, so topics is non-null here.
	 */
	private void updateTopicAddState(){
		if(topics.size()>=20){
			addTopicButton.setBackgroundResource(R.drawable.public_add_topic_category_btn_disabled);
			addTopicButtonMin.setBackgroundResource(R.drawable.publish_add_topic_cate_add_btn_min_disabled);			
		}else{
			addTopicButton.setBackgroundResource(R.drawable.public_add_topic_category_btn_normal);
			addTopicButtonMin.setBackgroundResource(R.drawable.publish_add_topic_cate_add_btn_min_normal);		
		}
	}

    /**
     * Publishing needs at least one category; topics are optional.
     */
    private void updateCategoryPublishState() {
        if(categories==null||categories.size()==0){
            publishButton.setEnabled(false);
        }else{
            publishButton.setEnabled(true);
        }
    }


    /**
     * Created lazily by showProgress and reused for later messages.
     */
    private LoadingDialog2 progressDialog;
    @Override
    protected void onTokenOutDateDialogCancel() {
        MainActivity.startMainWithTab(this, 0);
    }

    @Override
    protected boolean onTokenOutDateDialogConfirm() {
        MainActivity.startLogin(this);
        return true;
    }
    /**
     * Reusing one dialog and checking isShowing keeps repeated calls from stacking dialogs; they
     * only update the message.
     */
    private void showProgress(String s){
        if(progressDialog==null){
            progressDialog= new LoadingDialog2(this,null, s,  true, false,null);
        }else{
            progressDialog.setMessage(s);
        }
        if(progressDialog.isShowing()){
        }else{
            progressDialog.show();
        }
    }
    /**
     * Safe to call before any progress was shown because of the null and isShowing checks.
     */
    private void dismissProgress(){
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
