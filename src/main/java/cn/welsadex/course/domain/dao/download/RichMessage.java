/*
 * Converts rich message items between JSON text and objects, using the type field to tell text,
 * image and video apart. fromJsonString and listFromJsonString parse strings through parseMessage,
 * and toJsonString and toJsonArrayString write strings through toJson2. Both directions branch on
 * type in the same way: type 0 carries the text fields and any other type carries the image
 * fields. Type 1 also carries tags, stored as a JSON string, and type 2 also carries the video
 * fields. JSON errors are printed and turned into null results instead of being thrown to the
 * caller.
 */
package cn.welsadex.course.domain.dao.download;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.course.tag.CommodityTag;
import cn.welsadex.course.domain.entity.course.tag.Tag;
import cn.welsadex.course.domain.entity.course.tag.WebUrlTag;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichMessage {
    private int type;               // 0:text   1:image    2:video
    private String text;
    private String imgUrl;
    private String imgId;
    private String videoId;
    private int width;
    private int height;
    private String smallUrl;
    private String videoUrl;
    private String videoMd5;
    /**
     * Holds Tag subclasses chosen by their "mType". In JSON these are kept as one string holding
     * an array, not as a nested array.
     */
    private List<Tag> tags;
    private int textType;
    private int isSmallOk;
    private int isBigOk;
    private int isVideoOk;

    /**
     * Returns null for a null input, and also for any JSONException. That includes a missing
     * "type", a tags string that does not parse as an array, and a tag without an integer "mType".
     */
    private static RichMessage parseMessage(JSONObject jsonMsg) {
    	RichMessage message;
    	if (jsonMsg == null) {
    		message = null;
    	} else {
    		try {
                message = new RichMessage();
                message.setType(jsonMsg.getInt("type"));
                // Every type other than 0 takes the image branch, so a type-2 message also reads
                // imgUrl, width, height and the other image fields.
                if (message.getType() == 0) {
                    // The null fallback keeps missing keys as null. This matches putIfNotNull on
                    // the write side, so an absent field stays absent after a round trip.
                    message.setText(jsonMsg.optString("text", null));
                    message.setTextType(jsonMsg.optInt("textType"));
                } else {
                    message.setImgUrl(jsonMsg.optString("imgUrl", null));
                    message.setImgId(jsonMsg.optString("imgId", null));
                    message.setIsSmallOk(jsonMsg.optInt("isSmallOk", 0));
                    message.setIsBigOk(jsonMsg.optInt("isBigOk", 0));
                    message.setWidth(jsonMsg.optInt("width", 0));
                    message.setHeight(jsonMsg.optInt("height", 0));
                    message.setSmallUrl(jsonMsg.optString("smallUrl", null));
                }
                if (message.getType() == 1) {
                	// optString gives "" when "tags" is missing, and the length check then skips
                	// tag parsing, leaving tags null. The string is expected to hold an array,
                	// which is the form toJson2 writes with Gson.
                	String tagsStr = jsonMsg.optString("tags");
					if (tagsStr != null && tagsStr.length() > 0) {
						List<Tag> tags = new ArrayList<Tag>();
						Gson gson = new Gson();
						JSONArray array = new JSONArray(tagsStr);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							// mType 0 becomes a CommodityTag and mType 1 a WebUrlTag. Any other
							// value is skipped without error, so the list can be shorter than the
							// array.
							if (object.getInt("mType") == 0) {
								CommodityTag tag = gson.fromJson(object
										.toString(), CommodityTag.class);
								tags.add(tag);
							} else if (object.getInt("mType") == 1) {
								WebUrlTag tag = gson.fromJson(object
										.toString(), WebUrlTag.class);
								tags.add(tag);
							}
						}
						message.setTags(tags);
					}
                }
                if (message.getType() == 2) {
                    message.setVideoId(jsonMsg.optString("videoId", null));
                    message.setVideoUrl(jsonMsg.optString("videoUrl", null));
                    message.setVideoMd5(jsonMsg.optString("videoMd5", null));
                    message.setIsVideoOk(jsonMsg.optInt("isVideoOk", 0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                message = null;
            }
    	}
        return message;
    }
    
    /**
     * A null message gives null rather than the string "null".
     */
    public static String toJsonString(RichMessage msg) {
        if (msg == null) return null;
        return toJson2(msg).toString();
    }
    
    /**
     * A null list gives null, an empty list gives "[]", and each element is written through
     * toJson2.
     */
    public static String toJsonArrayString(ArrayList<RichMessage> msgList) {
        if (msgList == null) return null;
        JSONArray array = new JSONArray();
        for (RichMessage msg : msgList) {
            array.put(toJson2(msg));
        }
        return array.toString();
    }
    
    /**
     * Leaves null strings out of the output. parseMessage then reads them back as null through
     * optString with a null fallback.
     */
    private static void putIfNotNull(JSONObject json, String name, String value) throws JSONException {
        if (value != null) {
            json.put(name, value);
        }
    }
    
    /**
     * The fields are written in the same branches parseMessage reads, so fields that do not belong
     * to the message's type are dropped. If a JSONException happens partway, it is printed and the
     * partly filled object is still returned.
     */
    private static JSONObject toJson2(RichMessage msg) {
        JSONObject json;
        if (msg == null) {
            json = null;
        } else {
            json = new JSONObject();
            try {
                json.put("type", msg.getType());
                if (msg.getType() == 0) {
                    putIfNotNull(json, "text", msg.getText());
                    json.put("textType", msg.getTextType());
                } else {
                    putIfNotNull(json, "imgUrl", msg.getImgUrl());
                    putIfNotNull(json, "imgId", msg.getImgId());
                    json.put("isSmallOk", msg.getIsSmallOk());
                    json.put("isBigOk", msg.getIsBigOk());
                    json.put("width", msg.getWidth());
                    json.put("height", msg.getHeight());
                    putIfNotNull(json, "smallUrl", msg.getSmallUrl());
                }
                if (msg.getType() == 1) {
                	if (msg.getTags() != null) {
                		Gson gson = new Gson();
						// Gson turns the tag list into a single string stored under "tags".
						// parseMessage parses that string back and picks each class by "mType", so
						// that field has to appear in the serialized tags for them to be rebuilt.
						json.put("tags", gson.toJson(msg.getTags()));
					}
                }
                if (msg.getType() == 2) {
                    putIfNotNull(json, "videoId", msg.getVideoId());
                    putIfNotNull(json, "videoUrl", msg.getVideoUrl());
                    putIfNotNull(json, "videoMd5", msg.getVideoMd5());
                    json.put("isVideoOk", msg.getIsVideoOk());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    
    /**
     * A null or empty string gives null, and malformed JSON is printed and also gives null.
     */
    public static RichMessage fromJsonString(String jsonStr) {
    	RichMessage message = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonMsg = new JSONObject(jsonStr);
                message = parseMessage(jsonMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return message;
    }
    
    /**
     * Never returns null: a null or empty input gives an empty list. An element that parseMessage
     * rejects is added as a null entry. A JSONException from the array itself, for example an
     * element that is not an object, stops the loop and returns the messages parsed up to that
     * point.
     */
    public static ArrayList<RichMessage> listFromJsonString(String jsonListStr) {
        ArrayList<RichMessage> messages = new ArrayList<RichMessage>();
        if (!TextUtils.isEmpty(jsonListStr)) {
            try {
                JSONArray messageArray = new JSONArray(jsonListStr);
                for (int i=0; i<messageArray.length(); i++) {
                    JSONObject jsonMsg = messageArray.getJSONObject(i);
                    RichMessage message = parseMessage(jsonMsg);
                    messages.add(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int aType) {
        type = aType;
    }
    
    public void setText(String aText) {
        text = aText;
    }
    
    public void setTags(List<Tag> aTags) {
    	tags = aTags;
    }

    public String getText() {
        return text;
    }
    
    public void setImgUrl(String aImgUrl) {
        imgUrl = aImgUrl;
    }
    
    public void setIsSmallOk(int aIsSmallOk) {
    	isSmallOk = aIsSmallOk;
    }
    
    public String getImgUrl() {
        return imgUrl;
    }
    
    public void setImgId(String aImgId) {
        imgId = aImgId;
    }
    
    public void setIsBigOk(int aIsBigOk) {
    	isBigOk = aIsBigOk;
    }
    
    public String getImgId() {
        return imgId;
    }
    
    public void setVideoId(String aVideoId) {
        videoId = aVideoId;
    }
    
    public void setWidth(int aWidth) {
        width = aWidth;
    }
    
    public int getIsSmallOk() {
    	return isSmallOk;
    }
    
    public void setVideoUrl(String aVideoUrl) {
        videoUrl = aVideoUrl;
    }
    
    public void setHeight(int aHeight) {
        height = aHeight;
    }
    
    public int getIsBigOk() {
    	return isBigOk;
    }
    
    public void setSmallUrl(String aSmallUrl) {
        smallUrl = aSmallUrl;
    }
    
    public void setIsVideoOk(int aIsVideoOk) {
        isVideoOk = aIsVideoOk;
    }
    
    public int getWidth() {
        return width;
    }
    
    public void setVideoMd5(String aVideoMd5) {
        videoMd5 = aVideoMd5;
    }
    
    public void setTextType(int aTextType) {
    	textType = aTextType;
    }
    
    public int getHeight() {
        return height;
    }
    
    public String getVideoId() {
        return videoId;
    }
    
    public String getVideoUrl() {
        return videoUrl;
    }
    
    public int getIsVideoOk() {
        return isVideoOk;
    }
    
    public String getSmallUrl() {
        return smallUrl;
    }
    
    public String getVideoMd5() {
        return videoMd5;
    }
    
    public List<Tag> getTags() {
    	return tags;
    }

    public int getTextType() {
    	return textType;
    }
}
