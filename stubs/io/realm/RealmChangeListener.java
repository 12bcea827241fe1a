// Working replacement for Realm's (pre-0.90) RealmChangeListener: told, on the main thread, that the
// results it listens to were loaded or changed.
package io.realm;

public interface RealmChangeListener {

    void onChange();
}
