package cn.welsadex.course.control.evaluate;

/**
 * Listeners of the evaluate screen.
 */
public class EvaluateListeners {

    /** Told about the course the screen evaluates; the screen keeps one for its pages. */
    public interface CourseListener {
    }
}
