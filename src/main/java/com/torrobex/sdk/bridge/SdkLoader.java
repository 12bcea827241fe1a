package com.torrobex.sdk.bridge;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.util.Logger;
import com.torrobex.sdk.util.TaskScheduler;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SdkLoader implements TaskScheduler.SdkUpdateListener {
    public static interface SdkLoadCallback {
        public void onSdkLoaded(DexClassLoader classLoader);
    }

    public static abstract class DeferredTask implements Runnable {
        public final String tag;

        public DeferredTask() {
            this.tag = null;
        }

        public DeferredTask(String tag) {
            this.tag = tag;
        }
    }

    private Context context = null;
    private Handler handler = null;
    private DexClassLoader classLoader = null;
    private List<WeakReference<SdkLoadCallback>> bridges = null;
    private List<DeferredTask> pendingTasks = null;

    public SdkLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        bridges = new LinkedList<WeakReference<SdkLoadCallback>>();
        pendingTasks = new LinkedList<DeferredTask>();
    }

    private File getDexDir() {
        return context.getDir("dex", 0);
    }

    private File getSdkJarFile() {
        return new File(context.getDir("sdkpatch", 0), "sdk.jar");
    }

    private void notifyBridges() {
        for (WeakReference<SdkLoadCallback> r : bridges) {
            try {
                if (r.get() != null) {
                    r.get().onSdkLoaded(classLoader);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        bridges.clear();

        runPendingTasks();
    }

    private void runPendingTasks() {
        if (this.handler != null) {
            for (Runnable task : this.pendingTasks) {
                this.handler.post(task);
            }
            this.pendingTasks.clear();
        }
    }

    public synchronized void loadSdkIfPresent() {
        if (getSdkJarFile().exists() && classLoader == null) {
            try {
                classLoader =
                        new DexClassLoader(getSdkJarFile().getAbsolutePath(), getDexDir().getAbsolutePath(), null,
                                context.getClassLoader());
                notifyBridges();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void addPendingTask(DeferredTask task) {
        if (this.pendingTasks != null) {
            // Filter by tag
            if (task.tag != null) {
                for (Iterator<DeferredTask> iter = this.pendingTasks.iterator(); iter.hasNext();) {
                    DeferredTask existingTask = iter.next();
                    if (existingTask.tag == task.tag) {
                        this.pendingTasks.remove(existingTask);
                        break;
                    }
                }
            }

            this.pendingTasks.add(task);
        }
    }

    synchronized public void registerBridge(SdkLoadCallback bridge) {
        if (bridge != null) {
            if (classLoader != null) {
                bridge.onSdkLoaded(classLoader);
            } else {
                bridges.add(new WeakReference<SdkLoadCallback>(bridge));
            }
        }
    }

    @Override
    public void onSdkUpdated() {
        if (SdkConfig.developMode) {
            (new Handler(this.context.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(context, "SDK Core updated", Toast.LENGTH_LONG).show();
                }
            });
        }
        loadSdkIfPresent();
    }
}
