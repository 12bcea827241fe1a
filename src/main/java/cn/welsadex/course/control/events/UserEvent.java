/*
 * Event wrapping a User in a package-private field with no accessor.
 */
package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.user.User;

public class UserEvent {

	User user;
	
	public UserEvent(User user) {
		this.user = user;
	}
	
}
