/*
 * Pairs two UpdateBaseEntity records, a base version and a latest version, as plain properties;
 * both stay null until their setters run.
 */
package cn.welsadex.course.domain.entity.update;

public class UpdateInfoEntity {
    private UpdateBaseEntity baseVersion;
    private UpdateBaseEntity latestVersion;

    /** GETTERS & SETTERS */

    public UpdateBaseEntity getBaseVersion() {
        return baseVersion;
    }

    public UpdateBaseEntity getLatestVersion() {
        return latestVersion;
    }

    public void setBaseVersion(UpdateBaseEntity baseVersion) {
        this.baseVersion = baseVersion;
    }

    public void setLatestVersion(UpdateBaseEntity latestVersion) {
        this.latestVersion = latestVersion;
    }
}
