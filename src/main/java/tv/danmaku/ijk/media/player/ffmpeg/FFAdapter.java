/*
 * Bridges a native recorder to Java. Callers prepare it, set sizes and start recording to an
 * output, then push raw video and audio byte buffers until stop or exit. prepareRecord binds an
 * event handler to the calling thread's looper, or to the main looper, and hands the native side a
 * weak reference to this object. Native events enter through postEventFromNative and are posted to
 * that handler. They are then delivered on its thread to the listener, together with the segment
 * given at construction. Abort, end and error events also destroy the native recorder.
 */
package tv.danmaku.ijk.media.player.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.welsadex.course.control.publish.record.session.RecordSession;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.annotations.CalledByNative;
import tv.danmaku.ijk.media.player.pragma.DebugLog;

public class FFAdapter {
    private static final String TAG = FFAdapter.class.getName();

    /**
     * Event codes that native code sends in the what field. Only transcoding and error read arg1,
     * as progress or as an error number.
     */
    private static final int FFADAPTER_START = 30001;
    private static final int FFADAPTER_TRANSCODING = 30002;
    private static final int FFADAPTER_STOP = 30003;
    private static final int FFADAPTER_ABORT = 30004;
    private static final int FFADAPTER_END = 30005;
    private static final int FFADAPTER_ERROR = 30006;

    /**
     * Native recorder handle. handleMessage drops every event while it is zero, and no Java code
     * in this class sets it.
     */
    private long mNativeMediaAdapter;

    private EventHandler mEventHandler;
    private OnFFAdapterListener mFFAdapterListener;
    private RecordSession.Segment mMediaPart;

    /**
     * Callbacks reporting the recording and transcoding state of a media part.
     */
    public interface OnFFAdapterListener {
        void onFFAdapterStart(RecordSession.Segment part);
        void onFFAdapterTransCoding(RecordSession.Segment part, int progress);
        void onFFAdapterStop(RecordSession.Segment part);
        void onFFAdapterAbort(RecordSession.Segment part);
        void onFFAdapterEnd(RecordSession.Segment part);
        void onFFAdapterError(RecordSession.Segment part, int errorno);
    }

    public FFAdapter() {
    }

    public FFAdapter(RecordSession.Segment part) {
        mMediaPart = part;
    }

    /**
     * Must run before any native event can be delivered. On a thread without a looper the handler
     * uses the main looper, so callbacks run there. It returns whatever the native prepare
     * reports.
     */
    public int prepareRecord() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        return _prepare_record(new WeakReference<>(this));
    }

    public void exitRecord() {
        _exit_record();
    }

    public int startRecord(String output) {
        return _start_record(output);
    }
    public void stopRecord() {
        _stop_record();
    }

    public int recordVideo(byte[] vdata, int length) {
        return _record_video(vdata, length);
    }
    public int recordAudio(byte[] adata, int length) {
        return _record_audio(adata, length);
    }

    public void setVideoSize(int width, int height) {
        _set_video_size(width, height);
    }

    public void setImageSize(int width, int height) {
        _set_image_size(width, height);
    }

    private native int _prepare_record(Object weakThis);
    private native int _exit_record();

    private native int _start_record(String output);
    private native int _stop_record();

    private native void _set_video_size(int width, int height);
    private native void _set_image_size(int width, int height);
    private native int _record_video(byte[] vdata, int length);
    private native int _record_audio(byte[] adata, int length);

    private native int _destroy_record();

    public void setOnFFAdapterListener(OnFFAdapterListener listener) {
        mFFAdapterListener = listener;
    }


    /**
     * Static entry point for native code. The weak reference lets the adapter be collected while
     * native code still holds the token, and the event is then dropped, as it is when no handler
     * exists. Sending to the handler defers delivery to the handler's looper thread.
     */
    @CalledByNative
    private static void postEventFromNative(Object weakThis, int what,
            int arg1, int arg2, Object obj) {
        if (weakThis == null)
            return;

        FFAdapter ffAdapter = (FFAdapter)((WeakReference)weakThis).get();
        if (ffAdapter == null) {
            return;
        }

        if (ffAdapter.mEventHandler != null) {
            Message m = ffAdapter.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            ffAdapter.mEventHandler.sendMessage(m);
        }
    }

    /**
     * Holds the adapter weakly as well, so a queued message never keeps it alive.
     */
    private static class EventHandler extends Handler {
        private WeakReference<FFAdapter> mWeakAdapter;
        public EventHandler(FFAdapter adapter, Looper looper) {
            super(looper);
            mWeakAdapter = new WeakReference<FFAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            FFAdapter adapter = mWeakAdapter.get();
            // Events that arrive after the adapter was collected, or while the native handle is
            // zero, are logged and dropped.
            if (adapter == null || adapter.mNativeMediaAdapter == 0) {
                DebugLog.w(TAG, "IjkMediaPlayer went away with unhandled events");
                return;
            }

            switch (msg.what) {
                case FFADAPTER_START: {
                    if (adapter.mFFAdapterListener != null) {
                        adapter.mFFAdapterListener.onFFAdapterStart(adapter.mMediaPart);
                    }
                    break;
                }
                // Progress is passed through from arg1 unscaled.
                case FFADAPTER_TRANSCODING: {
                    if (adapter.mFFAdapterListener != null) {
                        adapter.mFFAdapterListener.onFFAdapterTransCoding(adapter.mMediaPart, msg.arg1);
                    }
                    break;
                }
                case FFADAPTER_STOP: {
                    if (adapter.mFFAdapterListener != null) {
                        adapter.mFFAdapterListener.onFFAdapterStop(adapter.mMediaPart);
                    }
                    break;
                }
                // Abort and end destroy the native recorder before notifying, so listeners see it
                // already released. Error notifies first and destroys afterwards.
                case FFADAPTER_ABORT: {
                    adapter._destroy_record();
                    if (adapter.mFFAdapterListener != null) {
                        adapter.mFFAdapterListener.onFFAdapterAbort(adapter.mMediaPart);
                    }
                    break;
                }
                case FFADAPTER_END: {
                    adapter._destroy_record();
                    if (adapter.mFFAdapterListener != null) {
                        adapter.mFFAdapterListener.onFFAdapterEnd(adapter.mMediaPart);
                    }
                    break;
                }
                case FFADAPTER_ERROR:
                    if (adapter.mFFAdapterListener != null) {
                        adapter.mFFAdapterListener.onFFAdapterError(adapter.mMediaPart, msg.arg1);
                    }
                    adapter._destroy_record();
                    break;

                default:
                    DebugLog.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }
}
