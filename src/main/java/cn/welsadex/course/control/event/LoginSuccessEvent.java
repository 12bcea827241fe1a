package cn.welsadex.course.control.event;

/**
 * The user logged in.
 */
public class LoginSuccessEvent {
}
