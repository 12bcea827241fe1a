/*
 * Shows a pull-to-refresh list of subjects, loaded from SubjectApi 20 at a time, and keeps the
 * first page in a local Realm cache. onCreate shows any cached rows at once and then starts a
 * network load. loadSubjects tags each request with a float action code: 0.1 for the first load,
 * 0.2 for refresh and 0.3 for load more. The code comes back as the callback's extra and decides
 * which list indicator stops and whether old rows are replaced. The Realm is opened in onCreate or
 * onStart and closed in onStop, so cache work is skipped while it is null.
 */
package cn.welsadex.course.control.commodity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadSwipeBackActivity;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.SubjectApi;
import cn.welsadex.course.control.database.RealmManager;
import cn.welsadex.course.domain.entity.commodity.RealmSubject;
import cn.welsadex.course.domain.entity.commodity.Subject;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubjectActivity extends LoadSwipeBackActivity implements XListView.OnXListViewListener {

    private XListView listView;
    private SubjectAdapter adapter;
    /**
     * Number of distinct subjects loaded so far; it becomes the start of the next page request.
     */
    private int offset = 0;
    private Realm realm;
    private RealmChangeListener realmListener;
    /**
     * Ids already in subjects, used to drop entries that repeat across pages.
     */
    private Set<String> subjectIds;
    /**
     * Stays null until the first successful network response. loadCachedSubjects checks it so
     * cached rows never replace network data.
     */
    private List<Subject> subjects;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SubjectActivity.class));
    }

    private void cacheSubjects(final List<Subject> subjects) {
        if (realm == null) return;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    // Replaces the whole cache: every stored RealmSubject is removed before the
                    // new page is written.
                    SubjectActivity.this.realm.allObjects(RealmSubject.class).clear();
                    List<RealmSubject> realmSubjects = new ArrayList<>();
                    for (int i = 0; i < subjects.size(); i++) {
                        RealmSubject realmSubject = subjects.get(i).toRealmSubject();
                        // Index records the list position. loadCachedSubjects reads back only
                        // indexes 0 to 19.
                        realmSubject.setIndex(i);
                        realmSubjects.add(realmSubject);
                    }
                    realm.copyToRealm(realmSubjects);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupToolbar() {
        LImageRTextTitle toolBar = (LImageRTextTitle) findViewById(R.id.toolbar);
        toolBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        bindViews();
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the hint view retries as a first load, which resets the offset.
                loadSubjects(0.1F);
            }
        });
        listView = (XListView) findViewById(R.id.listview);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        if (adapter == null) {
            adapter = new SubjectAdapter(this);
            listView.setAdapter(adapter);
        }
        setDataView(listView);
        offset = 0;
    }

    private void loadCachedSubjects() {
        // The cache is read only into an empty adapter. Once rows exist, or while the Realm is
        // closed, it is skipped.
        if (adapter == null || adapter.getCount() != 0 || realm == null) return;
        try {
            final RealmResults results = realm.where(RealmSubject.class)
                    .greaterThanOrEqualTo("index", 0)
                    .lessThan("index", 20)
                    .findAllAsync();
            realmListener = new RealmChangeListener() {
                @Override
                public void onChange() {
                    try {
                        List<Subject> subjects = new ArrayList<>();
                        for (int i = 0; i < results.size(); i++) {
                            subjects.add(Subject.toSubject((RealmSubject) results.get(i)));
                        }
                        // If a network response arrived while the async query was running, the
                        // cached rows are thrown away.
                        if (SubjectActivity.this.subjects == null) {
                            adapter.setSubjects(subjects);
                            adapter.notifyDataSetChanged();
                        }
                        // The listener detaches after its first delivery, so later cache writes do
                        // not redraw the list.
                        results.removeChangeListener(realmListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            results.addChangeListener(realmListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateEmptyState() {
        // A missing list and zero subjects both show the no-content view.
        if (subjects == null || listView == null || subjects.size() == 0) {
            showNoContentView();
        } else {
            showDataView();
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        showLoadingView();
        listView.startRefresh();
        loadSubjects(0.1F);
    }

    @Override
    public void onRefresh() {
        loadSubjects(0.2F);
    }

    @Override
    public void onLoadMore() {
        loadSubjects(0.3F);
    }

    @Override
    public String getStatisticTag() {
        return "SubjectActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = RealmManager.getInstance().getDefaultRealm();
        setContentView(R.layout.subject_activity);
        setupToolbar();
        initViews();
        loadCachedSubjects();
        listView.startRefresh();
        loadSubjects(0.1F);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (realm == null) {
            realm = RealmManager.getInstance().getDefaultRealm();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    // 0.1F: 首次加载, 0.2F: 下拉刷新, 0.3F: 加载更多
    private void loadSubjects(float loadAction) {
        // First load and refresh restart at offset 0. Load more continues from the count of
        // distinct subjects so far.
        if (adapter == null || loadAction == 0.2F || loadAction == 0.1F) {
            offset = 0;
        }
        // Asks for the range offset to offset+20, e.g. 0 to 20 on refresh. loadAction is passed
        // through and comes back as the callback's extra.
        SubjectApi.getInstance().loadSubjects(offset, offset + 20, loadCallback, loadAction);
    }

    private BaseApi.ApiCallback<List<Subject>> loadCallback = new BaseApi.ApiCallback<List<Subject>>() {

        public void handleSubjects(List<Subject> data, Object extra) {
            float loadAction = (Float) extra;
            // A null list only stops the spinner for this action and leaves the current rows as
            // they are.
            if (data == null) {
                if (loadAction == 0.3F) {
                    listView.stopLoadMore();
                } else if (loadAction == 0.2F || loadAction == 0.1F) {
                    listView.stopRefresh();
                }
            } else {
                if (subjects == null) {
                    subjects = new ArrayList<>();
                    subjectIds = new HashSet<>();
                }
                // First load and refresh replace the list instead of adding to it.
                if (loadAction == 0.1F || loadAction == 0.2F) {
                    subjects.clear();
                    subjectIds.clear();
                    offset = 0;
                }
                if (!data.isEmpty()) {
                    int added = 0;
                    for (Subject subject : data) {
                        if (!subjectIds.contains(subject.getID())) {
                            subjectIds.add(subject.getID());
                            subjects.add(subject);
                            added++;
                        }
                    }
                    // Only new ids move the offset. For example, 20 results with 3 already present
                    // move offset from 20 to 37.
                    offset += added;
                }
                if (loadAction == 0.3F) {
                    listView.stopLoadMore();
                } else if (loadAction == 0.2F || loadAction == 0.1F) {
                    listView.stopRefresh();
                }
                // A full page of 20 leaves load more on. A shorter page turns it off.
                listView.setPullLoadEnable(data.size() == 20);
                if (subjects != null) {
                    adapter.setSubjects(subjects);
                    adapter.notifyDataSetChanged();
                }
                updateEmptyState();
                if (loadAction == 0.2F || loadAction == 0.1F) {
                    // Only the first page as returned is cached, which matches the 20-row window
                    // that loadCachedSubjects reads.
                    cacheSubjects(data);
                }
            }
        }

        @Override
        public void onSuccess(List<Subject> data, Object extra) {
            handleSubjects(data, extra);
        }

        @Override
        public void onError(Exception e, Object extra) {
            e.printStackTrace();
            float loadAction = (Float) extra;
            if (loadAction == 0.3F) {
                listView.stopLoadMore();
                listView.showLoadMoreFailed();
            } else if (loadAction == 0.2F) {
                listView.stopRefresh();
            } else if (loadAction == 0.1F) {
                listView.stopRefresh();
                // A failed first load shows the failure view only when no cached rows are on
                // screen.
                if (adapter.getCount() == 0) {
                    showFailedView();
                }
            }
        }
    };

}
