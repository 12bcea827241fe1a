/*
 * Builds and sends HTTP requests for moment endpoints through VolleyHelper, and hands each parsed
 * result to an ApiCallback along with the caller's tag. Each method starts a Uri from a base URL
 * in ApiUrls and appends path segments. It then fills a parameter map with the user's identity
 * (from AccountManager or from explicit arguments) and client details such as version, platform
 * "1", uuid and channel. GET calls fold the map into a query string with buildUrl, while POST
 * calls send it as the body. Response listeners parse with Gson, UserJsonParser or
 * CourseListParser, and failures go to ErrorListener or AccountErrorListener. Some calls read
 * MomentCache or write MomentCourseCache.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import android.net.Uri;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.moment.MomentCache;
import cn.welsadex.course.control.moment.course.MomentCourseCache;
import cn.welsadex.course.domain.dao.parse.CourseListParser;
import cn.welsadex.course.domain.dao.user.UserJsonParser;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.moment.homepage.MomentDiscuss;
import cn.welsadex.course.domain.entity.moment.homepage.MomentHomePage;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentApi extends BaseApi {

	/**
	 * The field is volatile so that the double-checked locking in getInstance never hands another
	 * thread a partly constructed object.
	 */
	private static volatile MomentApi instance;

	/**
	 * The outer null check skips the lock once the instance exists. The inner check stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static MomentApi getInstance() {
		if (instance == null) {
			synchronized (MomentApi.class) {
				if (instance == null) {
					instance = new MomentApi();
				}
			}
		}
		return instance;
	}

	// 获取用户动态
	public void getUserMoment(
    final ApiCallback<JSONObject> callback, final Object tag) {
		Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
		builder.appendPath("userMoment");
		Map<String, String> params = new HashMap<String, String>();
		// userId and sessionId are sent only when logged in. Anonymous requests still carry the
		// version, platform, uuid and channel.
		if (AccountManager.getInstance().isLoggedIn()) {
			params.put("userId", AccountManager.getInstance().getUserId());
			params.put("sessionId", AccountManager.getInstance().getToken());
		}
		params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("platform", "1");
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));

		// The channel goes under the key held in BaseApi's channelKey, whereas several other
		// methods here use the literal key "channel".
		params.put(channelKey, AppUtils.getChannel(MainApplication.getAppContext()));

		String url = buildUrl(builder.toString(), params);
		VolleyHelper.getRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The raw JSON is passed through unparsed. If the callback's onSuccess throws, the
				// exception is routed to the same callback's onError.
				try {
					callback.onSuccess(response, tag);
				}catch (Exception ex){
					callback.onError(ex, tag);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				callback.onError(error, tag);
			}
		}, tag);
	}

	// 获取最新讨论
	public void getNewDiscussions(
    String momentId, int start, int end,
    final ApiCallback<List<MomentDiscuss>> callback, final Object tag) {
		Uri.Builder builder = Uri.parse(ApiUrls.momentUrl()).buildUpon();
		// appendEncodedPath inserts momentId as is, without percent-encoding, so the id must
		// already be URL-safe. getHomepage uses appendPath, which does encode.
		builder.appendEncodedPath(momentId);
		builder.appendEncodedPath("newDiscussions");

		Map<String, String> params = new HashMap<String, String>();
		// start and end are forwarded unchanged, and the server decides what range they select.
		params.put("start", String.valueOf(start));
		params.put("end", String.valueOf(end));
		params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("platform", "1");
		params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));

		String url = buildUrl(builder.toString(), params);

		VolleyHelper.getRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// getJSONArray throws if "discussions" is missing, which reaches onError. Each
					// element is turned back into a string and mapped to MomentDiscuss by Gson, so
					// an empty array yields an empty list.
					JSONArray ja = response.getJSONArray("discussions");
					List<MomentDiscuss> discussions = new ArrayList<>();
					Gson gson = new Gson();
					for (int i = 0; i < ja.length(); ++i) {
						JSONObject jo = ja.getJSONObject(i);
						MomentDiscuss d = gson.fromJson(jo.toString(), MomentDiscuss.class);
						discussions.add(d);
					}
					callback.onSuccess(discussions, tag);
				}
				catch (Exception ex) {
					callback.onError(ex, tag);
				}
			}
		}, new ErrorListener(callback, tag), tag);
	}

	// 分页获取用户列表
	public void getUsers(String momentId, int start, 
						 final ApiCallback<List<BaseUser>> callback, final Object tag) {
		Uri.Builder builder = Uri.parse(ApiUrls.momentUrl()).buildUpon();
		builder.appendEncodedPath(momentId);
		builder.appendEncodedPath("users");

		Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		// The page size is fixed at 20: start 40 requests end 60.
		params.put("end", String.valueOf(start + 20));// TODO page size hard coded here
		// Identity is taken from the current User object rather than an isLoggedIn check. When it
		// is null, no userId or sessionId is sent.
		User currentUser = AccountManager.getInstance().getCurrentUser();
		if (currentUser != null){
			params.put("userId", currentUser.getId());
			params.put("sessionId", currentUser.getToken());
		}
		params.put("platform", "1");
		params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
		params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));

		String url = buildUrl(builder.toString(), params);
		VolleyHelper.getRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// optJSONArray returns null instead of throwing when "users" is absent. The
					// array then goes to UserJsonParser.parseUsersAndCache with the flag false.
					JSONArray jsonUserList = response.optJSONArray("users");
					List<BaseUser> users = UserJsonParser.parseUsersAndCache(jsonUserList, false);
					callback.onSuccess(users, tag);
				}
				catch (Exception ex) {
					callback.onError(ex, tag);
				}
			}
		}, new ErrorListener(callback, tag), tag);
	}

	// op相关参数可选：opMomentDiscussionId 可为 null，opSource、opSourcePos 可为 -1
	public void getHomepage(
    String momentId, String opMomentDiscussionId, int opSource ,int opSourcePos,
    final ApiCallback<MomentHomePage> callback, final Object tag) {
		Uri.Builder builder = Uri.parse(ApiUrls.momentUrl()).buildUpon();
		// appendPath percent-encodes momentId, unlike the appendEncodedPath calls in the other
		// moment methods.
		builder.appendPath(momentId);
		builder.appendPath("homepage");
		Map<String, String> params = new HashMap<>();
		if (AccountManager.getInstance().isLoggedIn()) {
			params.put("userId", AccountManager.getInstance().getUserId());
		}
		params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("platform", "1");
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));

		// null and -1 act as "not given" and leave the parameter out entirely. For example,
		// opSource 3 with opSourcePos -1 sends only opSource=3, and a real value of -1 can never
		// be sent.
		if (opMomentDiscussionId != null) {
			params.put("opMomentDiscussionId", opMomentDiscussionId);
		}
		if (opSource != -1) {
			params.put("opSource", Integer.toString(opSource));
		}
		if (opSourcePos != -1) {
			params.put("opSourcePos", Integer.toString(opSourcePos));
		}

		params.put(channelKey, AppUtils.getChannel(MainApplication.getAppContext()));
		String url = buildUrl(builder.toString(), params);
		VolleyHelper.getRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The whole response body is mapped onto MomentHomePage by Gson. A mapping
					// failure prints the stack trace and goes to onError.
					MomentHomePage mmhp = new Gson().fromJson(response.toString(), MomentHomePage.class);
					callback.onSuccess(mmhp, tag);
				}
				catch (Exception ex) {
					ex.printStackTrace();
					callback.onError(ex, tag);
				}
			}
		}, new ErrorListener(callback, tag), tag);
	}

	// 提交 userMoment 请求，回调返回 userNo
	public void getUserNo(String userIdReq, String sessionId, String momentId,
      final ApiCallback<Integer> callback, final Object tag) {
		// Credentials come from the arguments rather than AccountManager, and the body holds only
		// userId, sessionId and momentId, with no client details.
		Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
		builder.appendPath("userMoment");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userIdReq);
		params.put("sessionId", sessionId);
		params.put("momentId", momentId);

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					int userNo = jo.getInt("userNo");

					// The callback is null-checked here, so callers may pass null. Only a
					// JSONException from parsing, such as a missing "userNo", is caught.
					if (callback != null)
						callback.onSuccess(userNo, tag);
				}
				catch (JSONException ex){
					ex.printStackTrace();
					if (callback != null)
						callback.onError(ex, tag);
				}
			}
		};

		// Request failures go to AccountErrorListener here instead of the ErrorListener used by
		// the GET methods.
		VolleyHelper.postRequest(builder.toString(), params, listener, new AccountErrorListener(callback, tag), tag);
	}

	public void postDiscussion(String momentId, String userId, String sessionId, String content, 
			String images, String courses, int ifVote,
			final ApiCallback<String> callback, final Object tag) {
		Uri.Builder builder = Uri.parse(ApiUrls.momentUrl()).buildUpon();
		builder.appendPath(momentId);
		builder.appendPath("discussion");
		Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("sessionId", sessionId);
		// Null or empty content, images and courses are left out of the request. courses is sent
		// under the key "courseIds".
		if (!TextUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!TextUtils.isEmpty(images)) {
			params.put("images", images);
		}
		if (!TextUtils.isEmpty(courses)) {
			params.put("courseIds", courses);
		}
		params.put("ifVote", String.valueOf(ifVote));
		params.put("platform", "1");
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
		params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
		// The signature covers the map exactly as filled at this point, so "sign" is not part of
		// its own input. Any parameter added after this line would not be covered, which means
		// this step must stay last.
		String sign = sign(params, ApiConfig2.getInstance().getSignSecret());
		params.put("sign", sign);

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					// Success yields the new discussion's "_id". If that key is missing, getString
					// throws and the error is reported through onError.
					String newDiscussionId = jo.getString("_id");
					callback.onSuccess(newDiscussionId, tag);
				}
				catch (Exception ex) {
					callback.onError(ex, tag);
				}
			}
		};

		VolleyHelper.postRequest(builder.toString(), params, listener, new AccountErrorListener(callback, tag), tag);
	}

	public void postComment(String discussionId, String userId, String sessionId, String content,
			String images, String courses, String repliedCommentId,
			final ApiCallback<String> callback, final Object tag) {
		// The path is courseBaseUrl/moment/discussion/{discussionId}/comment, with discussionId
		// inserted without encoding.
		Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
		builder.appendEncodedPath("moment");
		builder.appendEncodedPath("discussion");
		builder.appendEncodedPath(discussionId);
		builder.appendEncodedPath("comment");

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("sessionId", sessionId);
		if (!TextUtils.isEmpty(content)){
			params.put("content", content);
		}
		if (!TextUtils.isEmpty(images)) {
			params.put("images", images);
		}
		if (!TextUtils.isEmpty(courses)) {
			params.put("courseIds", courses);
		}
		// repliedCommentId is optional. When it is empty, no reply target is sent.
		if (!TextUtils.isEmpty(repliedCommentId)){
			params.put("repliedCommentId", repliedCommentId);
		}
		// Unlike postDiscussion, no uuid or version is added before signing, so the signed set is
		// just the identity, the optional fields and platform.
		params.put("platform", "1");

		String sign = sign(params, ApiConfig2.getInstance().getSignSecret());
		params.put("sign", sign);

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					String newCommentId = jo.getString("_id");
					callback.onSuccess(newCommentId, tag);
				}
				catch (Exception ex) {
					callback.onError(ex, tag);
				}
			}
		};

		VolleyHelper.postRequest(builder.toString(), params, listener, new AccountErrorListener(callback, tag), tag);
	}

	// 最近热帖
	public void getHotDiscussions(
      String momentId, int start, int end,
      final ApiCallback<List<MomentDiscuss>> callback, final Object tag) {
		Uri.Builder builder = Uri.parse(ApiUrls.momentUrl()).buildUpon();
		builder.appendEncodedPath(momentId);
		builder.appendEncodedPath("hotDiscussions");

		Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("end", String.valueOf(end));
		params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("platform", "1");
		params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));


		String url = buildUrl(builder.toString(), params);

		VolleyHelper.getRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Parsing is the same as in getNewDiscussions. The two requests differ only in
					// the "hotDiscussions" path segment.
					JSONArray ja = response.getJSONArray("discussions");
					List<MomentDiscuss> discussions = new ArrayList<MomentDiscuss>();
					Gson gson = new Gson();
					for (int i = 0; i < ja.length(); ++i) {
						JSONObject jo = ja.getJSONObject(i);
						MomentDiscuss d = gson.fromJson(jo.toString(), MomentDiscuss.class);
						discussions.add(d);
					}
					callback.onSuccess(discussions, tag);
				}catch (Exception ex){
					callback.onError(ex, tag);
				}
			}
		}, new ErrorListener(callback, tag), tag);
	}

	/**
	 * Sends the same three parameters as getUserNo, but folds them into the query string and
	 * issues a DELETE request. "userNo" is read from the reply the same way.
	 */
	public void getUserNoAsync( String userIdReq, String sessionId, String momentId,
      final ApiCallback<Integer> callback, final Object tag) {
		Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
		builder.appendPath("userMoment");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userIdReq);
		params.put("sessionId", sessionId);
		params.put("momentId", momentId);

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					int userNo = jo.getInt("userNo");

					if (callback != null)
						callback.onSuccess(userNo, tag);
				}
				catch (JSONException ex){
					ex.printStackTrace();
					if (callback != null)
						callback.onError(ex, tag);
				}
			}
		};

		// userId, sessionId and momentId travel in the query string here, not in a request body.
		String url = buildUrl(builder.toString(), params);
		VolleyHelper.deleteRequest(url, listener, new AccountErrorListener(callback, tag), tag);
	}

	public void getCourses(final String momentId, int start, final int sort,
      final ApiCallback<List<Course>> callback, final Object tag) {
		Uri.Builder builder = Uri.parse(ApiUrls.momentUrl()).buildUpon();
		builder.appendEncodedPath(momentId);
		builder.appendEncodedPath("courses");
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		// As in getUsers, each page spans 20 entries from start.
		params.put("end", String.valueOf(start + 20));//TODO hard coded here
		User currentUser = AccountManager.getInstance().getCurrentUser();
		if (currentUser != null) {
			params.put("userId", currentUser.getId());
			params.put("sessionId", currentUser.getToken());
		}

		// sort is forwarded as its integer string.
		params.put("sort", String.valueOf(sort));
		params.put("platform", "1");
		params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
		params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));

		String url = buildUrl(builder.toString(), params);
		VolleyHelper.getRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// tag must be a Float, because it is cast to Float below. The callback
					// receives the parsed list before any caching happens.
					callback.onSuccess(
							CourseListParser.parseCourses(response), tag);

					// tag 为 0.1f 或 0.2f 时缓存课程列表
					if ( (Float)tag == 0.1f ||  (Float)tag == 0.2f){
						// The raw response JSON, not the parsed list, is stored under momentId.
						// The comparison above is exact float equality after unboxing.
						MomentCourseCache.getInstance().saveCourses(momentId, response);
					}
				}catch (Exception ex){
					callback.onError(ex, tag);
				}
			}
		}, new ErrorListener(callback, tag), tag);
	}

	// 获取简介信息
	public void getIntro(String momentId, 
      final ApiCallback<JSONObject> callback, final Object tag) {
		Uri.Builder builder = Uri.parse(ApiUrls.momentUrl()).buildUpon();
		builder.appendEncodedPath(momentId);
		builder.appendEncodedPath("intro");

		Map<String, String> params = new HashMap<String, String>();
		if (AccountManager.getInstance().isLoggedIn()) {
			params.put("userId", AccountManager.getInstance().getUserId());
		}

		// A stored time of 0 or less is left out of the request, so the server receives
		// lastEnterTime only when MomentCache returns a positive value.
		long lastEnterTime = MomentCache.getNewMemberTime(null, momentId);
		if (lastEnterTime > 0) {
			params.put("lastEnterTime", String.valueOf(lastEnterTime));
		}
		params.put("platform", "1");
		params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
		String url = buildUrl(builder.toString(), params);
		// Sending and parsing are delegated to BaseApi.getJsonObject. This request carries no uuid
		// or version parameters.
		getJsonObject(url, callback, tag);
	}

	// 圈子内新成员
	public void getNewUsers( String momentId,
      final ApiCallback<List<BaseUser>> callback, final Object tag) {
		Uri.Builder builder = Uri.parse(ApiUrls.momentUrl()).buildUpon();
		builder.appendEncodedPath(momentId);
		builder.appendEncodedPath("users");
		builder.appendEncodedPath("new");

		Map<String, String> params = new HashMap<String, String>();
		params.put("start", "0");
		// Asks for a fixed window from 0 to 200 instead of paging.
		params.put("end", "200");// TODO page size hard coded here
		// The same MomentCache time used by getIntro filters this request, and again only when it
		// is positive.
		long lastEnterTime = MomentCache.getNewMemberTime(null, momentId);
		if (lastEnterTime > 0)
			params.put("lastEnterTime", String.valueOf(lastEnterTime));

		// Identity parameters are added only when a current user object exists.
		User currentUser = AccountManager.getInstance().getCurrentUser();
		if (currentUser != null) {
			params.put("userId", currentUser.getId());
			params.put("sessionId", currentUser.getToken());
		}
		params.put("platform", "1");
		params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
		params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));

		String url = buildUrl(builder.toString(), params);
		VolleyHelper.getRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Parsing matches getUsers: a missing "users" array gives null to
					// parseUsersAndCache instead of throwing here.
					JSONArray jsonUserList = response.optJSONArray("users");
					List<BaseUser> users = UserJsonParser.parseUsersAndCache(jsonUserList, false);
					callback.onSuccess(users, tag);
				}
				catch (Exception ex) {
					callback.onError(ex, tag);
				}
			}
		}, new ErrorListener(callback, tag), tag);
	}

}
