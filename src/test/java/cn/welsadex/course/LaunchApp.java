package cn.welsadex.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;



import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * The start runner (README: mvn test -Dtest=LaunchApp; no "Test" in the name, so a plain test run skips it). Starts the
 * backend stand-in on the data folder, opens the launcher activity (or -Dapp.activity with -Dapp.extras) as the
 * system would, follows the activities it starts, performs -Dapp.steps, prints the visible views of the screen on
 * top and writes a screenshot.
 * Steps, separated by ';': click:ID_NAME, clicktext:TEXT, type:ID_NAME=TEXT, back, wait:MILLIS.
 * Extras: key=value pairs separated by ',' (value "int:5", "long:5", "bool:true" for those types, else a string).
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        BackendServer.start(new File(System.getProperty("app.data", "src/test/resources/start-data")));
        Context ctx = RuntimeEnvironment.getApplication();
        String name = System.getProperty("app.activity", "");
        Intent intent = name.isEmpty() ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                : new Intent().setClassName(ctx, name);
        for (String extra : System.getProperty("app.extras", "").split(",")) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
                if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
                else if (value.startsWith("long:")) intent.putExtra(key, Long.parseLong(value.substring(5)));
                else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
                else intent.putExtra(key, value);
            }
        }
        open(intent);
        pass(2000);
        for (String step : System.getProperty("app.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            Activity top = top();
            if (step.equals("back")) top.onBackPressed();
            else if (step.startsWith("wait:")) { pass(Long.parseLong(step.substring(5))); continue; }
            else if (step.startsWith("click:")) view(top, step.substring(6)).performClick();
            else if (step.startsWith("clicktext:")) find(top.getWindow().getDecorView(), step.substring(10)).performClick();
            else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) view(top, kv[0])).setText(kv[1]);
            }
            pass(500);
        }
        Activity top = top();
        System.out.println("Screen: " + top.getClass().getName());
        dump(top, top.getWindow().getDecorView(), "");
        View root = top.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File(System.getProperty("app.screenshot", "target/screenshots/app.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opens " + cls.getName());
        stack.push(Robolectric.buildActivity(cls, intent).setup().visible());
    }

    /** Lets time pass on the main looper and for the app's threads, opening each activity started meanwhile and closing finished ones. */
    private void pass(long millis) throws Exception {
        for (long t = 0; t <= millis; t += 100) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (Intent next : started()) open(next);
            while (stack.size() > 1 && stack.peek().get().isFinishing()) stack.pop().pause().stop().destroy();
        }
    }

    /** The activities started since the last look, in the order they were started (the shadow gives the latest first). */
    private java.util.List<Intent> started() {
        java.util.LinkedList<Intent> started = new java.util.LinkedList<>();
        for (ActivityController<? extends Activity> c : stack) {
            Intent next;
            while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) started.addFirst(next);
            }
        }
        return started;
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** The view of an id name; "PARENT/CHILD" names a view inside another, where several share the child's id. */
    private static View view(Activity a, String idName) {
        View v = a.getWindow().getDecorView();
        for (String part : idName.split("/")) {
            int id = a.getResources().getIdentifier(part, "id", a.getPackageName());
            v = id == 0 || v == null ? null : v.findViewById(id);
        }
        if (v == null) throw new IllegalArgumentException("no view @id/" + idName + " on " + a.getClass().getName());
        return v;
    }

    private static View find(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View clickable = v;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.isClickable() ? clickable : v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void dump(Activity a, View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                line.append(" @id/").append(a.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(a, ((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
