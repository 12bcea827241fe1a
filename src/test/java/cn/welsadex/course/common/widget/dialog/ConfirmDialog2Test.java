package cn.welsadex.course.common.widget.dialog;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cn.welsadex.course.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmDialog2Test {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    private ConfirmDialog2.ConfirmDialogListener recorder(final String name) {
        return new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                calls.add(name + ":positive");
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                calls.add(name + ":negative");
            }
        };
    }

    private MaterialDialog shown() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void buttonsReachListenerAndCloseTheDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2.ConfirmDialogBuilder(activity)
                .setTitle(R.string.tip)
                .setMessage("message")
                .setPositiveButton(R.string.dialog_confirm)
                .setNegativeButton(R.string.dialog_cancel)
                .setListener(recorder("first"))
                .show();
        assertTrue(dialog.isShowing());
        shown().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        // A replaced listener gets the later taps, the old one no more.
        dialog.setListener(recorder("second"));
        dialog.show();
        shown().getActionButton(DialogAction.NEGATIVE).performClick();

        assertEquals(2, calls.size());
        assertEquals("first:positive", calls.get(0));
        assertEquals("second:negative", calls.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void materialButtonCallbackIsCalledToo() {
        new ConfirmDialog2.ConfirmDialogBuilder(activity)
                .setMessage("message")
                .setPositiveButton(R.string.dialog_confirm)
                .setListener(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        calls.add("callback:positive");
                    }
                })
                .show();
        shown().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, calls.size());
        assertEquals("callback:positive", calls.get(0));
    }
}
