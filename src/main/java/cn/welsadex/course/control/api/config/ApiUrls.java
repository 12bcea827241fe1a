/*
 * Builds endpoint addresses by concatenating path pieces onto root URLs from RootUrlConfig. Course
 * API paths hang off courseBaseUrl() or secureApiBaseUrl(), both of which are the secure course
 * root plus "/" and apiVersion. IM, web-app, web and wallet paths hang off their own roots. Each
 * method recomputes its string on every call. The roots come from RootUrlConfig's default methods,
 * which return fixed strings rather than the hosts stored by its setters.
 */
package cn.welsadex.course.control.api.config;

public class ApiUrls {
    /**
     * Public and not final, so changing it at runtime changes every URL derived from
     * courseBaseUrl() or secureApiBaseUrl(). message2ClientUrl keeps its own literal "/api/v2".
     */
    public static String apiVersion = "api/v2";

    /**
     * Returns the plain http course root with no API version; baseUrl() and message2ClientUrl
     * build on it.
     */
    public static String courseHostUrl() {
        // use non-ssl version
        return RootUrlConfig.getInstance().defaultCourseAltUrl();
    }

    /**
     * Root of the course host, without the api version (callers append their own path).
     */
    public static String baseUrl() {
        return courseHostUrl();
    }

    /**
     * Example: topicUrl() is this value plus "/course" plus "/topic", and topicSearchUrl() adds
     * "/search" after that.
     */
    public static String courseBaseUrl() {
        return RootUrlConfig.getInstance().defaultSecureCourseUrl() + "/" + apiVersion;
    }

    /**
     * Returns the same string as courseBaseUrl(). The user, login, register, third-party, opStats
     * and account paths are built on this method instead.
     */
    public static String secureApiBaseUrl() {
        // use ssl version
        return RootUrlConfig.getInstance().defaultSecureCourseUrl() + "/" + apiVersion;
    }

    /**
     * Web-app pages use the http app root directly, without any API version.
     */
    public static String dailyAttendanceUrl(){
        return RootUrlConfig.getInstance().defaultAppUrl() + "/daily-attendance";
    }
    public static String inviteFriendsUrl(){
        return RootUrlConfig.getInstance().defaultAppUrl() + "/invite-friends";
    }
    public static String creditUrl(){
        return RootUrlConfig.getInstance().defaultAppUrl() + "/credit";
    }
    public static String welsadexVerifyUrl(){
        return RootUrlConfig.getInstance().defaultAppUrl() + "/welsadex-verify";
    }
    public static String agreementUrl() {
        return RootUrlConfig.getInstance().defaultAppUrl() + "/agreement";
    }

    /**
     * IM paths nest: imApiUrl() adds "/api", imUrl() adds "/im", and messageAckUrl(), for example,
     * appends "/message/history/ack" to that.
     */
    public static String imApiUrl() {
        return RootUrlConfig.getInstance().defaultImUrl() + "/api";
    }

    public static String imUrl() {
        return imApiUrl() + "/im";
    }

    public static String imTokenUrl() {
        return imUrl() + "/token";
    }

    public static String imHistoryUrl() {
        return imUrl() + "/history";
    }

    public static String messageAckUrl() {
        return imUrl() + "/message/history/ack";
    }

    public static String blackListUrl() {
        return imUrl() + "/black_list";
    }

	public static String forwardUrl() {
		return imUrl() + "/forward";
	}


    public static String courseUrl() {
        return courseBaseUrl() + "/course";
    }

    public static String videoUrl() {
        return courseUrl() + "/video";
    }

    public static String userUrl() {
        return courseBaseUrl() + "/user";
    }

    public static String secureUserUrl() {
        return secureApiBaseUrl() + "/user";
    }

    public static String thirdPartyLoginUrl() {
        return secureUserUrl() + "/thirdParty";
    }

    public static String loginUrl() {
        return secureUserUrl() + "/login";
    }

    public static String registerUrl() {
        return secureUserUrl() + "/register";
    }

    public static String favoriteUrl() {
        return courseBaseUrl() + "/favorite";
    }

	public static String likeUrl() {
		return courseBaseUrl() + "/like";
	}

    public static String categoryUrl() {
        return courseUrl() + "/category";
    }

    public static String categorySearchUrl() {
        return categoryUrl() + "/search";
    }

    public static String categoryPublishUrl() {
        return categoryUrl() + "/for-publish";
    }

    public static String topicUrl() {
        return courseUrl() + "/topic";
    }

    /**
     * Written out as "/topic/search" instead of going through topicUrl(), but it yields the same
     * prefix that topicUrl() does.
     */
    public static String topicSearchUrl() {
        return courseUrl() + "/topic/search";
    }


    public static String topicsUrl() {
        return courseUrl() + "/topics";
    }

    public static String searchUrl() {
        return courseBaseUrl() + "/search";
    }

    /**
     * Holds a %s placeholder, so the result is a format string that callers fill in, for example
     * with String.format, before requesting it.
     */
    public static String wapCourseUrl() {
        return RootUrlConfig.getInstance().defaultWebUrl() + "/wap/v2/course/%s";
    }


    /**
     * Builds on the http course host and a literal "/api/v2", so it ignores apiVersion.
     */
    public static String message2ClientUrl() {
        return courseHostUrl() + "/api/v2/message2/client";
    }

    public static String mallUrl() {
        return courseBaseUrl() + "/mall";
    }

    public static String subjectUrl() {
        return mallUrl() + "/subject";
    }

    public static String orderUrl() {
        return courseBaseUrl() + "/order";
    }

    public static String redeemUrl() {
        return orderUrl() + "/redeem";
    }

    public static String payOrderUrl() {
        return courseBaseUrl() + "/pay/order";
    }

    public static String apkVersionUrl() {
        return courseBaseUrl() + "/version/apk";
    }

	public static String reportUrl() {
		return courseBaseUrl() + "/report";
	}

    public static String commentUrl() {
        return courseBaseUrl() + "/comment";
    }

    public static String feedbackUrl() {
        return courseBaseUrl() + "/feedback";
    }

    public static String captchaUrl() {
        return courseBaseUrl() + "/captcha";
    }

    public static String momentUrl() {
        return courseBaseUrl() + "/moment";
    }

    public static String openPageUrl() {
        return courseBaseUrl() + "/openPage";
    }

	public static String opStatsUrl() {
		return secureApiBaseUrl() + "/opStats";
	}

	public static String repostUrl() {
		return courseBaseUrl() + "/repost";
	}

    public static String shareUrl() {
        return courseBaseUrl() + "/share";
    }

    public static String accountUrl() {
		return secureApiBaseUrl() + "/account";
	}

	public static String recommendationUrl() {
		return courseBaseUrl() + "/recommendation";
	}

	public static String settingUrl() {
		return courseBaseUrl() + "/setting";
    }

	/**
	 * Payment callback paths sit under amountApiUrl(), which is the wallet root plus "/api".
	 */
	public static String unionPayCallbackUrl() {
		return amountApiUrl() + "/unionpay/callback/balance";
	}

	public static String alipayCallbackUrl() {
		return amountApiUrl() + "/alipay/callback/balance";
	}

	public static String amountApiUrl() {
		return RootUrlConfig.getInstance().defaultAmountUrl() + "/api";
	}


}
