// Working replacement for Realm's RealmObject: the base of the classes the in-memory Realm stores.
// Stored classes need a no-argument constructor; their fields are copied into the store.
package io.realm;

public abstract class RealmObject {
}
