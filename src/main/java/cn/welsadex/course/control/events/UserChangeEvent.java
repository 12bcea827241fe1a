/*
 * Event holding a User in a package-private field with no getter.
 */
package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.user.User;

public class UserChangeEvent {

	User user;
	
	public UserChangeEvent(User user) {
		this.user = user;
	}
}
