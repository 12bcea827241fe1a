/*
 * Carries user account data: two ids, a username, a gender flag, an avatar URL, two tokens and a
 * first-login flag. Each field has only a plain getter and setter with no checks, so every value
 * is whatever the caller stored.
 */
package cn.welsadex.course.domain.entity.user;

public class UserAuthResponce {

    private String mId;
    private String mPId;
    private String mUsername;
    /**
     * Gender is a boolean that starts false, so an unset gender reads the same through isGender()
     * as an explicit false.
     */
    private boolean mGender = false;
    private String mAvatarUrl;
    private String mToken;
    private String mPToken;
    /**
     * Read through isFirstWelsadex2Login(). It stays false unless set explicitly.
     */
    private boolean mFirstWelsadex2Login = false;

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getId() {
        return mId;
    }

    public String getPId() {
        return mPId;
    }

    public String getPToken() {
        return mPToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUsername() {
        return mUsername;
    }

    public boolean isFirstWelsadex2Login() {
        return mFirstWelsadex2Login;
    }

    public boolean isGender() {
        return mGender;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public void setFirstWelsadex2Login(boolean firstWelsadex2Login) {
        mFirstWelsadex2Login = firstWelsadex2Login;
    }

    public void setGender(boolean gender) {
        mGender = gender;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setPId(String pId) {
        mPId = pId;
    }

    public void setPToken(String pToken) {
        mPToken = pToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

}
