/*
 * Event carrying a boolean enabled flag, which stays false when the no-argument constructor is
 * used.
 */
package cn.welsadex.course.control.events;

public class FlagEvent {

	private boolean enabled;
	
	public FlagEvent()  {
		
	}
	
	public FlagEvent(boolean enabled)  {
		this.enabled = enabled;
	}
	
}
