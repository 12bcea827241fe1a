/*
 * A mutable record of one download task. It holds the task's identity, file location, byte and
 * piece progress, retry and error state, the media details shown to the user, and the liked flag
 * and digest recorded at download time. The natural ordering comes from compareTo, which delegates
 * to compareByCreateTime, so sorting a list of tasks puts the newest first. The status field has
 * two uses: setDefinition writes into it, so status and definition cannot be held at the same
 * time.
 */
package cn.welsadex.course.domain.dao.download;

public class DownloadTask implements Comparable{
	private String taskId;
    /**
     * Written by both setStatus and setDefinition, so whichever setter runs last decides the value
     * getStatus returns.
     */
    private int status;
    private String filePath;
    /**
     * The sizes are int fields, so they are limited to the int range. Nothing in this class checks
     * that downloadedSize stays within totalSize, or that finishedPieces stays within pieceCount.
     */
    private int totalSize;
    private int downloadedSize;
    private int retryCount;
    private int priority;
    private int errorCode;
    private String fileName;
    private String url;
    private String md5;
    private String title;
    private String coverUrl;
    private String extra;
    private int version;
    /**
     * This is the only key used for ordering. Tasks with equal createTime compare as 0, whatever
     * their other fields hold.
     */
    private long createTime;
    private int pieceCount;
    private int finishedPieces;
    private int sequence;
    private String extraInfo;
    private int category;
    private int liked;
    private String digest;
    
    /**
     * Leaves every field at the Java default (null or 0). Callers then fill the task through the
     * setters.
     */
    public DownloadTask() {
	}
    
	/**
	 * The parameters follow field declaration order up to category. liked and digest have no
	 * parameter and stay 0 and null until their setters are called.
	 */
	public DownloadTask(String taskId, int status, String filePath,
			int totalSize, int downloadedSize, int retryCount, int priority,
			int errorCode, String fileName, String url, String md5,
			String title, String coverUrl, String extra, int version,
			long createTime, int pieceCount, int finishedPieces, int sequence, String extraInfo, int category) {
		
		this.taskId = taskId;
		this.status = status;
		this.filePath = filePath;
		this.totalSize = totalSize;
		this.downloadedSize = downloadedSize;
		this.retryCount = retryCount;
		this.priority = priority;
		this.errorCode = errorCode;
		this.fileName = fileName;
		this.url = url;
		this.md5 = md5;
		this.title = title;
		this.coverUrl = coverUrl;
		this.extra = extra;
		this.version = version;
		this.createTime = createTime;
		this.pieceCount = pieceCount;
		this.finishedPieces = finishedPieces;
		this.sequence = sequence;
		this.extraInfo = extraInfo;
		this.category = category;
	}
	
	/**
	 * The comparison is reversed, so an earlier createTime counts as greater. For example,
	 * this.createTime 100 against another.createTime 200 gives 1, which places this task after the
	 * newer one in an ascending sort. Explicit comparisons are used instead of a subtraction,
	 * because the difference of two longs cast to int could overflow and flip the sign.
	 */
	public int compareByCreateTime(DownloadTask another) {
		if (this.createTime < another.createTime) {
			return 1;
		} else if (this.createTime == another.createTime) {
			return 0;
		} else {
			return -1;
		}
	}

	public String getTaskId() {
		return taskId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getStatus() {
		return status;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getPriority() {
		return priority;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPieceCount(int pieceCount) {
		this.pieceCount = pieceCount;
	}

	public String getFileName() {
		return fileName;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setFinishedPieces(int finishedPieces) {
		this.finishedPieces = finishedPieces;
	}

	public String getUrl() {
		return url;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getMd5() {
		return md5;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getExtra() {
		return extra;
	}

	public int getVersion() {
		return version;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getPieceCount() {
		return pieceCount;
	}

	public int getFinishedPieces() {
		return finishedPieces;
	}

	public int getSequence() {
		return sequence;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public int getCategory() {
		return category;
	}

	/**
	 * The download definition is kept in status, which DownloadHelper.selectUrl reads (3 high,
	 * 2 medium, otherwise low).
	 */
	public void setDefinition(int definition) {
		// This shares the field with setStatus, so a later setStatus call replaces the definition,
		// and a later setDefinition call replaces the status.
		this.status = definition;
	}

	/** 1 when the user liked the course at download time, else 0. */
	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	/** The course digest at download time. */
	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * Comparable is used in its raw form, so the argument is cast. Comparing against anything
	 * other than a DownloadTask throws ClassCastException.
	 */
	@Override
	public int compareTo(Object other) {
		return compareByCreateTime((DownloadTask)other);
	}
}
