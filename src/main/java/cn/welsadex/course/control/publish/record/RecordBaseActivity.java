/*
 * Shared base for the recording screens. It writes a RecordSession as JSON to the session's object
 * path and reads it back, recomputing each segment's start and end times, and it owns a lazily
 * created loading dialog. MediaRecorderActivity saves a session after transcoding, and
 * RecordPreviewActivity loads that same file.
 */
package cn.welsadex.course.control.publish.record;

import android.util.Log;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.publish.record.session.RecordSession;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.common.file.FileUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

public class RecordBaseActivity extends BaseActivity {

    /**
     * Returns null on any failure, including an unreadable file, malformed JSON, or a null parse
     * result that makes the following calls throw.
     */
    protected static RecordSession readSession(String path) {
        RecordSession session;
        try {
            File file = new File(path);
            String data =  FileUtils.readFileUtf8(file);
            StringBuilder sb = new StringBuilder(data);
            Gson gson = new Gson();
            session = gson.fromJson(sb.toString(), RecordSession.class);
            session.getCurrentSegment();
            computeClipOffsets(session);
        } catch (Exception e) {
            session = null;
            if (e != null) {
                Log.e("VCamera", "readFile", e);
            }
        }

        return session;
    }

    /**
     * Lays segments end to end in list order: durations 1000 and 2500 give [0, 1000] and [1000,
     * 3500].
     */
    public static void computeClipOffsets(RecordSession session) {
        if (session != null && session.getSegments() != null) {
            int offset = 0;
            for (RecordSession.Segment segment : session.getSegments()) {
                segment.startTime = offset;
                segment.endTime = segment.startTime + segment.duration;
                offset += segment.duration;
            }
        }
    }

    /**
     * Returns true only after the JSON has been written. It returns false for a null session, an
     * empty object path, or any write error, and the stream is closed in every case once it is
     * open.
     */
    public static boolean saveSession(RecordSession session) {
        try {
            if (session != null && FileSizeUtil.isNotEmpty(session.getObjPath())) {
                FileOutputStream out = new FileOutputStream(session.getObjPath());
                try {
                    Gson gson = new Gson();
                    String data = gson.toJson(session);
                    byte[] result = data.getBytes();
                    out.write(result);
                    out.flush();
                } finally {
                    out.close();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected String getStatisticTag() {
        return "MediaBaseActivity";
    }

    private LoadingDialog2 loadingDialog;

    protected void showProgressDialog() {
        // Created once and reused by later show calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this, null,
                    R.string.record_camera_progress_message,
                    true, false, null);
        }

        loadingDialog.show();
    }

    protected void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
