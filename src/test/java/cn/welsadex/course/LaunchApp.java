package cn.welsadex.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;



import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The start runner (README: mvn test -Dtest=LaunchApp; no "Test" in the name, so a plain test run skips it). Starts the
 * backend stand-in on the data folder, gives the storage a size (-Dapp.storage=TOTAL_MB,FREE_MB), puts the pictures of
 * -Dapp.gallery=DIR into the media store as a phone's gallery holds them (its gallery and camera apps answer with the
 * first), opens the launcher activity (or -Dapp.activity with -Dapp.extras) as the system would, follows the activities
 * and services it starts, performs -Dapp.steps, prints the visible views of the screen on top and of the dialogs and
 * popups over it, and writes a screenshot.
 * Steps, separated by ';': click:ID_NAME, clicktext:TEXT, type:ID_NAME=TEXT, back, wait:MILLIS, broadcast:ACTION,EXTRAS,
 * notification, menu:ID_NAME, page:ID_NAME=N, start:CLASS,EXTRAS, relaunch.
 * Extras: key=value pairs separated by ',' (value "int:5", "long:5", "bool:true" for those types, "net:wifi",
 * "net:mobile" or "net:none" for a network that becomes the active one, else a string).
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /** Between extras: a ',' that a key and '=' follow, so that a value may hold commas (JSON). */
    private static final String NEXT_EXTRA = ",(?=[\\w.]+=)";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code each open activity was started with (-1: not for a result). */
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();
    /** The open activities that finished in onCreate: as Android does, never started, resumed or paused, only destroyed. */
    private final Set<ActivityController<? extends Activity>> finishedInCreate = new HashSet<>();
    /** Screens paused under the one opened over them, resumed when they are on top again. */
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    /** The running services by class name, in the order started. */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private int toasts;
    private Application ctx;

    /** The phone's media store (authority "media"): a row for each picture of the gallery (ids from 1); no videos. */
    public static class Gallery extends QueryOnlyProvider {
        static final List<File> pictures = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File picture : uri.getPath().contains("images") ? pictures : new ArrayList<File>()) {
                BitmapFactory.Options size = new BitmapFactory.Options();
                size.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picture.getPath(), size);
                Map<String, Object> row = new HashMap<>();
                row.put("_id", pictures.indexOf(picture) + 1);
                row.put("_data", picture.getPath());
                row.put("date_modified", picture.lastModified() / 1000);
                row.put("width", size.outWidth);
                row.put("height", size.outHeight);
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) builder.add(row.get(column));
            }
            return cursor;
        }

        /** The picture of an address content://media/external/images/media/ID, to read or (a camera's) to write. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(pictures.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        /** A scan_file call (Android's own, making a camera request's file address a content one) lists the file, gives its address. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            File file = new File(path);
            if (!pictures.contains(file)) pictures.add(file);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    pictures.indexOf(file) + 1));
            return out;
        }
    }

    @Test
    public void run() throws Exception {
        BackendServer.start(new File(System.getProperty("app.data", "src/test/resources/start-data")));
        String[] storage = System.getProperty("app.storage", "4096,2048").split(",");
        ShadowStatFs.registerStats("/", Integer.parseInt(storage[0]) * 256, Integer.parseInt(storage[1]) * 256,
                Integer.parseInt(storage[1]) * 256);
        ctx = RuntimeEnvironment.getApplication();
        File[] gallery = new File(System.getProperty("app.gallery", "")).listFiles();
        if (gallery != null) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            camera.mkdirs();
            for (File picture : gallery) {
                Gallery.pictures.add(Files.copy(picture.toPath(), new File(camera, picture.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING).toFile());
            }
            Robolectric.setupContentProvider(Gallery.class, "media");
        }
        String name = System.getProperty("app.activity", "");
        open(name.isEmpty() ? launcher() : extras(new Intent().setClassName(ctx, name), System.getProperty("app.extras", "")), -1);
        pass(2000);
        for (String step : System.getProperty("app.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            Activity top = top();
            List<View> windows = windows(top);
            View window = windows.get(windows.size() - 1);
            if (step.equals("back") && window == top.getWindow().getDecorView()) top.onBackPressed();
            else if (step.equals("back")) {
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            else if (step.startsWith("wait:")) { pass(Long.parseLong(step.substring(5))); continue; }
            else if (step.startsWith("click:")) press(view(top, step.substring(6)), step.substring(6));
            else if (step.startsWith("clicktext:")) click(find(top, step.substring(10)), step.substring(10));
            else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) view(top, kv[0])).setText(kv[1]);
            }
            else if (step.startsWith("broadcast:")) {
                String[] action = step.substring(10).split(NEXT_EXTRA, 2);
                ctx.sendBroadcast(extras(new Intent(action[0]), action.length > 1 ? action[1] : ""));
            }
            else if (step.equals("notification")) tapLatestNotification();
            else if (step.startsWith("menu:")) shadowOf(top).clickMenuItem(id(top, step.substring(5)));
            else if (step.startsWith("page:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((ViewPager) view(top, kv[0])).setCurrentItem(Integer.parseInt(kv[1]), false);
            }
            else if (step.startsWith("start:")) {
                String[] cls = step.substring(6).split(NEXT_EXTRA, 2);
                open(extras(new Intent().setClassName(ctx, cls[0]), cls.length > 1 ? cls[1] : ""), -1);
            }
            else if (step.equals("relaunch")) {
                while (!stack.isEmpty()) close(stack.pop(), null);
                open(launcher(), -1);
            }
            else throw new IllegalArgumentException("unknown step " + step);
            pass(500);
        }
        Activity top = top();
        System.out.println("Screen: " + top.getClass().getName());
        List<View> windows = windows(top);
        View root = windows.get(0);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // As a display does, a frame before the screenshot: it starts the drawables' transitions (an image's cross-fade)
        Canvas scratch = new Canvas(bmp.copy(Bitmap.Config.ARGB_8888, true));
        for (View window : windows) window.draw(scratch);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (View window : windows) {
            if (window != root) System.out.println("Window over it:");
            dump(top, window, "");
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != root && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = new Rect(); // placed on the screen by its gravity, as the window manager does
            Gravity.apply(window == root ? Gravity.TOP | Gravity.START : params.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File(System.getProperty("app.screenshot", "target/screenshots/app.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private Intent launcher() {
        return ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    }

    private void open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opens " + cls.getName());
        if (!stack.isEmpty() && !finishedInCreate.contains(stack.peek()) && paused.add(stack.peek())) stack.peek().pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        requestCodes.put(controller, requestCode);
        if (controller.get().isFinishing()) finishedInCreate.add(controller);
        else controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        stack.push(controller);
    }

    /** Ends a screen; a result goes to the caller when the screen was started for one. */
    private void close(ActivityController<? extends Activity> controller, Activity caller) {
        int requestCode = requestCodes.remove(controller);
        ShadowActivity closed = shadowOf(controller.get());
        boolean started = !finishedInCreate.remove(controller);
        if (started && !paused.remove(controller)) controller.pause();
        if (caller != null && requestCode >= 0) {
            shadowOf(caller).receiveResult(controller.getIntent(), closed.getResultCode(), closed.getResultIntent());
        }
        if (started) controller.stop();
        controller.destroy();
    }

    /**
     * Lets time pass on the main looper and for the app's threads, printing the latest toast shown, running the services
     * started meanwhile, opening each activity started and closing finished ones.
     */
    private void pass(long millis) throws Exception {
        for (long t = 0; t <= millis; t += 100) {
            Thread.sleep(50);
            ShadowLooper main = ShadowLooper.shadowMainLooper();
            long end = SystemClock.uptimeMillis() + 100;
            for (Duration next; !(next = main.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end; ) {
                main.runOneTask();
                services(); // before the next message, as a service's stop or start reaches the main thread at once
            }
            main.idleFor(end - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            List<Intent> pictureApps = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(ctx).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null) started.add(0, next);
                else pictureApps.add(next.intent);
            }
            shadowOf(ctx).clearNextStartedActivities();
            for (ShadowActivity.IntentForResult next : started) open(next.intent, next.requestCode);
            for (Intent request : pictureApps) pictureApp(request);
            List<ActivityController<? extends Activity>> open = new ArrayList<>(stack);
            for (int i = 0; i < open.size() && stack.size() > 1; i++) {
                if (open.get(i).get().isFinishing()) {
                    stack.remove(open.get(i));
                    close(open.get(i), i + 1 < open.size() ? open.get(i + 1).get() : null);
                }
            }
            if (paused.remove(stack.peek())) stack.peek().resume().topActivityResumed(true);
        }
    }

    /**
     * The phone's picture apps, with the gallery's first picture: a gallery request (ACTION_GET_CONTENT or ACTION_PICK of
     * images, also inside a chooser) is answered with its media store address, a capture request (ACTION_IMAGE_CAPTURE)
     * by writing it to the EXTRA_OUTPUT address; both answer RESULT_OK to the screen on top, paused meanwhile and resumed
     * as any screen on top again. Other requests (and these, with no gallery) are dropped.
     */
    private void pictureApp(Intent request) throws Exception {
        Intent asked = Intent.ACTION_CHOOSER.equals(request.getAction()) ? request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
        if (Gallery.pictures.isEmpty()) return;
        Intent answer = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = ctx.getContentResolver().openOutputStream(output)) {
                Files.copy(Gallery.pictures.get(0).toPath(), out);
            }
            System.out.println("Camera writes " + output);
        } else if ((Intent.ACTION_GET_CONTENT.equals(asked.getAction()) || Intent.ACTION_PICK.equals(asked.getAction()))
                && (asked.getType() + " " + asked.getData()).contains("image")) {
            answer.setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
            System.out.println("Gallery picks " + answer.getData());
        } else return;
        if (paused.add(stack.peek())) stack.peek().pause(); // the app shows over the screen, which gets the answer
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /**
     * As Android does: each service that a service stopped (itself, or by stopService) ends, then each one started is
     * created when it is not running and given its start intent, in the order started.
     */
    private void services() throws Exception {
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                System.out.println("Stops " + service.get().getClass().getName());
                it.remove();
                service.destroy();
            }
        }
        for (Intent stop; (stop = shadowOf(ctx).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = stop.getComponent() == null ? null : services.remove(stop.getComponent().getClassName());
            if (service != null) System.out.println("Stops " + service.destroy().get().getClass().getName());
        }
        for (Intent start; (start = shadowOf(ctx).getNextStartedService()) != null; ) {
            if (start.getComponent() == null) continue;
            String name = start.getComponent().getClassName();
            if (!services.containsKey(name)) {
                System.out.println("Starts " + name);
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create());
            }
            services.get(name).withIntent(start).startCommand(0, ++startId);
        }
    }

    /** Taps the content of the notification posted last, as the status bar does (an auto-cancel one goes away). */
    private void tapLatestNotification() throws Exception {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification latest = null;
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (latest == null || posted.getPostTime() >= latest.getPostTime()) latest = posted;
        }
        if (latest == null) throw new IllegalStateException("no notification");
        Notification notification = latest.getNotification();
        System.out.println("Notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(latest.getTag(), latest.getId());
        notification.contentIntent.send();
    }

    /** The intent with the extras of a list "key=value,key2=int:5". */
    private Intent extras(Intent intent, String list) {
        for (String extra : list.split(NEXT_EXTRA)) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
                if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
                else if (value.startsWith("long:")) intent.putExtra(key, Long.parseLong(value.substring(5)));
                else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
                else if (value.startsWith("net:")) intent.putExtra(key, network(value.substring(4)));
                else intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /** A connected wifi or mobile network, or none (null), made the active one, as the device has it when it tells of a change. */
    private NetworkInfo network(String type) {
        NetworkInfo network = type.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        return network;
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** The windows of an activity, bottom first: its own, then the dialogs and popup windows shown over it. */
    private static List<View> windows(Activity a) {
        List<View> windows = new ArrayList<>();
        windows.add(a.getWindow().getDecorView());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context owner = root.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (owner == a && root != windows.get(0) && root.isShown()) windows.add(root);
        }
        return windows;
    }

    private static int id(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + idName);
        return id;
    }

    /** The view of an id name in the top window that has it; "PARENT/CHILD" names a view inside another, where several share the child's id. */
    private static View view(Activity a, String idName) {
        List<View> windows = windows(a);
        for (int w = windows.size() - 1; w >= 0; w--) {
            View v = windows.get(w);
            for (String part : idName.split("/")) {
                int id = a.getResources().getIdentifier(part, "id", a.getPackageName());
                v = id == 0 || v == null ? null : v.findViewById(id);
            }
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view @id/" + idName + " on " + a.getClass().getName());
    }

    /** The view showing a text in the top window that has it. */
    private static View find(Activity a, String text) {
        List<View> windows = windows(a);
        for (int w = windows.size() - 1; w >= 0; w--) {
            View found = find(windows.get(w), text);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("no text \"" + text + "\" on " + a.getClass().getName());
    }

    private static View find(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks a view as a finger does: a disabled one does nothing. */
    private static void press(View v, String name) {
        if (v.isEnabled()) v.performClick();
        else System.out.println("Disabled, not clicked: " + name);
    }

    /** Clicks a view as a tap on it does: the first clickable view holding it, else the list item holding it. */
    private static void click(View v, String text) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                press(c, text);
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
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
