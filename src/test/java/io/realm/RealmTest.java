package io.realm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.welsadex.course.domain.entity.commodity.RealmSubject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The in-memory Realm as SubjectActivity uses it: cache a page, then load it back through a listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RealmTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static RealmSubject subject(String id, int index) {
        RealmSubject s = new RealmSubject();
        s.setId(id);
        s.setIndex(index);
        return s;
    }

    @Test
    public void asyncQueryListenerSeesCommitsAndClearDeletes() {
        RealmConfiguration config = new RealmConfiguration.Builder(tmp.getRoot()).name("t.realm").build();
        final Realm realm = Realm.getInstance(config);

        final RealmResults<RealmSubject> page = realm.where(RealmSubject.class)
                .greaterThanOrEqualTo("index", 0).lessThan("index", 2).findAllAsync();
        final List<Integer> seen = new ArrayList<>();
        page.addChangeListener(new RealmChangeListener() {
            @Override public void onChange() {
                seen.add(page.size());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm r) {
                List<RealmSubject> list = new ArrayList<>();
                list.add(subject("a", 0));
                list.add(subject("b", 1));
                list.add(subject("c", 2));
                r.copyToRealm(list);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 2), seen);

        page.sort("index", Sort.DESCENDING);
        assertEquals("b", page.get(0).getId());

        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm r) {
                r.where(RealmSubject.class).equalTo("id", "b").findAll().clear();
            }
        });
        assertEquals(2, Realm.getInstance(config).allObjects(RealmSubject.class).size());
        realm.close();
    }
}
