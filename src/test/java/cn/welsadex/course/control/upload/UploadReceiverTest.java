package cn.welsadex.course.control.upload;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.dao.draft.DraftDao;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.user.User;

/** Connectivity: a mobile network stops queued uploads (state 3 -> 1), wifi puts them back and starts the service. */
@RunWith(AppTestRunner.class)
public class UploadReceiverTest {

    @Test
    public void mobileStopsQueuedUploadsAndWifiResumesThem() {
        Application app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("user-1", "token-1");
        DraftDao dao = CourseDatabase.getInstance(app).getDaoSession().getDraftDao();
        Draft draft = new Draft();
        draft.setTitle("标题");
        draft.setState(3);
        draft.setTime(1);
        long id = dao.insert(draft);
        UploadReceiver receiver = new UploadReceiver();
        shadowOf(app).clearStartedServices();

        receiver.onReceive(app, connectivity(ConnectivityManager.TYPE_MOBILE));
        assertEquals(1, ((Draft) dao.load(id)).getState());
        assertNull(shadowOf(app).getNextStartedService());

        receiver.onReceive(app, connectivity(ConnectivityManager.TYPE_WIFI));
        assertEquals(3, ((Draft) dao.load(id)).getState());
        assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Mobile data dropping while wifi stays connected leaves the uploads queued.
        receiver.onReceive(app, connectivity(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        assertEquals(3, ((Draft) dao.load(id)).getState());
        dao.deleteByKey(id);
    }

    private static Intent connectivity(int type) {
        return connectivity(type, NetworkInfo.State.CONNECTED);
    }

    private static Intent connectivity(int type, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, state);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }
}
