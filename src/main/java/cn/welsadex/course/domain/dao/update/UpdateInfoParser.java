/*
 * Lazily created shared parser that reads an update-info response holding two nested version
 * objects and delegates each to UpdateBaseParser.
 */
package cn.welsadex.course.domain.dao.update;

import cn.welsadex.course.domain.entity.update.UpdateInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoParser {

    private static UpdateInfoParser instance;

    public static UpdateInfoParser getInstance() {
        if (null == instance) {
            synchronized (UpdateInfoParser.class) {
                if (null == instance) {
                    instance = new UpdateInfoParser();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null only for a null argument; otherwise both "baseVersion" and "latestVersion" must
     * be present JSON objects.
     */
    public UpdateInfoEntity parseUpdateInfo(JSONObject updateInfoObj) throws JSONException {
        if (null == updateInfoObj) {
            return null;
        }

        UpdateInfoEntity updateInfoEntity = new UpdateInfoEntity();

        // getJSONObject throws when a key is missing or not an object, so parseUpdateBase is never
        // handed null from here.
        JSONObject baseVersionObj = updateInfoObj.getJSONObject("baseVersion");
        JSONObject latestVersionObj = updateInfoObj.getJSONObject("latestVersion");

        updateInfoEntity.setBaseVersion(UpdateBaseParser.getInstance().parseUpdateBase(baseVersionObj));
        updateInfoEntity.setLatestVersion(UpdateBaseParser.getInstance().parseUpdateBase(latestVersionObj));

        return updateInfoEntity;
    }

}
