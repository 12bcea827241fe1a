package cn.welsadex.course.domain.entity.commodity;

import java.util.List;

/**
 * Adds commodities and related subjects. The inherited toRealmSubject copies only the base fields,
 * so these lists are dropped.
 */
public class SubjectDetail extends Subject {

	private List<Commodity> mCommodities;

	private List<Subject> mRelativeSubjects;

	public List<Commodity> getCommodities() {
		return mCommodities;
	}

	public List<Subject> getRelativeSubjects() {
		return mRelativeSubjects;
	}

	public void setCommodities(List<Commodity> commodities) {
		mCommodities = commodities;
	}

	public void setRelativeSubjects(List<Subject> subjects) {
		mRelativeSubjects = subjects;
	}
}
