/*
 * Lazily created shared parser that maps one version-description JSON object onto an
 * UpdateBaseEntity. It serves for both versions in an update-info response.
 */
package cn.welsadex.course.domain.dao.update;

import cn.welsadex.course.domain.entity.update.UpdateBaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBaseParser {

    private static UpdateBaseParser instance;

    /**
     * The null check is repeated inside the class lock so that two threads arriving together do
     * not both construct an instance.
     */
    public static UpdateBaseParser getInstance() {
        if (null == instance) {
            synchronized (UpdateBaseParser.class) {
                if (null == instance) {
                    instance = new UpdateBaseParser();
                }
            }
        }
        return instance;
    }

    /**
     * A null object returns null; "info", "time", "url", "versionCode" and "versionName" are
     * required, and any missing one throws JSONException to the caller.
     */
    public UpdateBaseEntity parseUpdateBase(JSONObject updateBaseObj) throws JSONException {
        if (null == updateBaseObj) {
            return null;
        }

        UpdateBaseEntity updateBaseEntity = new UpdateBaseEntity();

        updateBaseEntity.setInfo(updateBaseObj.getString("info"));
        updateBaseEntity.setTime(updateBaseObj.getLong("time"));
        updateBaseEntity.setUrl(updateBaseObj.getString("url"));
        updateBaseEntity.setVersionCode(updateBaseObj.getInt("versionCode"));
        updateBaseEntity.setVersionName(updateBaseObj.getString("versionName"));
        // The "ingore" key is read as spelled and defaults to false when absent.
        updateBaseEntity.setIngore(updateBaseObj.optBoolean("ingore", false));

        return updateBaseEntity;
    }

}
