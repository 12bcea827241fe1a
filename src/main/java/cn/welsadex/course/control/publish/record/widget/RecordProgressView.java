package cn.welsadex.course.control.publish.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.welsadex.course.control.publish.record.session.RecordSession;

/**
 * Bar of the recorded segments against the session's limit: each segment in turn, a segment
 * marked for deletion in another colour, a thin gap between segments.
 */
public class RecordProgressView extends View {

    private static final int COLOR_SEGMENT = 0xFFFF8200;
    private static final int COLOR_REMOVE = 0xFFE53935;
    private static final int COLOR_GAP = 0xFFFFFFFF;
    private static final int COLOR_BACKGROUND = 0xFF333333;

    private RecordSession session;
    private final Paint paint = new Paint();

    public RecordProgressView(Context context) {
        super(context);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(RecordSession session) {
        this.session = session;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setColor(COLOR_BACKGROUND);
        canvas.drawRect(0, 0, width, height, paint);
        if (session == null || session.getLimit() <= 0) {
            return;
        }
        float left = 0;
        for (RecordSession.Segment segment : session.getSegments()) {
            float right = left + width * 1f * segment.getDuration() / session.getLimit();
            paint.setColor(segment.remove ? COLOR_REMOVE : COLOR_SEGMENT);
            canvas.drawRect(left, 0, Math.min(right, width), height, paint);
            paint.setColor(COLOR_GAP);
            canvas.drawRect(Math.min(right, width) - 2, 0, Math.min(right, width), height, paint);
            left = right;
        }
    }
}
