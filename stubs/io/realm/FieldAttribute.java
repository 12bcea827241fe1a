// Working replacement for Realm's FieldAttribute: what a schema field is (index, primary key, required).
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
