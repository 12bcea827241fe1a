/*
 * Holds a user's id, name, avatar, relation bit flags and three int status fields, and converts
 * them to and from a JSON string. toJsonString writes every field, and fromJsonString reads them
 * back with userId as the only required key. The flag helpers test or change the two lowest bits
 * of relation and leave the other bits untouched.
 */
package cn.welsadex.course.domain.dao.download;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    private String userId;
    private String name;
    private String avatar;
    private int relation;           // bit flags
    private int isOk;
    private String smallUrl;
    private int isProvider;
    
    /**
     * A null user gives null. JSONObject.put with a null value stores no mapping, so null strings
     * are left out of the output. A null userId therefore makes fromJsonString fail on getString
     * and return null.
     */
    public static String toJsonString(UserProfile user) {
        if (user == null) return null;
        JSONObject json = new JSONObject();
        try {
            json.put("userId", user.getUserId());
            json.put("name", user.getName());
            json.put("avatar", user.getAvatar());
            json.put("relation", user.getRelation());
            json.put("isOk", user.getIsOk());
            json.put("smallUrl", user.getSmallUrl());
            json.put("isProvider", user.getIsProvider());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    
    /**
     * Returns null for empty input, malformed JSON or a missing userId. The result is assigned
     * only after every field has been read, so a partly filled profile is never returned. Missing
     * optional fields become null or 0.
     */
    public static UserProfile fromJsonString(String jsonStr) {
        UserProfile user = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                UserProfile parsed = new UserProfile();
                parsed.setUserId(json.getString("userId"));
                parsed.setName(json.optString("name", null));
                parsed.setAvatar(json.optString("avatar", null));
                parsed.setRelation(json.optInt("relation", 0));
                parsed.setIsOk(json.optInt("isOk", 0));
                parsed.setSmallUrl(json.optString("smallUrl", null));
                parsed.setIsProvider(json.optInt("isProvider", 0));
                user = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public void setIsOk(int aIsOk) {
    	isOk = aIsOk;
    }
    
    public void setUserId(String aUserId) {
        userId = aUserId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String aName) {
        name = aName;
    }
    
    public void setRelation(int aRelation) {
    	relation = aRelation;
    }
    
    public int getIsOk() {
    	return isOk;
    }
    
    public void setIsProvider(int aIsProvider) {
    	isProvider = aIsProvider;
    }
    
    public void setAvatar(String aAvatar) {
        avatar = aAvatar;
    }
    
    public int getRelation() {
    	return relation;
    }
    
    public void setSmallUrl(String aSmallUrl) {
        smallUrl = aSmallUrl;
    }
    
    public String getAvatar() {
        return avatar;
    }
    
    public String getSmallUrl() {
        return smallUrl;
    }
    
    public int getIsProvider() {
        return isProvider;
    }
    
    /**
     * Tests the bit with value 1, and hasFlagTwo below tests the bit with value 2. Higher bits are
     * ignored by both.
     */
    public boolean hasFlagOne() {
    	return (relation & 1) > 0;
    }
    
    public boolean hasFlagTwo() {
    	return (relation & 2) > 0;
    }
    
    /**
     * True only when both low bits are set. For example, relation 3 gives true, while 1 or 2 gives
     * false.
     */
    public boolean hasBothFlags() {
    	return hasFlagOne() && hasFlagTwo();
    }
    
    /**
     * A bitwise OR that keeps the other bits and can be repeated without changing the result
     * further. For example, relation 2 becomes 3.
     */
    public void addFlagOne() {
    	setRelation(relation | 1);
    }
    
    /**
     * Clears only the bit with value 1. For example, relation 3 becomes 2, and relation 2 stays 2.
     */
    public void removeFlagOne() {
    	setRelation((relation & (~1)));
    }
}
