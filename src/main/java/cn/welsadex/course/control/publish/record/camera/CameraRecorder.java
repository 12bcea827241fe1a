/*
 * Drives the Android camera preview and passes its NV21 frames, with audio arriving through
 * onAudioData, into the current segment of a RecordSession for encoding. Callers set a
 * SurfaceHolder, call startPreview to mark the recorder running and open the camera, create a
 * session with createSession, then wrap each clip in startRecording and stopRecording; release
 * tears everything down. The preview and audio callbacks share the recording flag and the byte and
 * frame counters, which pace video frames against the amount of audio written. When a segment's
 * encoder reports its end, the completion listener fires once every segment in the session is
 * finished.
 */
package cn.welsadex.course.control.publish.record.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import cn.welsadex.course.control.publish.record.session.RecordSession;
import cn.welsadex.course.control.publish.record.session.RecordSession.Segment;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.common.file.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.player.ffmpeg.FFAdapter;

@SuppressWarnings("deprecation")
public class CameraRecorder implements Camera.PreviewCallback, RecordSink, FFAdapter.OnFFAdapterListener
{
	/**
	 * Background thread created at most once by startPreview or startRecording, with this recorder
	 * passed to it; release interrupts it and drops the reference.
	 */
	private FrameWriter frameWriter;
	/**
	 * Set by startPreview and cleared by release; openCamera does nothing while it is false.
	 */
	protected boolean running;
	protected RecordSession session;
	/**
	 * Gate checked by onPreviewFrame and onAudioData; volatile so a change made by startRecording
	 * or stopRecording is seen by whichever thread delivers the data.
	 */
	protected volatile boolean recording;
	protected CompletionListener completionListener;
	protected ErrorListener errorListener;
	protected PreviewListener previewListener;
	protected Camera camera;
	/**
	 * Set before the open attempt, so a repeated openCamera call is ignored even when opening
	 * threw; only releaseCamera clears it.
	 */
	protected boolean cameraOpen;
	protected Camera.Parameters parameters = null;
	/**
	 * Id 0 is opened with Camera.open(), any other id with Camera.open(id).
	 */
	protected int cameraId = 0; // 默认后摄像头
	/**
	 * Handed to each new RecordSession; setBitrate keeps it within 400..10240.
	 */
	protected int bitrate = 1800;
	protected SurfaceHolder surfaceHolder;
	/**
	 * Audio bytes written to the current segment; calcFramesDue compares this against framesSent,
	 * and resetCounters zeroes both at each segment start.
	 */
	private int bytesRecorded = 0;
	private int framesSent = 0;
	private int lastFrameIndex = -1;
	/**
	 * Chosen in openCamera; getPreviewWidth and getPreviewHeight read it, so startRecording needs
	 * the camera to have been opened first.
	 */
	protected Camera.Size previewSize;
	
	/**
	 * Deletes whatever file or directory is at smilPath, recreates it as a directory and builds a
	 * new session there; if the path is empty or mkdirs fails, the previous session (possibly
	 * null) is returned unchanged.
	 */
	public RecordSession createSession(String profileName, String smilPath)
	{
		if (FileSizeUtil.isNotEmpty(smilPath))
		{
			File file = new File(smilPath);
			if (file != null)
			{
				if (file.exists())
				{
					if (file.isDirectory())
					{
						FileUtils.deleteFile(file);
					}
					else
					{
						FileUtils.deleteFile(file);
					}
				}
				if (file.mkdirs())
				{
					this.session = new RecordSession(profileName, smilPath, this.bitrate);
				}
			}
		}
		return this.session;
	}
	/**
	 * 切换摄像头
	 * @param cameraId
	 */
	public void selectCamera(int cameraId)
	{
		// Only ids 0 and 1 are accepted; other ids are ignored. The camera is released before
		// reopening because openCamera returns early while cameraOpen is set.
		switch (cameraId)
		{
		case 0:
		case 1:
			this.cameraId = cameraId;
			releaseCamera();
			openCamera();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int code, String msg)
	{
		if (this.errorListener != null)
		{
			this.errorListener.onError(code, msg);
		}
	}

	public void setSurfaceHolder(SurfaceHolder sh)
	{
		this.surfaceHolder = sh;
	}

	public void setErrorListener(ErrorListener listener)
	{
		this.errorListener = listener;
	}

	public void setPreviewListener(PreviewListener listener)
	{
		this.previewListener = listener;
	}

	public void setCompletionListener(CompletionListener listener)
	{
		this.completionListener = listener;
	}

	/**
	 * Audio is dropped unless recording with a session; the byte total decides how many video
	 * frames each following preview frame stands for.
	 */
	@Override
	public void onAudioData(byte[] data, int len)
	{
		if ((this.recording) && (this.session != null)){
			this.bytesRecorded += len;
			this.session.getCurrentSegment().writeAudio(data, len);
		}
	}

	public boolean isFrontCamera()
	{
		return this.cameraId == 1;
	}

	public void toggleCamera()
	{
		if (this.cameraId == 0)
		{
			selectCamera(1);
		}
		else
		{
			selectCamera(0);
		}
	}

	public void setBitrate(int bitrate)
	{
		// Out-of-range values fall back to the minimum: setBitrate(200) and setBitrate(12000) both
		// give 400.
		if ((bitrate >= 400) && (bitrate <= 10240))
		{
			this.bitrate = bitrate;
		}
		else
		{
			this.bitrate = 400;
		}
	}

	/**
	 * Returns how many copies of the next preview frame to send so video keeps pace with audio at
	 * a fixed 15 fps: the target is bytesRecorded * 15 / 88200 + 1. Example: 176400 bytes and 20
	 * frames sent give a target of 31, so 11 are due and framesSent becomes 31; if framesSent
	 * already exceeds the target, 0 is due.
	 */
	public int calcFramesDue(int incomingDataSize)
	{
		int fps = 15;
		int totalFrames = this.bytesRecorded * fps / 88200 + 1;
		int framesDue = 0;
		if (this.framesSent > totalFrames){
			framesDue = 0;
		}else{
			framesDue = totalFrames - this.framesSent;
			this.framesSent += framesDue;
		}
		return framesDue;
	}

	/**
	 * 切换闪光灯
	 * @return boolean
	 */
	public boolean toggleFlash()
	{
		// Reads the mode from the cached parameters: an empty or "off" mode switches the torch on,
		// anything else switches it off. Returns false while no camera has been opened.
		boolean ok = false;
		Camera.Parameters p = this.parameters;
		try{
			if (p != null)
			{
				String flashMode = this.parameters.getFlashMode();
				String newMode = null;
				if (TextUtils.isEmpty(flashMode) || "off".equals(flashMode)){
					newMode = "torch";
				}else{
					newMode = "off";
				}
				ok = setFlashMode(newMode);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return ok;
	}

	/**
	 * Applies only torch or off; any other string leaves the camera untouched but still returns
	 * true. Returns false when no camera is open or setParameters throws.
	 */
	private boolean setFlashMode(String flashMode)
	{
		if ((this.parameters != null) && (this.camera != null))
		{
			try
			{
				if ((Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) || (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)))
				{
					this.parameters.setFlashMode(flashMode);
					this.parameters.getFlashMode();
					this.camera.setParameters(this.parameters);
				}
				return true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Ends every segment still flagged recording, stamping end time and a millisecond duration,
	 * and removes a segment together with its files (aborting its encoder) when its .ts file is
	 * empty.
	 */
	private void closeOpenSegments()
	{
		this.recording = false;
		if ((this.session != null) && (this.session.getSegments() != null)){
			Iterator<Segment> iter = this.session.getSegments().iterator();
			while (iter.hasNext()){
				Segment segment = iter.next();
				if ((segment != null) && (segment.recording)){
					segment.recording = false;
					segment.endTime = System.currentTimeMillis();
					segment.duration = ((int)(segment.endTime - segment.startTime));
					segment.delay = 0;
					segment.adjustedDuration = segment.duration;
					File file = new File(segment.tsPath);
					if (file != null){
						long tsPathLen = file.length();
						if (tsPathLen < 1L){
							this.session.removeSegment(segment, true);
						}
					}
				}
			}
		}
	}

	/**
	 * 开启预览与录制的frameWriter
	 */
	public void startPreview()
	{
		if (!this.running){
			this.running = true;
		}
		// Opens only when a surface holder has already been set; otherwise the preview starts
		// later when openCamera is called again.
		openCamera();
		if (this.frameWriter == null){
			this.frameWriter = new FrameWriter(this);
			this.frameWriter.start();
		}
	}

	public Segment startRecording()
	{
		Segment segment = null;
		if (this.session != null)
		{
			// startSegment creates the segment's encoder, which setListener then needs;
			// previewSize must already come from openCamera.
			segment = this.session.startSegment(this.cameraId, getPreviewWidth(), getPreviewHeight());
			segment.setListener(this);
			// Counters restart per segment so frame pacing follows only this segment's audio.
			resetCounters();
			if (this.frameWriter == null){
				this.frameWriter = new FrameWriter(this);
				this.frameWriter.start();
			}
			// Set last, so the callbacks write only to a segment whose encoder is already started
			// and listened to. With no session, nothing starts and null is returned.
			this.recording = true;
		}
		return segment;
	}

	protected int getPreviewWidth()
	{
		return this.previewSize.width;
	}

	protected int getPreviewHeight()
	{
		return this.previewSize.height;
	}

	public void stopRecording()
	{
		// Cleared first so no more frames or audio reach the segment while it is being stopped;
		// the encoder later reports completion through onFFAdapterEnd.
		this.recording = false;
		if (this.session != null)
		{
			Segment segment = this.session.getCurrentSegment();
			if ((segment != null) && (segment.recording))
			{
				segment.recording = false;
				segment.endTime = System.currentTimeMillis();
				segment.duration = ((int)(segment.endTime - segment.startTime));
				segment.delay = 0;
				segment.adjustedDuration = segment.duration;
				segment.stop();
			}
		}
	}

	/**
	 * 打开相机
	 */
	public void openCamera()
	{
		if ((!this.cameraOpen) && (this.surfaceHolder != null) && (this.running)){
			// Set before the try, so a failed open is not retried until releaseCamera clears it.
			this.cameraOpen = true;
			try{
				if (this.cameraId == 0){
					this.camera = Camera.open();
				}else{
					this.camera = Camera.open(this.cameraId);
				}
				// Rotates the on-screen preview by 90 degrees; the frame data itself is not
				// rotated.
				this.camera.setDisplayOrientation(90);
				
				this.camera.setPreviewDisplay(this.surfaceHolder);
                this.camera.getParameters().getSupportedPreviewSizes();
				
				this.parameters = this.camera.getParameters();
				// Picks the supported size nearest 540 in height whose width-to-height ratio is
				// within 0.1 of 960:540, or the nearest height when no size has that ratio.
				this.previewSize = PreviewSizeUtil.chooseOptimalPreviewSize(this.camera, 960, 540);
				this.parameters.setPreviewFrameRate(30);
				this.parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
				Log.d("MediaRecorder", "set preview size width: " + previewSize.height + " height: " + previewSize.width);
				this.parameters.setPreviewFormat(ImageFormat.NV21);
				List<String> modes = this.parameters.getSupportedFocusModes();
				// Continuous video focus is set only when the device lists it.
				if (modes.contains("continuous-video")){
					this.parameters.setFocusMode("continuous-video");
				}
				this.camera.setParameters(this.parameters);
				// The callback is registered before startPreview so the first frames already reach
				// onPreviewFrame.
				this.camera.setPreviewCallback(this);
				this.camera.startPreview();
				if (this.previewListener != null){
					this.previewListener.onPreviewStarted();
				}
			}catch (Exception ex){
				ex.printStackTrace();
				// Failures go to the error listener as exceptions; cameraOpen stays set.
				if (this.errorListener != null){
					this.errorListener.onException(ex);
				}
			}
		}
	}

	public void releaseCamera()
	{
		if (this.camera != null){
			try{
				// The callback is removed before stopping so no frame is delivered for a released
				// camera.
				this.camera.setPreviewCallback(null);
				this.camera.stopPreview();
				this.camera.release();
				this.camera = null;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// Cleared even if release threw, so a later openCamera can try again.
		this.cameraOpen = false;
	}

	public void release(){
		// Open segments are closed before the camera is freed; running is cleared last, so
		// openCamera stays inert until startPreview runs again.
		closeOpenSegments();
		releaseCamera();
		if (this.frameWriter != null){
			this.frameWriter.interrupt();
			this.frameWriter = null;
		}
		this.surfaceHolder = null;
		this.running = false;
	}

	public void resetCounters(){
		this.bytesRecorded = 0;
		this.framesSent = 0;
	}

	public boolean isRecording(){
		return this.recording;
	}

	public Camera getCamera(){
		return this.camera;
	}

	/**
	 * 写视频流
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera){
      if (this.recording && this.session != null)
      {
          // The same frame buffer goes to the encoder together with the due count, so the frame
          // count follows the audio rather than the camera's actual rate.
          int framesDue = calcFramesDue(data.length);
          if (framesDue > 0)
          {
              this.session.getCurrentSegment().writeVideo(data, framesDue);
          }
      }
	}
/**
 * 录制结束
 */
	@Override
	public void onFFAdapterEnd(Segment seg)
	{
	    // Marking the segment finished also drops its encoder, so later writes to it are ignored;
	    // the listener fires only when no segment remains unfinished.
	    seg.markFinished();
	    if (this.session.allFinished())
	    {
	        this.completionListener.onAllSegmentsFinished();
	    }
	}

	@Override
	public void onFFAdapterAbort(Segment seg){}

	@Override
	public void onFFAdapterStop(Segment segment){}

	@Override
	public void onFFAdapterError(Segment segment, int errno){}

	@Override
	public void onFFAdapterStart(Segment segment){}

	@Override
	public void onFFAdapterTransCoding(Segment segment, int progress){}

	/**
	 * Receives error codes forwarded through onError and exceptions raised while opening the
	 * camera.
	 */
	public static abstract interface ErrorListener
	{
		public abstract void onError(int code, String msg);

		public abstract void onException(Exception e);
	}

	public static abstract interface CompletionListener
	{
		public abstract void onAllSegmentsFinished();
	}

	public static abstract interface PreviewListener
	{
		public abstract void onPreviewStarted();
	}
}
