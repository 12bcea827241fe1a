/*
 * Holds two visibility settings, one for the profile and one for the feed. Each is an int on the 0
 * to 2 scale of the constants below.
 */
package cn.welsadex.course.domain.entity;

public class Privacy {

    private int mProfileConfig;
    private int mFeedConfig;

    /**
     * Values for mProfileConfig.
     */
    public static final int PROFILE_SEEN_BY_ALL = 0;
    public static final int PROFILE_SEEN_BY_MY_FOLLOWED = 1;
    public static final int PROFILE_SEEN_BY_MYSELF = 2;

    /**
     * Values for mFeedConfig, using the same 0 to 2 scale as the profile setting.
     */
    public static final int FEED_SEEN_BY_ALL = 0;
    public static final int FEED_SEEN_BY_MY_FOLLOWED = 1;
    public static final int FEED_SEEN_BY_MYSELF = 2;

    /**
     * String names for the two settings.
     */
    public static final String KEY_PROFILE = "profile";
    public static final String KEY_FEED = "feed";


    /**
     * Both settings start at 0, which is PROFILE_SEEN_BY_ALL and FEED_SEEN_BY_ALL.
     */
    public Privacy() {

    }

    /**
     * Stores both values as given. Nothing checks that they fall in 0 to 2.
     */
    public Privacy(int profileConfig, int feedConfig) {
        this.mProfileConfig = profileConfig;
        this.mFeedConfig = feedConfig;
    }

    public int getFeedConfig() {
        return mFeedConfig;
    }

    public int getProfileConfig() {
        return mProfileConfig;
    }

    public void setFeedConfig(int feedConfig) {
        this.mFeedConfig = feedConfig;
    }

    public void setProfileConfig(int profileConfig) {
        this.mProfileConfig = profileConfig;
    }
}
