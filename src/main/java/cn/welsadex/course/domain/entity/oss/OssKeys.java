/*
 * Holds a host, a bucket, a time value and a list of object key strings read from one JSON object.
 * parse reads "host", "bucket", "time" and the "objectKeys" array through the org.json getters and
 * fills a fresh instance through its setters. The getters and setters simply expose those four
 * fields.
 */
package cn.welsadex.course.domain.entity.oss;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OssKeys {

    private String host;
    private String bucket;
    private long time;
    private String[] keys;

    /**
     * Returns null when the argument is null or when any org.json getter throws because a key is
     * missing or has the wrong type. For example,
     * {"host":"h","bucket":"b","time":5,"objectKeys":["a","c"]} gives keys of length 2.
     */
    public static OssKeys parse(JSONObject jsonObject) {
        OssKeys ossKeys = null;
        if (jsonObject != null) {
            try {
                OssKeys parsed = new OssKeys();
                parsed.setHost(jsonObject.getString("host"));
                parsed.setBucket(jsonObject.getString("bucket"));
                parsed.setTime(jsonObject.getLong("time"));
                JSONArray keyArray = jsonObject.getJSONArray("objectKeys");
                String[] keys = new String[keyArray.length()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = keyArray.getString(i);
                }
                parsed.setKeys(keys);
                // Assigned only after every field has parsed, so an exception partway through
                // still returns null rather than a half-filled object.
                ossKeys = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ossKeys;
    }

    public String getBucket() {
        return bucket;
    }

    public String getHost() {
        return host;
    }

    public String[] getKeys() {
        return keys;
    }

    public long getTime() {
        return time;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Stores the array reference as given, and getKeys hands back that same array.
     */
    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
