/*
 * Builds and sends the app's account, profile, privacy, messaging, balance and course-tracking
 * HTTP requests. Each method turns its arguments into a string parameter map and hands it to
 * VolleyHelper or to helpers inherited from BaseApi. Most methods follow the same path: collect
 * parameters (often userId and sessionId, taken from arguments or from AccountManager's current
 * user), optionally add a signature computed with ApiConfig2's secret, pick GET, POST, PUT, DELETE
 * or multipart, and attach a listener that parses the reply and reports it through ApiCallback.
 * Request failures go to an AccountErrorListener built from the same callback and tag.
 * Registration and login share postUserAuth, which parses the reply into a UserAuthResponce, and
 * getInstance hands out one lazily created shared instance.
 */
package cn.welsadex.course.control.api;

import android.content.Intent;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.dao.BalanceParser;
import cn.welsadex.course.domain.dao.PrivacyParser;
import cn.welsadex.course.domain.dao.user.UserAuthParser;
import cn.welsadex.course.domain.entity.BalanceEntity;
import cn.welsadex.course.domain.entity.Privacy;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.domain.entity.user.UserAuthResponce;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Uri;

import com.android.volley.Response;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state. Apart from updateProfile, which writes into the map it is given,
 * each method builds its own parameter map.
 */
public class UserApi extends BaseApi {

	/**
	 * Declared volatile so that a thread reading it outside the lock in getInstance sees a fully
	 * constructed object, which the double-checked pattern depends on.
	 */
	private static volatile UserApi instance;

	/**
	 * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
	 * inside the lock stops two threads that both saw null from each creating an instance.
	 */
	public static UserApi getInstance() {
		if (instance == null) {
			synchronized (UserApi.class) {
				if (instance == null) {
					instance = new UserApi();
				}
			}
		}
		return instance;
	}

	/**
	 * Balance list endpoint under the pay-order base; loadBalance appends its query string to it.
	 */
	public static String getListUrl() {
		return ApiUrls.payOrderUrl() + "/list";
	}

	/**
	 * The returned URL carries a %s path segment that a caller must fill, for example with
	 * String.format, before requesting it.
	 */
	public static String getImPermissionUrl() {
		return ApiUrls.userUrl() + "/%s/im/permission";
	}

	/**
	 * getPrivacy (GET) and updatePrivacy (PUT) share this URL and differ only in HTTP method and
	 * parameters.
	 */
	public static String getPrivacyUrl() {
		return ApiUrls.settingUrl() + "/privacy";
	}

	/**
	 * getImStatus reads this URL with a GET, and sendImMessage writes to it with a PUT.
	 */
	public static String getMessageUrl() {
		return ApiUrls.settingUrl() + "/message";
	}

	/**
	 * Used by resetPassword; changePassword builds the same pwd path itself through a UriBuilder.
	 */
	public static String getPwdUrl() {
		return ApiUrls.accountUrl() + "/pwd";
	}

	/**
	 * Base for verifyEmail, which appends the address and a verify segment.
	 */
	public static String getEmailUrl() {
		return ApiUrls.accountUrl() + "/email";
	}

	/**
	 * Base for verifyPhone, which appends the number and a verify segment.
	 */
	public static String getPhoneUrl() {
		return ApiUrls.accountUrl() + "/phone";
	}

	/**
	 * 用户注册
	 * 
	 * @param intent
	 * @param avatarUrl
	 *            头像地址，可以是网络地址或本地地址
	 * @param channel
	 * @param callback
	 * @param tag
	 */
	public void registerByAccount(Intent intent, String avatarUrl, String channel, ApiCallback<UserAuthResponce> callback, Object tag) {

		// The account extra decides the flow, because an @ marks it as an email address. The extra
		// must be present, since calling contains on a null string throws NullPointerException.
		Map<String, String> params = new HashMap<String, String>();
		boolean isByEmail = intent.getStringExtra("account").contains("@");
		// Account registration always sends regiType 0, while registerByThirdParty sends 1 to 3
		// for the platforms it recognises.
		params.put("regiType", String.valueOf(0));
		params.put("account", intent.getStringExtra("account"));
		params.put("pwd", intent.getStringExtra("pwd"));
		params.put("username", intent.getStringExtra("username"));
		// A missing gender extra reads as false and is therefore sent as 0.
		params.put("gender", intent.getBooleanExtra("gender", false) ? "1" : "0");
		params.put(channelKey, channel);
		params.put("appVersionName", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("appVersion", String.valueOf(AppUtils.getVersionCode(MainApplication.getAppContext())));
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
		// Phone accounts send the SMS captcha, while email accounts send no captcha and sign the
		// request instead. The signature is computed over every parameter put so far, so a
		// parameter added after this block would not be covered by it.
		if (!isByEmail) {
			params.put("captcha", intent.getStringExtra("captcha"));
		} else {
			String secret = ApiConfig2.getInstance().getSignSecret();
			String sign = sign(params, secret);
			params.put("sign", sign);
		}

		// files stays null unless there is a local avatar, and postUserAuth uses that null to
		// choose a plain form post over a multipart upload. An avatar beginning with http is
		// neither uploaded nor sent as a parameter here. Example: /sdcard/a.jpg becomes an avatar
		// file part, while an http URL leaves files null.
		Map<String, File> files = null;
		if (!TextUtils.isEmpty(avatarUrl)) {
			if (!avatarUrl.startsWith("http")) {
				files = new HashMap<String, File>();
				files.put("avatar", new File(avatarUrl));
			}
		}
		postUserAuth(ApiUrls.registerUrl(), params, files, callback, tag);
	}

	/**
	 * 统计点击来源
	 * 
	 * @param courseId
	 *            课程ID
	 * @param opSource
	 *            操作来源，-1 表示不传
	 * @param opSourcePos
	 *            操作来源的具体位置，-1 表示不传
	 * @param providerId
	 *            提供者ID
	 * @param callback
	 * @param tag
	 */
	public void requestWithOpSource(String courseId, int opSource, int opSourcePos, String providerId, ApiCallback<String> callback, Object tag) {
		// -1 and null are sentinels meaning the key is left out. Example: opSource 3, opSourcePos
		// -1 and providerId null give just {opSource=3}, and requestCourseWithParams then adds the
		// user and course fields.
		Map<String, String> params = new HashMap<String, String>();
		if (opSource != -1) {
			params.put("opSource", Integer.toString(opSource));
		}
		if (providerId != null) {
			params.put("opSourceProviderId", providerId);
		}
		if (opSourcePos != -1) {
			params.put("opSourcePos", Integer.toString(opSourcePos));
		}
		requestCourseWithParams(courseId, params, callback, tag);
	}

	/**
	 * 统计点击来源
	 * 
	 * @param courseId
	 * @param opSource
	 * @param categoryId
	 *            分类ID
	 * @param categoryPos
	 *            分类的位置
	 * @param pos
	 *            课程的在分类结果页中的实际位置
	 * @param callback
	 * @param tag
	 */
	public void requestWithCategorySource(String courseId, int opSource, String categoryId, int categoryPos, int pos, ApiCallback<String> callback, Object tag) {
		// Follows the same sentinel rule as requestWithOpSource: each -1 position and a null
		// categoryId leave their key out. The course position goes under opSourcePos, the same key
		// requestWithOpSource uses.
		Map<String, String> params = new HashMap<String, String>();
		if (opSource != -1) {
			params.put("opSource", Integer.toString(opSource));
		}
		if (categoryId != null) {
			params.put("opSourceCategoryId", categoryId);
		}
		if (categoryPos != -1) {
			params.put("opSourceCategoryPos", Integer.toString(categoryPos));
		}
		if (pos != -1) {
			params.put("opSourcePos", Integer.toString(pos));
		}
		requestCourseWithParams(courseId, params, callback, tag);
	}

	/**
	 * 同意或不同意发送非好友IM
	 * 
	 * @param userId
	 * @param sessionId
	 * @param im
	 *            同意或拒绝
	 * @param callback
	 * @param tag
	 */
	public void sendImMessage(String userId, String sessionId, final int im, final ApiCallback<String> callback, final Object tag) {
		// im is sent as its decimal text in a PUT to the message settings URL that getImStatus
		// reads.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("sessionId", sessionId);
		params.put("im", Integer.toString(im));
		// The raw response string is passed on unparsed. callback must not be null, because it is
		// called without a check.
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				callback.onSuccess(response, tag);
			}
		};
		VolleyHelper.putRequest(getMessageUrl(), params, listener, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 获取金币列表
	 * 
	 * @param start
	 *            从0开始
	 * @param end
	 *            注意：是请求start-end的值
	 * 
	 */
	public void loadBalance(String userId, String token, final ApiCallback<List<BalanceEntity>> callback, int start, int end, final Object tag) {
		// start and end travel in the query string rather than a body, because this is a GET whose
		// URL is built by buildUrl.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("start", Integer.toString(start));
		params.put("end", Integer.toString(end));
		params.put("iconType", "0");
		String url = buildUrl(getListUrl(), params);
		// BalanceParser turns the reply into entities. A JSONException from it is reported through
		// onError instead of escaping the listener.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					List<BalanceEntity> list = BalanceParser.parse(response);
					callback.onSuccess(list, tag);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(e, tag);
				}
			}
		}; 
		// The extra argument is null because all parameters already sit in url.
		VolleyHelper.getRequest(url, null, listener, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 请求短信验证码
	 * 
	 * @param userId
	 * @param phone
	 * @param callback
	 * @param tag
	 */
	public void sendPhoneCode(String userId, String phone, ApiCallback<String> callback, Object tag) {
		// Unlike sendSmsCode and sendSignedSmsCode, this variant includes the userId and a cType
		// of 0, and it is not signed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("userId", userId);
		params.put("cType", "0");
		postString(ApiUrls.captchaUrl(), params, callback, tag);
	}

	/**
	 * 更新隐私设置
	 * 
	 * @param userId
	 * @param sessionId
	 * @param privacy
	 * @param callback
	 * @param tag
	 */
	public void updatePrivacy(String userId, String sessionId, final Privacy privacy, final ApiCallback<String> callback, final Object tag) {
		// privacy must not be null. Both config values are turned into text by string
		// concatenation.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("sessionId", sessionId);
		params.put("profile", privacy.getProfileConfig() + "");
		params.put("feed", privacy.getFeedConfig() + "");
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				callback.onSuccess(response, tag);
			}
		};
		VolleyHelper.putRequest(getPrivacyUrl(), params, listener, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 邮箱校验
	 * 
	 * @param userId
	 * @param sessionId
	 * @param email
	 * @param callback
	 * @param tag
	 */
	public void verifyEmail(String userId, String sessionId, String email, final ApiCallback<JSONObject> callback, final Object tag) {
		// When userId, sessionId or email is null, the method returns without calling callback, so
		// a caller waiting on the callback gets no answer in that case.
		if (userId == null || sessionId == null) {
			return;
		}
		if (email == null) {
			return;
		}
		// The path becomes accountUrl/email/<address>/verify, with escaping left to UriBuilder.
		// The credentials go in the body.
		Uri.UriBuilder builder = Uri.parse(getEmailUrl()).buildUpon();
		builder.appendPath(email);
		builder.appendPath("verify");

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("sessionId", sessionId);
		postJsonWithErrorListener(builder.toString(), params, callback, new AccountErrorListener(callback, tag), tag);

	}

	/**
	 * 校验手机号
	 * 
	 * @param userId
	 * @param sessionId
	 * @param phone
	 * @param captcha
	 * @param callback
	 * @param tag
	 */
	public void verifyPhone(String userId, String sessionId, String phone, String captcha, final ApiCallback<JSONObject> callback, final Object tag) {
		// Unlike verifyEmail, this method has no null guards. The number becomes a path segment,
		// giving accountUrl/phone/<phone>/verify, and the captcha goes in the body.
		Uri.UriBuilder builder = Uri.parse(getPhoneUrl()).buildUpon();
		builder.appendPath(phone);
		builder.appendPath("verify");
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", sessionId);
		params.put("userId", userId);
		params.put("captcha", captcha);
		postJsonWithErrorListener(builder.toString(), params, callback, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 更新性别
	 */
	public void updateGender(String userId, String sessionId, final boolean gender, final ApiCallback<JSONObject> callback, final Object tag) {
		// A null userId or sessionId ends the call silently, without reaching the callback.
		if (userId == null) {
			return;
		}
		if (sessionId == null) {
			return;
		}
		// Uses the same profile endpoint as updateProfile but sends only the gender field.
		String url = ApiUrls.secureUserUrl() + "/profile";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("sessionId", sessionId);
		params.put("gender", gender ? "1" : "0");

		// The reply is parsed as JSON. On success the boolean gender, rather than tag, is passed
		// as onSuccess's second argument, while a parse failure is reported with tag.
		VolleyHelper.putRequest(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					if (callback != null) {
						callback.onSuccess(new JSONObject(response), gender);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onError(e, tag);
					}
				}
			}
		}, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 更新用户个人信息
	 * 
	 * @param sessionId
	 * @param params
	 *            访问的参数列表
	 * @param localUrl
	 * @param callback
	 * @param tag
	 */
	public void updateProfile(String sessionId, final Map<String, String> params, String localUrl, final ApiCallback<JSONObject> callback, final Object tag) {
		// params belongs to the caller and is changed in place: sessionId is put into it when
		// non-empty, and the same map is later passed back through onSuccess.
		Uri.UriBuilder builder = Uri.parse(ApiUrls.secureUserUrl()).buildUpon();
		builder.appendPath("profile");
		if (!TextUtils.isEmpty(sessionId)) {
			params.put("sessionId", sessionId);
		}
		// files is always created, but it only gains an avatar for a non-empty localUrl that does
		// not start with http.
		Map<String, File> files = new HashMap<String, File>();
		if (!TextUtils.isEmpty(localUrl)) {
			if (!localUrl.startsWith("http")) {
				files.put("avatar", new File(localUrl));
			}
		}
		Response.Listener<String> success = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (callback != null) {
					try {
						callback.onSuccess(new JSONObject(response), params);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onError(e, tag);
					}
				}
			}
		};

		// The choice rests on localUrl alone. Any non-empty value, including an http URL that
		// added no file, leads to a multipart PUT, and an empty one gives a plain PUT.
		if (TextUtils.isEmpty(localUrl)) {
			VolleyHelper.putRequest(builder.toString(), params, success, new AccountErrorListener(callback, tag), tag);
		} else {
			VolleyHelper.putMultipart(builder.toString(), files, params, success, new AccountErrorListener(callback, tag), tag);
		}
	}

	/**
	 * 注册/登陆返回的是session等信息
	 * 
	 * @param userAuthUrl
	 *            {@link ApiUrls#registerUrl()}
	 *            {@link ApiUrls#loginUrl() }
	 * @param params
	 * @param files
	 * @param callback
	 * @param tag
	 */
	protected void postUserAuth(String userAuthUrl, Map<String, String> params, Map<String, File> files, final ApiCallback<UserAuthResponce> callback, final Object tag) {

		// Parses the reply into a UserAuthResponce through UserAuthParser. A JSONException from
		// the JSONObject constructor or the parser reaches onError when a callback was given.
		Response.Listener<String> success = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					if (callback != null) {
						callback.onSuccess(UserAuthParser.parseUserAuth(new JSONObject(response)), tag);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onError(e, tag);
					}
				}
			}
		};
		// Any non-null files map, even an empty one, selects a multipart POST; null selects a form
		// POST.
		if (files != null) {
			VolleyHelper.postMultipart(userAuthUrl, files, params, success, new AccountErrorListener(callback, tag), tag);
		} else {
			VolleyHelper.postRequest(userAuthUrl, params, success, new AccountErrorListener(callback, tag), tag);
		}
	}

	/**
	 * 第三方登陆注册
	 * 
	 * @param intent
	 * @param downAvatarUrl
	 *            头像地址，可以是网络地址或本地地址
	 * @param channel
	 * @param callback
	 * @param tag
	 */
	public void registerByThirdParty(Intent intent, String downAvatarUrl, String channel, final ApiCallback<UserAuthResponce> callback, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		// platform must be present, and its suffix picks regiType. Example: a value ending in
		// wechat gives 2, and a suffix matching none of qq, wechat or weibo leaves 0.
		String platform = intent.getStringExtra("platform");
		int type = 0;
		if (platform.endsWith("qq")) {
			type = 1;
		} else if (platform.endsWith("wechat")) {
			type = 2;
		} else if (platform.endsWith("weibo")) {
			type = 3;
		}
		params.put("regiType", String.valueOf(type));
		params.put("pId", intent.getStringExtra("pId"));
		params.put("pToken", intent.getStringExtra("pToken"));
		params.put("username", intent.getStringExtra("username"));
		params.put("gender", intent.getBooleanExtra("gender", false) ? "1" : "0");
		// The key here is the literal channel, whereas registerByAccount uses the inherited
		// channelKey.
		params.put("channel", channel);
		params.put("appVersionName", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("appVersion", String.valueOf(AppUtils.getVersionCode(MainApplication.getAppContext())));
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));

		// Unlike account registration, an http avatar is forwarded as avatarUrl, and only a local
		// path is uploaded as a file.
		Map<String, File> files = null;
		if (!TextUtils.isEmpty(downAvatarUrl)) {
			if (downAvatarUrl.startsWith("http")) {
				params.put("avatarUrl", downAvatarUrl);
			} else {
				files = new HashMap<String, File>();
				files.put("avatar", new File(downAvatarUrl));
			}
		}
		postUserAuth(ApiUrls.registerUrl(), params, files, callback, tag);
	}

	/**
	 * 校验手机验证码
	 * 
	 * @param phone
	 * @param captcha
	 * @param callback
	 * @param tag
	 */
	public void checkPhoneCaptcha(String phone, String captcha, final ApiCallback<Boolean> callback, final Object tag) {
		// Builds accountUrl/phone/<phone>/captcha. The captcha is signed first, and then both the
		// captcha and the signature go into the query string.
		Uri.UriBuilder builder = Uri.parse(ApiUrls.accountUrl()).buildUpon();
		builder.appendPath("phone");
		builder.appendPath(phone);
		builder.appendPath("captcha");
		Map<String, String> param = new HashMap<String, String>();
		param.put("captcha", captcha);
		String secret = ApiConfig2.getInstance().getSignSecret();
		String signature = sign(param, secret);
		param.put("sign", signature);
		String url = buildUrl(builder.toString(), param);

		// Any non-null reply counts as a pass and yields true, without its content being
		// inspected. A null callback makes the listener do nothing.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					if (response == null) {
						callback.onError(new Exception("response is null"), tag);
					} else {
						callback.onSuccess(true, tag);
					}
				}
			}
		}; 
		VolleyHelper.getRequest(url, null, listener, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 登陆
	 * 
	 * @param account
	 * @param pwd
	 * @param channel
	 * @param callback
	 * @param tag
	 */
	public void loginByAccount(String account, String pwd, String channel, final ApiCallback<UserAuthResponce> callback, final Object tag) {
		// remember is always sent as true. files is null, so postUserAuth posts a plain form to
		// the login URL.
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("pwd", pwd);
		params.put("channel", channel);
		params.put("remember", String.valueOf(true));
		postUserAuth(ApiUrls.loginUrl(), params, null, callback, tag);
	}

	public void loginByThirdParty(String platform, String pId, String pToken, String channel, final ApiCallback<UserAuthResponce> callback, Object tag) {
		// Sends the platform name as given, unlike registerByThirdParty, which maps it to a
		// number.
		Map<String, String> param = new HashMap<String, String>();
		param.put("platform", platform);
		param.put("pId", pId);
		param.put("pToken", pToken);
		param.put("channel", channel);
		postUserAuth(ApiUrls.thirdPartyLoginUrl(), param, null, callback, tag);
	}

	/**
	 * 
	 * @param phone
	 * @param callback
	 *            此处无法涉及到返回json
	 * @param tag
	 */
	public void sendSmsCode(String phone, ApiCallback<String> callback, Object tag) {
		// Only the phone is sent: no cType and no signature.
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone", phone);
		postString(ApiUrls.captchaUrl(), param, callback, tag);
	}

	/**
	 * 获取非好友IM状态
	 * 
	 * @param userId
	 * @param sessionId
	 * @param callback
	 * @param tag
	 */
	public void getImStatus(String userId, String sessionId, final ApiCallback<Integer> callback, final Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("sessionId", sessionId);
		// The im field is required. A reply without an integer im throws JSONException, which goes
		// to onError.
		VolleyHelper.getRequest(buildUrl(getMessageUrl(), params), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int im = response.getInt("im");
					callback.onSuccess(im, tag);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(e, tag);
				}
			}
		}, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 上传兴趣标签
	 * 
	 * @param sessionId
	 * @param userId
	 * @param categories
	 * @param callback
	 * @param tag
	 */
	public void updateCategories(String sessionId, String userId, String categories, final ApiCallback<String> callback, final Object tag) {
		// categories is passed on as one string, in whatever format the caller built it.
		Uri.UriBuilder builder = Uri.parse(ApiUrls.secureUserUrl()).buildUpon();
		builder.appendPath("category");
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", sessionId);
		params.put("userId", userId);
		params.put("categories", categories);

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// With a callback and a reply, the categories field is returned through optString,
				// which yields a default instead of throwing when the key is missing. Any parse
				// exception is replaced by a generic not a json object error.
				if (callback != null && response != null) {
					try {
						JSONObject js = new JSONObject(response);
						callback.onSuccess(js.optString("categories"), tag);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onError(new Exception("not a json object"), tag);
					}
				} else if (response == null) {
					callback.onError(new Exception("response is null"), tag);
				}
			}
		}; 
		VolleyHelper.putRequest(builder.toString(), params, listener, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 
	 * @param phone
	 * @param callback
	 *            此处无法涉及到返回json
	 * @param tag
	 */
	public void sendSignedSmsCode(String phone, ApiCallback<String> callback, Object tag) {
		// cType 1 and a signature set this request apart from sendSmsCode. The signature covers
		// phone and cType because both are put before sign is called.
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone", phone);
		param.put("cType", "1");
		String secret = ApiConfig2.getInstance().getSignSecret();
		String signature = sign(param, secret);
		param.put("sign", signature);
		postString(ApiUrls.captchaUrl(), param, callback, tag);
	}

	/**
	 * Reads privacy settings with a GET that carries the credentials in its query string, then
	 * converts the reply with PrivacyParser. callback must not be null.
	 */
	public void getPrivacy(String userId, String sessionId, final ApiCallback<Privacy> callback, final Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", sessionId);
		params.put("userId", userId);
		VolleyHelper.getRequest(buildUrl(getPrivacyUrl(), params), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					callback.onSuccess(PrivacyParser.parse(response), tag);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onError(e, tag);
				}
			}
		}, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * Credentials come from AccountManager's current user rather than from arguments. With no
	 * logged-in user the request is still sent, just without userId and sessionId.
	 */
	public void bindThirdParty(String platform, String pToken, String pId, final ApiCallback<JSONObject> callback, Object tag) {
		Uri.UriBuilder builder = Uri.parse(ApiUrls.secureUserUrl()).buildUpon();
		builder.appendPath("thirdParty");
		builder.appendPath("bind");
		Map<String, String> params = new HashMap<String, String>();
		User user = AccountManager.getInstance().getCurrentUser();
		if (user != null) {
			params.put("userId", user.getId());
			params.put("sessionId", user.getToken());
		}
		params.put("platform", platform);
		params.put("pId", pId);
		params.put("pToken", pToken);
		postJsonWithErrorListener(builder.toString(), params, callback, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 统计点击来源
	 * 
	 * @param courseId
	 * @param params
	 *            访问的参数列表
	 * @param callback
	 * @param tag
	 */
	public void requestCourseWithParams(String courseId, Map<String, String> params, final ApiCallback<String> callback, final Object tag) {
		// The base parameters always hold the courseId, plus the current user's credentials when
		// logged in. mergeParams combines them with the caller's map before the POST to the like
		// URL.
		Map<String, String> baseParams = new HashMap<String, String>();
		User user = AccountManager.getInstance().getCurrentUser();
		if (user != null) {
			baseParams.put("userId", user.getId());
			baseParams.put("sessionId", user.getToken());
		}
		baseParams.put("courseId", courseId);
		Map<String, String> finalParams = mergeParams(baseParams, params);

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				callback.onSuccess(response, tag);
			}
		};
		VolleyHelper.postRequest(ApiUrls.likeUrl(), finalParams, listener, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 检测账号是否有效
	 * 
	 * @param value
	 *            账号
	 * @param callback
	 *            status:Integer，缺省为2
	 * @param tag
	 */
	public void checkAccountValid(String value, final ApiCallback<Integer> callback, final Object tag) {
		// The account is signed and then sent in the query string of a GET to accountUrl/valid.
		Uri.UriBuilder builder = Uri.parse(ApiUrls.accountUrl()).buildUpon();
		builder.appendPath("valid");
		Map<String, String> param = new HashMap<String, String>();
		param.put("account", value);
		String secret = ApiConfig2.getInstance().getSignSecret();
		String signature = sign(param, secret);
		param.put("sign", signature);
		String url = buildUrl(builder.toString(), param);

		// optInt returns 2 when status is missing or not numeric. Example: {"status":1} gives 1,
		// and {} gives 2.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (callback != null && response != null) {
					callback.onSuccess(response.optInt("status", 2), tag);
				} else if (response == null) {
					callback.onError(new Exception("response is null"), tag);
				}
			}
		}; 
		VolleyHelper.getRequest(url, null, listener, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 用户修改密码
	 * 
	 * @param params
	 *            用户ID，为空时不发送请求
	 * @param oldPwd
	 *            old password
	 * @param newPwd
	 *            new password
	 */
	public void changePassword(String params, String oldPwd, String newPwd, final ApiCallback<JSONObject> callback, Object taf) {
		// The URL is built before the emptiness check, but an empty or null user id still returns
		// with neither a request nor a callback. The sessionId comes from AccountManager rather
		// than from an argument.
		Uri.UriBuilder builder = Uri.parse(ApiUrls.accountUrl()).buildUpon();
		builder.appendPath("pwd");
		if (TextUtils.isEmpty(params)) {
			return;
		}
		Map<String, String> pa = new HashMap<String, String>();
		pa.put("userId", params);
		pa.put("sessionId", AccountManager.getInstance().getToken());
		pa.put("oldPwd", oldPwd);
		pa.put("newPwd", newPwd);
		postJsonObject(builder.toString(), pa, callback, taf);
	}

	/**
	 * 检测校验用户名是否已经存在
	 * 
	 * @param username
	 *            昵称
	 * @param callback
	 * @param tag
	 */
	public void checkUsername(String username, final ApiCallback<Boolean> callback, final Object tag) {
		// Signs the username and sends it in a GET query, and the listener reads the valid flag,
		// treating a missing one as false.
		Uri.UriBuilder builder = Uri.parse(ApiUrls.secureUserUrl()).buildUpon();
		builder.appendPath("username");
		builder.appendPath("check");
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", username);
		String secret = ApiConfig2.getInstance().getSignSecret();
		String signature = sign(param, secret);
		param.put("sign", signature);
		String url = buildUrl(builder.toString(), param);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (callback != null && response != null) {
					callback.onSuccess(response.optBoolean("valid", false), tag);
				} else if (response == null) {
					callback.onError(new Exception("response is null"), tag);
				}
			}
		}; 
		VolleyHelper.getRequest(url, null, listener, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 登陆重置密码
	 * 
	 * @param userId
	 * @param sessionId
	 * @param newPwd
	 * @param callback
	 * @param tag
	 */
	public void resetPassword(String userId, String sessionId, String newPwd, ApiCallback<JSONObject> callback, final Object tag) {
		// Sends the new password with the given credentials to the pwd URL, with no old password
		// and no signature.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("sessionId", sessionId);
		params.put("newPwd", newPwd);
		postJsonObject(getPwdUrl(), params, callback, tag);
	}

	/**
	 * 
	 * @param email
	 *            email address
	 * @param callback
	 * @param tag
	 */
	public void sendEmailReset(String email, ApiCallback<JSONObject> callback, Object tag) {
		// The path is accountUrl/pwd/email. The address is signed before the sign key is added,
		// and the map is then posted through postJson.
		Uri.UriBuilder builder = Uri.parse(ApiUrls.accountUrl()).buildUpon();
		builder.appendPath("pwd");
		builder.appendPath("email");
		Map<String, String> param = new HashMap<String, String>();
		param.put("email", email);
		String secret = ApiConfig2.getInstance().getSignSecret();
		String signature = sign(param, secret);
		param.put("sign", signature);
		postJson(builder.toString(), param, callback, tag);
	}

	/**
	 * 
	 * @param phone
	 * @param captcha
	 * @param newPwd
	 * @param callback
	 * @param tag
	 */
	public void resetPasswordByPhone(String phone, String captcha, String newPwd, ApiCallback<JSONObject> callback, Object tag) {
		// All three values are put before signing, so the signature covers phone, captcha and
		// newPwd.
		Uri.UriBuilder builder = Uri.parse(ApiUrls.accountUrl()).buildUpon();
		builder.appendPath("pwd");
		builder.appendPath("phone");
		Map<String, String> params = new HashMap<String, String>();
		params.put("newPwd", newPwd);
		params.put("captcha", captcha);
		params.put("phone", phone);
		String secret = ApiConfig2.getInstance().getSignSecret();
		String signature = sign(params, secret);
		params.put("sign", signature);
		postJsonObject(builder.toString(), params, callback, tag);
	}

	/**
	 * 从喜欢中删除课程
	 * 
	 * @param courseId
	 * @param callback
	 * @param tag
	 */
	public void getCourseDetail(String courseId, final ApiCallback<String> callback, final Object tag) {
		// Sends a DELETE to the like URL. deleteRequest takes no parameter map, so courseId and
		// the credentials go into the query string through buildUrl.
		String url = ApiUrls.likeUrl();
		Map<String, String> params = new HashMap<String, String>();
		User user = AccountManager.getInstance().getCurrentUser();
		if (user != null) {
			params.put("userId", user.getId());
			params.put("sessionId", user.getToken());
		}
		params.put("courseId", courseId);
		url = buildUrl(url, params);

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				callback.onSuccess(response, tag);
			}
		};
		VolleyHelper.deleteRequest(url, listener, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * 
	 * @param courseId
	 * @param callback
	 * @param tag
	 */
	public void getCourseOutline(String courseId, final ApiCallback<String> callback, final Object tag) {
		// POSTs the courseId, plus the credentials when logged in, to the favorite URL and returns
		// the raw reply.
		Map<String, String> param = new HashMap<String, String>();
		User user = AccountManager.getInstance().getCurrentUser();
		if (user != null) {
			param.put("userId", user.getId());
			param.put("sessionId", user.getToken());
		}
		param.put("courseId", courseId);

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				callback.onSuccess(response, tag);
			}
		};
		VolleyHelper.postRequest(ApiUrls.favoriteUrl(), param, listener, new AccountErrorListener(callback, tag), tag);
	}

	/**
	 * PUTs a courseIds string to the favorite URL. On success the courseIds string is passed where
	 * other methods pass tag, while errors still carry tag.
	 */
	public void getCoursesByIds(final String courseIds, final ApiCallback<String> callback, final Object tag) {
		String url = ApiUrls.favoriteUrl();
		Map<String, String> params = new HashMap<String, String>();
		User user = AccountManager.getInstance().getCurrentUser();
		if (user != null) {
			params.put("userId", user.getId());
			params.put("sessionId", user.getToken());
		}
		params.put("courseIds", courseIds);
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				callback.onSuccess(response, courseIds);
			}
		};
		VolleyHelper.putRequest(url, params, listener, new AccountErrorListener(callback, tag), tag);
	}
}
