package cn.welsadex.course.control.me;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ToggleButton;

import cn.welsadex.course.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The gender choice of the profile editor: the saved value is shown checked, a tapped row is
 * reported as 1 (man) or 0 (woman) and closes the dialog.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class GenderDialogTest {

    private final int[] chosen = {-1};

    @Test
    public void showsTheSavedGenderAndReportsTheTappedRow() {
        GenderDialog dialog = open(0);
        assertFalse(((ToggleButton) dialog.findViewById(R.id.gender_Toggle_man)).isChecked());
        assertTrue(((ToggleButton) dialog.findViewById(R.id.gender_Toggle_woman)).isChecked());

        dialog.findViewById(R.id.gender_man).performClick();
        assertEquals(1, chosen[0]);
        assertFalse(dialog.isShowing());

        dialog = open(1);
        dialog.findViewById(R.id.gender_woman).performClick();
        assertEquals(0, chosen[0]);
    }

    private GenderDialog open(int saved) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GenderDialog dialog = new GenderDialog(activity);
        dialog.setSelectedGender(saved);
        dialog.setListener(new GenderDialog.GenderListener() {
            @Override
            public void onGenderSelected(int gender) {
                chosen[0] = gender;
            }
        });
        dialog.show();
        return dialog;
    }
}
