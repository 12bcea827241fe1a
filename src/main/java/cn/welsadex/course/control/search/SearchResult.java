/*
 * Holds one search's matching courses and users as two lists, stored as given and returned
 * unchanged by the getters.
 */
package cn.welsadex.course.control.search;

import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.BaseUser;

import java.util.List;

public class SearchResult {

	private List<Course> courses;
	private List<BaseUser> users;
	
	public SearchResult(List<Course> courses, List<BaseUser> users){
		this.courses = courses;
		this.users = users;
	}
	
	public List<Course> getCourses(){
		return this.courses;
	}
	
	public List<BaseUser> getUsers(){
		return this.users;
	}
	
}
