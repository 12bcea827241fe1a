package cn.welsadex.course.domain.entity.topic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic a course is filed under. Same six fields as Category, in the same three forms: a Parcel,
 * a JSON array string (listToString/stringToList) and RealmTopic.
 */
public class Topic implements Parcelable {

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    private String mId = null;
    private String mTitle = null;
    private String mIconUrl = null;
    private String mDigest = null;
    private String mDetailUrl = null;
    private int mDecayHeat = 0;

    public Topic() {
    }

    protected Topic(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mIconUrl = in.readString();
        mDigest = in.readString();
        mDetailUrl = in.readString();
        mDecayHeat = in.readInt();
    }

    public Topic(RealmTopic realmTopic) {
        mId = realmTopic.getId();
        mTitle = realmTopic.getTitle();
        mIconUrl = realmTopic.getIconUrl();
        mDigest = realmTopic.getDigest();
        mDetailUrl = realmTopic.getDetailUrl();
        mDecayHeat = realmTopic.getDecayHeat();
    }

    private static void jsonPutString(JSONObject json, String key, String value) throws JSONException {
        if (value != null)
            json.put(key, value);
    }

    /**
     * A null list gives null and an empty list gives "[]".
     */
    public static String listToString(List<Topic> topics) {
        if (topics == null)
            return null;

        JSONArray array = new JSONArray();
        for (Topic topic : topics) {
            JSONObject obj = new JSONObject();
            try {
                jsonPutString(obj, "id", topic.getId());
                jsonPutString(obj, "title", topic.getTitle());
                jsonPutString(obj, "iconUrl", topic.getIconUrl());
                jsonPutString(obj, "digest", topic.getDigest());
                jsonPutString(obj, "detailUrl", topic.getDetailUrl());
                obj.put("heat", topic.getDecayHeat());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        return array.toString();
    }

    /**
     * Never returns null; reads back what listToString wrote.
     */
    public static ArrayList<Topic> stringToList(String string) {
        ArrayList<Topic> topics = new ArrayList<>();
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONArray array = new JSONArray(string);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Topic topic = new Topic();
                    topic.setId(obj.optString("id", null));
                    topic.setTitle(obj.optString("title", null));
                    topic.setIconUrl(obj.optString("iconUrl", null));
                    topic.setDigest(obj.optString("digest", null));
                    topic.setDetailUrl(obj.optString("detailUrl", null));
                    topic.setDecayHeat(obj.optInt("heat", 0));
                    topics.add(topic);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return topics;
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

    public void setIconUrl(String str) {
        mIconUrl = str;
    }

    public void setId(String str) {
        mId = str;
    }

    public void setTitle(String str) {
        mTitle = str;
    }

    public RealmTopic toRealmTopic() {
        return new RealmTopic(this);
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
