// Working replacement for Realm's RealmConfiguration: which Realm (folder and file name) and its schema
// version and migration. Configurations naming the same file share one in-memory store.
package io.realm;

import java.io.File;
import java.io.IOException;

public class RealmConfiguration {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final File realmDirectory;
    private final String realmFileName;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.realmDirectory = builder.folder;
        this.realmFileName = builder.fileName;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public File getRealmDirectory() {
        return realmDirectory;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    /** The Realm's file; it names the store. */
    String getPath() {
        File file = new File(realmDirectory, realmFileName);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    public static class Builder {

        private final File folder;
        private String fileName = DEFAULT_REALM_NAME;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder(File folder) {
            if (folder == null) {
                throw new IllegalArgumentException("A folder must be given");
            }
            this.folder = folder;
        }

        public Builder name(String fileName) {
            if (fileName == null || fileName.length() == 0) {
                throw new IllegalArgumentException("A non-empty file name must be given");
            }
            this.fileName = fileName;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("The schema version must be 0 or more: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
