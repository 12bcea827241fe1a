/*
 * Full-screen dialog for choosing a topic. With an empty search box it shows a paged list from
 * TopicApi.loadTopics. Once text is typed, it shows the typed text as the first entry, followed by
 * paged results from searchTopics. Each request asks for 10 items and is tagged with a float: 0.1F
 * for a first or fresh load, 0.3F for load-more from the list footer. Tapping a row hands its
 * topic to the listener, hides the keyboard and closes the dialog. relativeTopics is shared by
 * showTypedTopic, which resets it on each keystroke, and by the search callbacks, which append to
 * it.
 */
package cn.welsadex.course.control.publish.topiccategory.topicpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.welsadex.course.R;
import cn.welsadex.course.common.network.FloatIntPair;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.TopicApi;
import cn.welsadex.course.domain.entity.topic.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加话题对话框
 */
public class TopicPickerDialog extends Dialog implements View.OnClickListener {

    private XListView hotTopicList, relativeTopicList;
    private View clearButton, hotTopicLayout, relativeTopicLayout;
    private EditText searchEdit;
    private Context context;
    private TopicAdapter hotTopicAdapter, relativeTopicAdapter;
    private OnTopicSelectedListener listener;
    private List<Topic> hotTopics = new ArrayList<Topic>();
    private List<Topic> relativeTopics = new ArrayList<Topic>();
    /**
     * Counts search requests. Each search stamps its callback with the current value, so replies
     * from older searches can be told apart and dropped.
     */
    private int requestSeq = 0;

    public TopicPickerDialog(Context context) {
        super(context, R.style.NormalFullScreenDialogStyle);
        this.context = context;
    }

    /**
     * Pull-to-refresh is disabled on both lists, so only onLoadMore acts here; it fetches the next
     * page with the 0.3F tag.
     */
    private XListView.OnXListViewListener hotLoadListener = new XListView.OnXListViewListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            loadHotTopics(0.3F);
        }
    };

    private XListView.OnXListViewListener relativeLoadListener = new XListView.OnXListViewListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Paging the search reuses the current box text, trimmed the same way as in
            // afterTextChanged.
            loadRelatedTopics(searchEdit.getText().toString().trim(), 0.3F);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.dialog_add_topic);
        getWindow().setWindowAnimations(R.style.anim_push_left_in_right_out_style);
        searchEdit = (EditText) findViewById(R.id.edittext);
        clearButton = findViewById(R.id.search_clear_image);
        hotTopicLayout = findViewById(R.id.add_topic_hot_topic_layout);
        relativeTopicLayout = findViewById(R.id.add_topic_relative_topic_layout);
        hotTopicList = (XListView) findViewById(R.id.hot_topic_listview);
        hotTopicList.setXListViewListener(hotLoadListener);
        // Load-more stays off until a reply returns a full page of 10.
        hotTopicList.setPullLoadEnable(false);
        hotTopicList.setPullRefreshEnable(false);
        relativeTopicList = (XListView) findViewById(R.id.relative_topic_listview);
        relativeTopicList.setXListViewListener(relativeLoadListener);
        relativeTopicList.setPullLoadEnable(false);
        relativeTopicList.setPullRefreshEnable(false);
        clearButton.setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                String text = s.toString().trim();
                // Every change rebuilds the related list first, so the typed text sits at entry 0
                // before any search reply arrives.
                showTypedTopic(text);
                // This test uses the untrimmed text. Input of only spaces therefore still switches
                // to the related list and fires a search, but relativeTopics stays empty, so that
                // reply is dropped by the isEmpty check.
                if (s.toString().length() == 0) {
                    hotTopicLayout.setVisibility(View.VISIBLE);
                    relativeTopicLayout.setVisibility(View.GONE);
                } else {
                    loadRelatedTopics(text, 0.1F);
                    hotTopicLayout.setVisibility(View.GONE);
                    relativeTopicLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        hotTopicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Selection needs both a loaded adapter and a listener; the dialog closes either
                // way.
                if (hotTopicAdapter != null && listener != null) {
                    listener.onTopicSelected(hotTopicAdapter.getTopics().get(position - relativeTopicList.getHeaderViewsCount()));
                }
                hideKeyboard();
                dismiss();
            }
        });

        relativeTopicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (relativeTopicAdapter != null && listener != null) {
                    // The position is shifted by the header count to index the backing list. The
                    // first entry is the typed text, passed on as a new Topic with only its title
                    // set.
                    listener.onTopicSelected(relativeTopics.get(position - relativeTopicList.getHeaderViewsCount()));
                }
                hideKeyboard();
                dismiss();
            }
        });
        // First page of the default list; it starts at index 0 because hotTopics is still empty.
        loadHotTopics(0.1F);
    }

    private void hideKeyboard() {
        // Hiding the keyboard needs an Activity context to reach the input service; with any other
        // context the step is skipped.
        if (context instanceof Activity) {
            InputMethodManager imm = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    private void loadHotTopics(Float from) {
        // The next page starts after what is already held: with 20 topics loaded, it asks for 20
        // to 30.
        int index = (hotTopics == null ? 0 : hotTopics.size());
        TopicApi.getInstance().loadTopics(index, index + 10, new BaseApi.ApiCallback<List<Topic>>() {
            @Override
            public void onSuccess(List<Topic> result, Object obj) {
                Float from = (Float) obj;
                if (from == 0.3F) {
                    hotTopicList.stopLoadMore();
                } else if (from == 0.2F) {
                    hotTopicList.stopRefresh();
                }
                // A full page of 10 suggests more remain, so load-more is enabled; a shorter page
                // turns it off.
                hotTopicList.setPullLoadEnable(result.size() == 10);
                // A fresh load replaces the list instead of appending to it.
                if (from.equals(0.1F)) {
                    hotTopics.clear();
                }
                hotTopics.addAll(result);
                if (from == 0.1F) {
                    hotTopicList.stopLoadMore();
                }
                // The adapter is created on the first reply and then holds the same hotTopics
                // list, so later replies only need notifyDataSetChanged.
                if (hotTopicAdapter == null) {
                    hotTopicAdapter = new TopicAdapter(context, hotTopics);
                    hotTopicList.setAdapter(hotTopicAdapter);
                } else {
                    hotTopicAdapter.setTopics(hotTopics);
                }
                hotTopicAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e, Object obj) {
                e.printStackTrace();
                // On failure only the load-more footer is reset; the list keeps what it had.
                hotTopicList.stopLoadMore();
            }
        }, from);
    }

    private void showTypedTopic(String text) {
        // Clearing here drops earlier search results as soon as the text changes, before the new
        // search replies.
        relativeTopics.clear();
        if (text.length() != 0) {
            Topic topic = new Topic();
            topic.setTitle(text);
            relativeTopics.add(0, topic);
        }
        if (relativeTopicAdapter == null) {
            relativeTopicAdapter = new TopicAdapter(context, relativeTopics);
            relativeTopicList.setAdapter(relativeTopicAdapter);
        }
        relativeTopicAdapter.notifyDataSetChanged();
    }

    private void loadRelatedTopics(String text, final float from) {
        // A fresh search starts at 0. Load-more skips the typed-text entry at index 0, so with the
        // typed topic plus 10 results it asks for 10 to 20.
        final int index = (relativeTopics == null || from == 0.1F ? 0 : Math.max(0, relativeTopics.size() - 1));
        // Incremented before the call, so this request carries the newest number and any reply
        // still pending from an older one becomes stale.
        this.requestSeq++;
        TopicApi.getInstance().searchTopics(text, index, index + 10, new BaseApi.ApiCallback<List<Topic>>() {
            @Override
            public void onSuccess(List<Topic> result, Object obj) {
                FloatIntPair recording = (FloatIntPair) obj;
                if (recording.getCount() < requestSeq) { // means there's new request later than this one.
                    return;
                }
                // the typed topic is gone once the search text is blank
                if (relativeTopics.isEmpty()) {
                    return;
                }
                relativeTopicList.setPullLoadEnable(result.size() == 10);
                // Entry 0 is the typed topic, and the list is known to be non-empty here. A fresh
                // reply keeps that entry and drops everything after it, so the typed text stays
                // first.
                Topic typedTopic = relativeTopics.get(0);
                if (recording.getRatio() == 0.1F) {
                    relativeTopics.clear();
                    relativeTopics.add(typedTopic);
                }
                if (recording.getRatio() == 0.3F) {
                    relativeTopicList.stopLoadMore();
                } else if (recording.getRatio() == 0.2F) {
                    relativeTopicList.stopRefresh();
                }
                // Results whose title equals the typed text are removed so that title is not
                // listed twice. For example, typing java with results java and javascript leaves
                // java (typed) followed by javascript.
                removeTopic(result, typedTopic);
                relativeTopics.addAll(result);
                if (recording.getRatio() == 0.3F) {
                    relativeTopicList.stopLoadMore();
                }
                if (relativeTopicAdapter == null) {
                    relativeTopicAdapter = new TopicAdapter(context, relativeTopics);
                    relativeTopicList.setAdapter(relativeTopicAdapter);
                }
                relativeTopicAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e, Object obj) {
                e.printStackTrace();
                // As with the default list, an error only resets the footer and keeps the current
                // entries.
                relativeTopicList.stopLoadMore();
            }
        }, new FloatIntPair(from, requestSeq));
    }

    /**
     * Works in place on the reply list. After a removal, i steps back so the element that shifted
     * into slot i is also checked.
     */
    private void removeTopic(List<Topic> topics, Topic removedTopic) {
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.getTitle().equals(removedTopic.getTitle())) {
                topics.remove(i);
                i--;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clearing the text fires afterTextChanged, which empties the related list and shows
            // the default list again.
            case R.id.search_clear_image:
                searchEdit.setText("");
                break;
            case R.id.cancel_btn:
                hideKeyboard();
                TopicPickerDialog.this.dismiss();
                break;
        }
    }

    /**
     * Called at most once per tap, just before the dialog hides the keyboard and dismisses itself.
     */
    public interface OnTopicSelectedListener {
        public void onTopicSelected(Topic topic);
    }

    public void setListener(OnTopicSelectedListener listener) {
        this.listener = listener;
    }
}
