/*
 * Builds Subject lists and SubjectDetail entities from JSON. parseSubjects reads an array from
 * either "data" or "subjects" and keeps a fixed set of fields for each entry. parseSubjectDetail
 * reads the "subject" object, takes its commodities from the same top-level object through
 * CommodityParser, and adds an optional short list of related subjects. JSON errors are passed on
 * to the caller.
 */
package cn.welsadex.course.domain.dao.commodity;

import cn.welsadex.course.domain.entity.commodity.Subject;
import cn.welsadex.course.domain.entity.commodity.SubjectDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectParser {
	public static List<Subject> parseSubjects(JSONObject object) throws JSONException {
		if (object == null) return null;

		List<Subject> subjects = new ArrayList<Subject>();
		JSONArray array = null;
		// When "data" is present it takes precedence and must be an array, or getJSONArray throws.
		// Otherwise a missing "subjects" gives null from optJSONArray, and the method returns null
		// rather than an empty list.
		if (object.has("data")) {
			array = object.getJSONArray("data");
		} else {
			array = object.optJSONArray("subjects");
		}
		
		if (array == null) return null;

		for (int i=0; i<array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Subject subject = new Subject();
			// _id and title are required, and a missing one throws. The other fields fall back to
			// "" or 0.
			subject.setID(obj.getString("_id"));
			subject.setTitle(obj.getString("title"));
			subject.setDescription(obj.optString("description"));
			subject.setCover(obj.optString("coverUrl"));
			subject.setSType(obj.optInt("sType", 0));
			subject.setLinkUrl(obj.optString("linkUrl"));
			subjects.add(subject);
		}
		
		return subjects;
	}
	
	public static SubjectDetail parseSubjectDetail(JSONObject object) throws JSONException {
		if (object == null) return null;

		SubjectDetail subjectDetail = new SubjectDetail();
		
		// Here description and bannerUrl are required as well, unlike in parseSubjects. The banner
		// URL is stored through setCover.
		JSONObject subject = object.getJSONObject("subject");
		subjectDetail.setID(subject.getString("_id"));
		subjectDetail.setTitle(subject.getString("title"));
		subjectDetail.setDescription(subject.getString("description"));
		subjectDetail.setCover(subject.getString("bannerUrl"));
		// The commodities are read from the top-level object, not from "subject", so "commodities"
		// must sit beside "subject". It is required, because getJSONArray throws when it is
		// missing.
		subjectDetail.setCommodities(CommodityParser.parseCommodities(object));

		if (object.has("relativeSubjects")) {
			JSONArray relativeSubjects = object.getJSONArray("relativeSubjects");
			List<Subject> relativeSubjectList = new ArrayList<Subject>();
			
			// Related subjects carry only id, title and cover. Only _id is required, and the other
			// two fall back to "".
			for (int i=0; i<relativeSubjects.length(); i++) {
				JSONObject object2 = relativeSubjects.getJSONObject(i);
				Subject minSubject = new Subject();
				minSubject.setID(object2.getString("_id"));
				minSubject.setTitle(object2.optString("title"));
				minSubject.setCover(object2.optString("coverUrl"));
				relativeSubjectList.add(minSubject);
			}
			
			subjectDetail.setRelativeSubjects(relativeSubjectList);
		} 
		
		return subjectDetail;
	}	
}
