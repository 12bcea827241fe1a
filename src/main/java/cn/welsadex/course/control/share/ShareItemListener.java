package cn.welsadex.course.control.share;

/**
 * Receives the type code picked in a share dialog, using the codes listed below.
 */
public interface ShareItemListener {
    /**
     * 选中了分享项
     * @param item 分享类型：0取消，1新浪微博，2QQ，3QQ空间，4微信好友，5微信朋友圈，6分享到站内，-1其他
     */
    void onItemSelected(int item);
}
