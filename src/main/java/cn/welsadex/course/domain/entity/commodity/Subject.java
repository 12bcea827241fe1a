/*
 * Plain model of a subject with a title, description, cover, id, link and integer type. It is
 * converted in both directions to RealmSubject by toSubject and toRealmSubject.
 */
package cn.welsadex.course.domain.entity.commodity;

public class Subject {

	public static final int SUBJECT_TYPE_NORMAL = 0;

	public static final int SUBJECT_TYPE_WEB_URL = 1;

	// 专辑标题
	protected String mTitle;

	// 专辑介绍
	protected String mDescription;

	// 专辑封面图
	protected String mCover;

	// 专辑ID
	protected String mID;

	// 专辑链接
	protected String mLinkUrl;

	// 专辑类型
	protected int mSType;

	public Subject() {
	}

	/**
	 * Sets only the title and cover. The id, description and link stay null, and the type stays 0,
	 * which equals SUBJECT_TYPE_NORMAL.
	 */
	public Subject(String title, String cover) {
		this();
		mTitle = title;
		mCover = cover;
	}

	/**
	 * sub must not be null. All six fields are copied; a new field needs adding here and in
	 * toRealmSubject.
	 */
	public static Subject toSubject(RealmSubject sub) {
		Subject subject = new Subject();
		subject.setID(sub.getId());
		subject.setTitle(sub.getTitle());
		subject.setCover(sub.getCover());
		subject.setDescription(sub.getDescription());
		subject.setLinkUrl(sub.getLinkUrl());
		subject.setSType(sub.getsType());
		return subject;
	}

	public String getCover() {
		return mCover;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getID() {
		return mID;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}

	public int getSType() {
		return mSType;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setCover(String cover) {
		mCover = cover;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setID(String id) {
		mID = id;
	}

	public void setLinkUrl(String url) {
		mLinkUrl = url;
	}

	public void setSType(int type) {
		mSType = type;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

    /**
     * Copies the same six fields that toSubject reads into a new RealmSubject on each call. A
     * subclass's extra fields are not included.
     */
    public RealmSubject toRealmSubject() {
		RealmSubject sub = new RealmSubject();
		sub.setId(getID());
		sub.setCover(getCover());
		sub.setDescription(getDescription());
		sub.setTitle(getTitle());
		sub.setLinkUrl(getLinkUrl());
		sub.setsType(getSType());
		return sub;
    }
}
