/*
 * Event carrying a token string, set once in the constructor.
 */
package cn.welsadex.course.control.events;

public class TokenEvent {

	private String token;
	
	public TokenEvent(String token) {
		this.token = token;
	}
	
	public String getToken() {
		return token;
	}
	
	
}
