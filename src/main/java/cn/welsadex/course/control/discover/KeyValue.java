/*
 * A Realm-persisted model that holds one string key and its string value, with plain getters and
 * setters.
 */
package cn.welsadex.course.control.discover;

import io.realm.RealmObject;

public class KeyValue extends RealmObject {

    private String key;

    private String value;

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
