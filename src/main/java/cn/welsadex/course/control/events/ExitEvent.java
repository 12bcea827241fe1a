package cn.welsadex.course.control.events;

/**
 * The app must close (a forced update was refused or failed).
 */
public class ExitEvent {
}
