// Working replacement for Realm's RealmMigration: upgrades a stored Realm to a newer schema version.
// The in-memory store starts empty on every run, so there is never an older version to upgrade.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
