/*
 * Receiver of error codes and raw audio buffers, implemented by CameraRecorder.
 */
package cn.welsadex.course.control.publish.record.camera;

public abstract interface RecordSink
{
  public abstract void onError(int code, String msg);
  
  public abstract void onAudioData(byte[] data, int len);
}
