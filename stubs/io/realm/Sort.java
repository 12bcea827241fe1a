// Working replacement for Realm's Sort: the order of a sort.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
