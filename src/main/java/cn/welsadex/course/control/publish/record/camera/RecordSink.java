package cn.welsadex.course.control.publish.record.camera;

/**
 * Receives capture errors and audio chunks; len is the byte count.
 */
public abstract interface RecordSink
{
  public abstract void onError(int paramInt, String paramString);
  
  public abstract void onAudioData(byte[] paramArrayOfByte, int paramInt);
}
