/*
 * Keeps an ordered list of recorded clips in one directory, plus paths derived from that
 * directory, and gives each clip an FFAdapter encoder writing <index>.ts. startSegment appends a
 * new Segment, makes it current and starts its encoder; removeSegment and getCurrentSegment keep
 * the current pointer on the last clip, and markFinished with allFinished tracks encoder
 * completion. writeConcatList writes one "file" line per clip, preferring mp4Path over tsPath.
 * Timing fields, streams and encoders are transient, so only paths, sizes and durations are
 * serialized.
 */
package cn.welsadex.course.control.publish.record.session;

import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.common.file.FileUtils;

import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import tv.danmaku.ijk.media.player.ffmpeg.FFAdapter;

public class RecordSession implements Serializable
{
  private String name;
  private String dir;
  /**
   * Defaults to dir/name.obj; getObjPath rebuilds it from the output file name only when it is
   * empty.
   */
  private String objPath;
  private String concatPath;
  /**
   * Output and thumbnail paths sit beside the directory rather than inside it, as dir + ".mp4" and
   * dir + ".jpg".
   */
  private String outputPath;
  private String thumbPath;
  private int bitrate;
  private LinkedList<Segment> segments = new LinkedList<Segment>();
  /**
   * Transient, so it is null after deserialization; getCurrentSegment then falls back to the last
   * segment in the list.
   */
  private transient volatile Segment currentSegment;
  /**
   * Defaults to 10000; setLimit ignores values below 1000.
   */
  private int limit;
  
  /**
   * 视频分段类
   */
  public static class Segment implements Serializable
  {
    /**
     * Position in the list when created, which also names the segment's .ts and .jpg files.
     */
    public int index;
    /**
     * startSegment sets this to 1.
     */
    public int state = 0;
    public String tsPath;
    public String tempPath;
    public String mp4Path;
    public String auxPath;
    public String thumbPath;
    public int delay;
    
    public transient long startTime;
    public transient boolean closed;
    public transient FileOutputStream videoStream;
    public transient FileOutputStream audioStream;
    public transient long endTime;
    public transient FFAdapter encoder;
    public transient boolean finished;
    public transient volatile boolean recording;
    // Marked by the first tap of delete; a second tap removes the segment.
    public transient boolean remove;
    public ArrayList<Object> extras = new ArrayList<Object>();
    public int startOffset;
    public int adjustedDuration;
    /**
     * Milliseconds from startTime to endTime, filled in when recording stops; 0 while still
     * recording.
     */
    public int duration;
    public int frameRate = 10;
    public int cameraId;
    public int width;
    public int height;
    
    public void deleteFiles()
    {
      FileUtils.deleteFile(tsPath);
      FileUtils.deleteFile(tempPath);
      FileUtils.deleteFile(thumbPath);
      FileUtils.deleteFile(mp4Path);
      FileUtils.deleteFile(auxPath);
    }
    
    /**
     * Must follow start(), because the encoder is created there.
     */
    public void setListener(FFAdapter.OnFFAdapterListener listener)
    {
        encoder.setOnFFAdapterListener(listener);
    }
    
    /**
     * Does nothing before start or after markFinished has cleared the encoder.
     */
    public void writeVideo(byte[] data, int frames)
    {
        if (encoder != null)
        {
            encoder.recordVideo(data, frames);
        }
    }
    
    /**
     * A stopped segment reports its stored duration; one still recording (duration 0) reports the
     * milliseconds since startTime, e.g. 2500 for a segment started 2.5 s ago.
     */
    public int getDuration(){
    	if(duration > 0){
    		return duration;
    	}else{
    		return (int)(System.currentTimeMillis() - startTime);
    	}
    }
    
    public void writeAudio(byte[] data, int len)
    {
        if (encoder != null)
        {
            encoder.recordAudio(data, len);
        }
    }
    
    /**
     * Flushes and closes any raw streams, then lets the encoder end normally with stopRecord,
     * whereas abort ends it with exitRecord.
     */
    public void stop()
    {
      if (videoStream != null)
      {
        try
        {
          videoStream.flush();
          videoStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        videoStream = null;
      }
      if (audioStream != null)
      {
        try
        {
          audioStream.flush();
          audioStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        audioStream = null;
      }
      if (encoder != null) {
        encoder.stopRecord();
      }
    }
    
    public void abort()
    {
      if (videoStream != null)
      {
        try
        {
          videoStream.flush();
          videoStream.close();
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
        videoStream = null;
      }
      if (audioStream != null)
      {
        try
        {
          audioStream.flush();
          audioStream.close();
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
        audioStream = null;
      }
      if (encoder != null) {
        encoder.exitRecord();
      }
    }
    
    public void start()
    {
        // Width, height and tsPath must already be set, as startSegment does, because the encoder
        // is sized and pointed at the .ts file here.
        encoder = new FFAdapter(this);
        encoder.prepareRecord();
        encoder.setImageSize(width, height);
        encoder.setVideoSize(width, height);
        encoder.startRecord(tsPath);
        finished = false;
    }
    
    public void markFinished()
    {
        // Dropping the encoder stops further writes from reaching it.
        finished = true;
        encoder = null;
    }
    
    public boolean isFinished()
    {
        return finished;
    }
  }
  
  /**
   * 录制任务构造器
   */
  public RecordSession(String name, String dir, int bitrate)
  {
    this.name = name;
    this.dir = dir;
    this.bitrate = bitrate;
    // Example: name "a" and dir "/x/s" give /x/s/a.obj, /x/s/a.concat, /x/s.mp4 and /x/s.jpg.
    this.objPath = (this.dir + File.separator + this.name + ".obj");
    this.concatPath = (this.dir + File.separator + this.name + ".concat");
    this.outputPath = (this.dir + ".mp4");
    this.thumbPath = (this.dir + ".jpg");
    this.limit = 10000;
  }
  
  public int getBitrate()
  {
    return this.bitrate;
  }
  
  public Segment startSegment(int cameraId, int width, int height)
  {
    this.currentSegment = new Segment();
    // Computed before the new segment is added, so it is the total of the earlier clips only:
    // clips of 3000 and 4500 ms give an offset of 7500.
    this.currentSegment.startOffset = getTotalDuration();
    this.currentSegment.index = this.segments.size();
    this.currentSegment.tsPath = (this.dir + File.separator + this.currentSegment.index + ".ts");
    this.currentSegment.thumbPath = (this.dir + File.separator + this.currentSegment.index + ".jpg");
    this.currentSegment.cameraId = cameraId;
    this.currentSegment.recording = true;
    this.currentSegment.startTime = System.currentTimeMillis();
    this.currentSegment.state = 1;
    this.currentSegment.width = width;
    this.currentSegment.height = height;
    // Started before it is appended to the list, so its paths and size are already in place when
    // the encoder opens tsPath.
    this.currentSegment.start();
    this.segments.add(this.currentSegment);
    return this.currentSegment;
  }
  
  public void setLimit(int limit)
  {
    if (limit >= 1000) {
      this.limit = limit;
    }
  }
  
  public void removeSegment(Segment segment, boolean deleteFile)
  {
    if (this.segments != null) {
      this.segments.remove(segment);
    }
    if (segment != null)
    {
      // Abort, not stop, ends the encoder, and files are deleted only on request.
      segment.abort();
      if (deleteFile) {
        segment.deleteFiles();
      }
      this.segments.remove(segment);
    }
    if ((this.segments != null) && (this.segments.size() > 0)) {
      // The current pointer moves to the last remaining segment; an empty list leaves it
      // unchanged.
      this.currentSegment = this.segments.get(this.segments.size() - 1);
    }
  }
  
  public int getLimit()
  {

      return this.limit;
  }
  
  public Segment getSegment(int index){
	  // Returns null while there is no current segment or when the index is past the end.
	  if(currentSegment != null && index < segments.size()){
		  return segments.get(index);
	  }
	  return null;
  }
  
  public String getObjPath()
  {
    if (FileSizeUtil.isEmpty(this.objPath))
    {
      File file = new File(this.outputPath);
      this.objPath = (this.dir + File.separator + file.getName() + ".obj");
    }
    return this.objPath;
  }
  
  public String getOutputPath()
  {
    return this.outputPath;
  }
  
  public int getTotalDuration()
  {
	//已录制分段的时长之和
    int duration = 0;
    if (this.segments != null)
    {
      Iterator<Segment> iter = this.segments.iterator();
      while (iter.hasNext())
      {
        Segment seg = iter.next();
        // Uses getDuration, so a clip still recording adds its elapsed time so far.
        duration += seg.getDuration();
      }
    }
    return duration;
  }
  
  /**
   * 按行添加多个路径名并创建写视频的文本文件
   * @return 文本文件路径，失败时为null
   */
  public String writeConcatList(){
	//创建写视频的文本文件并按行添加多个路径名 
	StringBuilder sb = new StringBuilder();
    String result = null;
    // With no segments nothing is written and null is returned.
    if ((this.segments != null) && (this.segments.size() > 0))
    {
      int size = this.segments.size();
      for (int i = 0; i < size; i++)
      {
        Segment seg = this.segments.get(i);
        // A clip with an mp4Path is listed by that path, otherwise by its .ts path, e.g. "file
        // '/x/s/0.ts'".
        if (StringUtils.isEmpty(seg.mp4Path)) {
          sb.append("file '" + seg.tsPath + "'\n");
        } else {
          sb.append("file '" + seg.mp4Path + "'\n");
        }
      }
      FileOutputStream fos = null;
      try
      {
        fos = new FileOutputStream(this.concatPath);
        fos.write(sb.toString().getBytes());
        fos.flush();
        fos.close();
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        // A write failure returns null instead of the concat path.
        return null;
      }
      finally
      {
        if (fos != null)
        {
          try
          {
            fos.close();
          }
          catch (IOException closeEx)
          {
            closeEx.printStackTrace();
          }
        }
      }
      result = this.concatPath;
    }
    return result;
  }
  
  public Segment getCurrentSegment()
  {
    if (this.currentSegment != null) {
      return this.currentSegment;
    }
    // Falls back to the last segment and caches it; returns null when the list is empty.
    if ((this.segments != null) && (this.segments.size() > 0)) {
      this.currentSegment = this.segments.get(this.segments.size() - 1);
    }
    return this.currentSegment;
  }
  
  public void deleteFiles()
  {
    if (this.segments != null)
    {
      Iterator<Segment> iter = this.segments.iterator();
      while (iter.hasNext()) {
        // Every segment's encoder is stopped before the whole directory is deleted.
        iter.next().stop();
      }
    }
    FileUtils.deleteFile(this.dir);
  }
  
  public LinkedList<Segment> getSegments()
  {
    return this.segments;
  }
  
  /**
   * True for an empty list; null entries are skipped.
   */
  public boolean allFinished()
  {
    int size = this.segments.size();
    for (int i = 0; i < size; i++)
    {
      Segment s = this.segments.get(i);
      if ((s != null) && (!s.isFinished())) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public String toString()
  {
    // Lists the segment count, then one "tsPath:duration" line per segment.
    StringBuffer sb = new StringBuffer();
    if (this.segments != null)
    {
      sb.append("[" + this.segments.size() + "]");
      Iterator<Segment> iter = this.segments.iterator();
      while (iter.hasNext())
      {
    	  Segment segment = iter.next();
        sb.append(segment.tsPath + ":" + segment.duration + "\n");
      }
    }
    return sb.toString();
  }
}
