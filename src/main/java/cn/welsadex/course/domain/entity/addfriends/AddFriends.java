/*
 * Keeps three user lists for adding friends (people not yet registered, existing friends and
 * possible acquaintances) and sorts each one in place with a single pinyin comparator. Setters
 * replace a whole list. Getters return the stored lists themselves, so a caller that adds to one
 * changes this object.
 */
package cn.welsadex.course.domain.entity.addfriends;

import cn.welsadex.course.domain.entity.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 添加好友列表数据
 *
 * */
public class AddFriends {

    private List<User> mUnregister = new ArrayList<>();// 尚未注册
    private List<User> mFriends = new ArrayList<>();// 已经添加好友
    private List<User> mStrangers = new ArrayList<>();// 可能认识的人

    /**
     * One comparator instance is reused for all three sorts.
     */
    private User.PinyinComparator mPinyinComparator = new User.PinyinComparator();

    public AddFriends() {

    }

    public List<User> getFriends() {
        return mFriends;
    }

    public List<User> getStrangers() {
        return mStrangers;
    }

    public List<User> getUnregister() {
        return mUnregister;
    }

    /**
     * True only when all three lists are null or empty.
     */
    public boolean isEmpty() {
        return isUnregisterEmpty() && isFriendsEmpty() && isStrangersEmpty();
    }

    public boolean isFriendsEmpty() {
        return mFriends == null || mFriends.isEmpty();
    }

    public boolean isStrangersEmpty() {
        return mStrangers == null || mStrangers.isEmpty();
    }

    public boolean isUnregisterEmpty() {
        return mUnregister == null || mUnregister.isEmpty();
    }

    /**
     * The list is kept by reference, not copied; a null list counts as empty for the is*Empty
     * checks.
     */
    public void setFriends(List<User> list) {
        mFriends = list;
    }

    public void setStrangers(List<User> list) {
        mStrangers = list;
    }

    public void setUnregister(List<User> list) {
        mUnregister = list;
    }

    /**
     * Each list must be non-null here, because isEmpty is called on it without a null check. Empty
     * lists are skipped and the others are reordered in place.
     */
    public void sort() {

        if (!mStrangers.isEmpty())
            Collections.sort(mStrangers, mPinyinComparator);
        if (!mUnregister.isEmpty())
            Collections.sort(mUnregister, mPinyinComparator);
        if (!mFriends.isEmpty())
            Collections.sort(mFriends, mPinyinComparator);
    }

}
