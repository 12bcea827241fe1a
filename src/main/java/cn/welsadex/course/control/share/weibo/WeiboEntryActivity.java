package cn.welsadex.course.control.share.weibo;

import a.a.b.c_2;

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
		c_2.a().c(new IntentEvent(getIntent()));
		finish();
	}
}
