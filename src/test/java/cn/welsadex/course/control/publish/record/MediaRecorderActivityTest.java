package cn.welsadex.course.control.publish.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.publish.gallery.AlbumActivity;

/** The recorder as the album's video button opens it, held in landscape as recording needs. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "land")
public class MediaRecorderActivityTest {

    @Test
    public void recordingAndStoppingKeepsASegment() throws Exception {
        MediaRecorderActivity recorder = recordOneSegment();

        assertEquals(View.VISIBLE, recorder.findViewById(R.id.record_delete).getVisibility());
    }

    @Test
    public void backWhileTheLastSegmentIsMarkedForDeletionOnlyClearsTheMark() throws Exception {
        MediaRecorderActivity recorder = recordOneSegment();
        CheckedTextView delete = (CheckedTextView) recorder.findViewById(R.id.record_delete);
        delete.performClick();
        assertTrue(delete.isChecked());

        recorder.onBackPressed();

        assertFalse(delete.isChecked());
        assertFalse(recorder.isFinishing());
    }

    /** Opens the recorder from the album, turns the phone on its side, records a moment and stops. */
    private static MediaRecorderActivity recordOneSegment() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        album.findViewById(R.id.video_text).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), intent.getComponent().getClassName());
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, intent)
                .setup().visible().get();
        // the phone turned on its side: gravity along the screen's x axis
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-9.8f, 0f, 0f}).build());
        View record = recorder.findViewById(R.id.record_record);
        assertTrue(record.isEnabled());

        record.performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }
}
