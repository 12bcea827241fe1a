// Part of the in-memory Realm replacement: the objects of one Realm file, kept in memory for the life
// of the process, with its write transaction and the live results to notify after a commit.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<String, RealmStore>();

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<Class<?>, List<RealmObject>>();
    private final Set<RealmResults<?>> watched = new LinkedHashSet<RealmResults<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Map<Class<?>, List<RealmObject>> snapshot;
    private Realm writer;

    static synchronized RealmStore get(RealmConfiguration configuration) {
        String path = configuration.getPath();
        RealmStore store = STORES.get(path);
        if (store == null) {
            store = new RealmStore();
            STORES.put(path, store);
        }
        return store;
    }

    // --- transactions ---

    synchronized void begin(Realm realm) {
        if (writer != null) {
            throw new IllegalStateException("A write transaction is already running on this Realm");
        }
        writer = realm;
        snapshot = new LinkedHashMap<Class<?>, List<RealmObject>>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            snapshot.put(table.getKey(), new ArrayList<RealmObject>(table.getValue()));
        }
    }

    void commit(Realm realm) {
        synchronized (this) {
            checkWriter(realm);
            writer = null;
            snapshot = null;
        }
        notifyWatched();
    }

    synchronized void cancel(Realm realm) {
        checkWriter(realm);
        tables.clear();
        tables.putAll(snapshot);
        writer = null;
        snapshot = null;
    }

    synchronized boolean isWriter(Realm realm) {
        return writer == realm;
    }

    synchronized void checkWriter(Realm realm) {
        if (writer != realm) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    // --- data ---

    synchronized <E extends RealmObject> E copyIn(Realm realm, E object) {
        checkWriter(realm);
        return copy(object, new IdentityHashMap<Object, Object>());
    }

    synchronized List<RealmObject> objects(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<RealmObject>(table);
    }

    synchronized void remove(Realm realm, Class<?> type, List<?> objects) {
        checkWriter(realm);
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            return;
        }
        for (Object object : objects) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
        }
    }

    /** Copies the object and the objects it links to into the store, and returns the stored copy. */
    @SuppressWarnings("unchecked")
    private <E> E copy(E object, Map<Object, Object> copied) {
        Object done = copied.get(object);
        if (done != null) {
            return (E) done;
        }
        Class<?> type = object.getClass();
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object copy = constructor.newInstance();
            copied.put(object, copy);
            for (Class<?> c = type; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, copyValue(field.get(object), copied));
                }
            }
            List<RealmObject> table = tables.get(type);
            if (table == null) {
                table = new ArrayList<RealmObject>();
                tables.put(type, table);
            }
            table.add((RealmObject) copy);
            return (E) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " cannot be stored: it needs a no-argument constructor", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object copyValue(Object value, Map<Object, Object> copied) {
        if (value instanceof RealmObject) {
            return copy(value, copied);
        }
        if (value instanceof RealmList) {
            RealmList list = new RealmList();
            for (Object element : (RealmList<?>) value) {
                list.add(element == null ? null : copy(element, copied));
            }
            return list;
        }
        return value;
    }

    // --- notifications ---

    synchronized void watch(RealmResults<?> results) {
        watched.add(results);
    }

    synchronized void unwatch(RealmResults<?> results) {
        watched.remove(results);
    }

    synchronized void unwatchAll(Realm realm) {
        for (RealmResults<?> results : new ArrayList<RealmResults<?>>(watched)) {
            if (results.getRealm() == realm) {
                watched.remove(results);
            }
        }
    }

    private void notifyWatched() {
        List<RealmResults<?>> targets;
        synchronized (this) {
            targets = new ArrayList<RealmResults<?>>(watched);
        }
        for (RealmResults<?> results : targets) {
            postUpdate(results);
        }
    }

    /** On the main thread: reloads the results and tells their listeners. */
    void postUpdate(final RealmResults<?> results) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!results.getRealm().isClosed()) {
                    results.load();
                    results.notifyListeners();
                }
            }
        });
    }
}
