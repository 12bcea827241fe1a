// Working replacement for Realm (0.8x API): an in-memory store of RealmObjects, one per Realm file
// (folder and name of the configuration), kept for the life of the process. Writes happen in
// transactions; queries give RealmResults whose change listeners hear of each commit.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Realm {

    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.get(configuration);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return new Realm(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    RealmStore getStore() {
        return store;
    }

    boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    public void beginTransaction() {
        checkOpen();
        store.begin(this);
    }

    public void commitTransaction() {
        checkOpen();
        store.commit(this);
    }

    public void cancelTransaction() {
        checkOpen();
        store.cancel(this);
    }

    /** Runs the transaction and commits it; if it throws, nothing it changed is kept. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            if (store.isWriter(this)) {
                cancelTransaction();
            }
            throw e;
        } catch (Error e) {
            if (store.isWriter(this)) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /** Stores copies of the objects (and of the objects they link to) and returns the stored copies. */
    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        checkOpen();
        if (objects == null) {
            return Collections.emptyList();
        }
        List<E> stored = new ArrayList<E>();
        for (E object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm");
            }
            stored.add(store.copyIn(this, object));
        }
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<E>(this, type);
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> type) {
        return where(type).findAll();
    }

    /** Closes this instance; its results stop hearing of changes. A running transaction is dropped. */
    public void close() {
        if (closed) {
            return;
        }
        if (store.isWriter(this)) {
            store.cancel(this);
        }
        store.unwatchAll(this);
        closed = true;
    }
}
