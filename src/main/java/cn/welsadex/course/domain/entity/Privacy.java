package cn.welsadex.course.domain.entity;

public class Privacy {

    private int mProfileCofig;
    private int mFeedCofnig;

    /**
     * Values for mProfileCofig.
     */
    public static final int PROFILE_SEEN_BY_ALL = 0;
    public static final int PROFILE_SEEN_BY_MY_FOLLOWED = 1;
    public static final int PROFILE_SEEN_BY_MYSELFT = 2;

    /**
     * Values for mFeedCofnig, using the same 0 to 2 scale as the profile setting.
     */
    public static final int FEED_SEEN_BY_ALL = 0;
    public static final int FEED_SEEN_BY_MY_FOLLOWED = 1;
    public static final int FEED_SEEN_BY_MYSELF = 2;

    /**
     * JSON key names for the profile and feed settings.
     */
    public static final String KEY_PROFILE = "profile";
    public static final String KEY_FEED = "feed";


    /**
     * Both settings stay 0, i.e. seen by all.
     */
    public Privacy() {

    }

    public Privacy(int profileConfig, int feedConfig) {
        this.mProfileCofig = profileConfig;
        this.mFeedCofnig = feedConfig;
    }

    public int getFeedCofnig() {
        return mFeedCofnig;
    }

    public int getProfileCofig() {
        return mProfileCofig;
    }

    public void setFeedCofnig(int feedCofnig) {
        this.mFeedCofnig = feedCofnig;
    }

    public void setProfileCofig(int profileCofig) {
        this.mProfileCofig = profileCofig;
    }
}
