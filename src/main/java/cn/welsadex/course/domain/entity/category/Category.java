/*
 * A category record that converts to and from three forms: a Realm row (RealmCategory), an Android
 * Parcel, and a JSON array string for whole lists. listToString and stringToList share the keys
 * id, title, iconUrl, digest, detailUrl and heat, so a list survives a round trip through a
 * string. The Parcel constructor and writeToParcel must keep the same field order.
 */
package cn.welsadex.course.domain.entity.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable, Cloneable {

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * 分类云标识符
     */
    private String mId = null;
    /**
     * 分类名称
     */
    private String mTitle = null;
    /**
     * 分类图标
     */
    private String mIconUrl = null;
    /**
     * 分类描述
     */
    private String mDigest = null;
    /**
     * 分类介绍页地址
     */
    private String mDetailUrl = null;

    /**
     * 分类衰减热度
     */
    private int mDecayHeat = 0;

    public Category() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one without the
     * other scrambles the fields.
     */
    protected Category(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mIconUrl = in.readString();
        mDigest = in.readString();
        mDetailUrl = in.readString();
        mDecayHeat = in.readInt();
    }

    public Category(RealmCategory realmCategory) {
        mId = realmCategory.getId();
        mTitle = realmCategory.getTitle();
        mIconUrl = realmCategory.getIconUrl();
        mDigest = realmCategory.getDigest();
        mDetailUrl = realmCategory.getDetailUrl();
        mDecayHeat = realmCategory.getDecayHeat();
    }

    /**
     * Leaves the key out when the value is null, and stringToList's optString with a null fallback
     * reads a missing key back as null.
     */
    private static void jsonPutString(JSONObject json, String key, String value) throws JSONException {
        if (value != null)
            json.put(key, value);
    }

    /**
     * A null list gives null and an empty list gives "[]". Each category becomes one object; if a
     * put fails, the error is printed and the object is still appended with the keys put before
     * the failure.
     */
    public static String listToString(List<Category> categories) {
        if (categories == null)
            return null;

        JSONArray array = new JSONArray();
        for (Category category : categories) {
            JSONObject obj = new JSONObject();
            try {
                jsonPutString(obj, "id", category.getId());
                jsonPutString(obj, "title", category.getTitle());
                jsonPutString(obj, "iconUrl", category.getIconUrl());
                jsonPutString(obj, "digest", category.getDigest());
                jsonPutString(obj, "detailUrl", category.getDetailUrl());
                // heat is always written, even when it is 0.
                obj.put("heat", category.getDecayHeat());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(obj);
        }

        return array.toString();
    }

    /**
     * Never returns null: a null or empty string gives an empty list. If parsing fails partway,
     * for example at element 2, elements 0 and 1 are kept and the rest are dropped.
     */
    public static ArrayList<Category> stringToList(String string) {
        ArrayList<Category> categories = new ArrayList<>();

        if (!TextUtils.isEmpty(string)) {
            try {
                JSONArray array = new JSONArray(string);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Category category = new Category();
                    // setId, setTitle and setIconUrl ignore null, so a missing key leaves those
                    // fields at their null defaults.
                    category.setId(obj.optString("id", null));
                    category.setTitle(obj.optString("title", null));
                    category.setIconUrl(obj.optString("iconUrl", null));
                    category.setDigest(obj.optString("digest", null));
                    category.setDetailUrl(obj.optString("detailUrl", null));
                    // A missing heat key gives 0.
                    category.setDecayHeat(obj.optInt("heat", 0));

                    categories.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return categories;
    }

    public static Category toCategory(RealmCategory realmCategory) {
        return new Category(realmCategory);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Category category = null;
        try {
            category = (Category) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDecayHeat() {
        return mDecayHeat;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public String getDigest() {
        return mDigest;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDecayHeat(int decayHeat) {
        mDecayHeat = decayHeat;
    }

    public void setDetailUrl(String str) {
        mDetailUrl = str;
    }

    public void setDigest(String str) {
        mDigest = str;
    }

    /**
     * Like setId and setTitle, ignores null, so these three setters cannot clear a value;
     * setDigest and setDetailUrl do accept null.
     */
    public void setIconUrl(String str) {
        if (str != null)
            mIconUrl = str;
    }

    public void setId(String str) {
        if (str != null)
            mId = str;
    }

    public void setTitle(String str) {
        if (str != null)
            mTitle = str;
    }

    public RealmCategory toRealmCategory() {
        return new RealmCategory(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mIconUrl);
        dest.writeString(mDigest);
        dest.writeString(mDetailUrl);
        dest.writeInt(mDecayHeat);
    }
}
