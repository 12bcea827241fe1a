/*
 * Describes one dynamic function entry by its title, its description and an int type code.
 */
package cn.welsadex.course.domain.entity;

public class DynamicFunc {
    private String mTitle;
    private int mFuncType;
    private String mDescription;
    /**
     * Values for mFuncType. The setter doesn't check against them, and a new object's type is 0,
     * the same as DYNAMICFUNC_MARKET.
     */
    public static final int DYNAMICFUNC_MARKET = 0;
    public static final int DYNAMICFUNC_INVITEFRIEND = 1;
    public static final int DYNAMICFUNC_SIGN = 2;

    public String getDescription() {
        return mDescription;
    }

    public int getFuncType() {
        return mFuncType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setFuncType(int funcType) {
        this.mFuncType = funcType;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
