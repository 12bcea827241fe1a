/*
 * Event wrapping an Android Intent, kept as the same reference and returned by getIntent.
 */
package cn.welsadex.course.control.events;

import android.content.Intent;

public class IntentEvent {
    private Intent intent;

    public IntentEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
