/*
 * Receives the Intent that brings the app back from Weibo, posts it on the default EventBus
 * wrapped in an IntentEvent, and closes at once.
 */
package cn.welsadex.course.control.share.weibo;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.os.Bundle;

import cn.welsadex.course.control.events.IntentEvent;

/**
 *         微博分享回到应用时的入口, 将收到的 Intent 通过事件转发后关闭
 */
public class WeiboEntryActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().post(new IntentEvent(getIntent()));
		finish();
	}
}
