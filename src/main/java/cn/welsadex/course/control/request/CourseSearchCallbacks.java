package cn.welsadex.course.control.request;

/**
 * Values shared by the request classes. Their callbacks are {@code BaseApi.ApiCallback}.
 */
public class CourseSearchCallbacks {

    /**
     * Channel key handed to the pay tasks together with the channel id. The key is issued by the
     * pay server and is not part of this tree, so it stays empty here.
     */
    public static final String PAY_APP_KEY = "";
}
